/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.bravovel.notifypassive;

public final class Manifest {
    public static final class permission {
        /**
         * Value is the package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.bravovel.notifypassive.permission.C2D_MESSAGE";
    }
}
