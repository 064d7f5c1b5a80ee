/*
 * Declares the string name of the app's custom JPush message permission.
 */
package com.dalbetia.car;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalbetia.car.permission.JPUSH_MESSAGE";
    }
}
