/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant string.
 */
package com.brirovel.otunz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brirovel.otunz.permission.C2D_MESSAGE";
    }
}
