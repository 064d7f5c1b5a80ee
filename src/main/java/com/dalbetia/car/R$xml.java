/*
 * Holds the ID of the one XML resource, preferences, with type byte 0x05 and entry 0.
 */
package com.dalbetia.car;

public final class R$xml {
    public static final int preferences=0x7f050000;
    }
