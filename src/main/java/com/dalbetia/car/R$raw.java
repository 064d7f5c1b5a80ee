/*
 * Holds the ID of the single raw resource, beep: package 0x7f, type 0x06, entry 0.
 */
package com.dalbetia.car;

public final class R$raw {
    public static final int beep=0x7f060000;
    }
