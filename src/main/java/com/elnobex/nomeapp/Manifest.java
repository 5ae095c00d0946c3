/*
 * Holds the permission name string for cloud-to-device (C2D) messages.
 */
package com.elnobex.nomeapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elnobex.app_1367222758677_ZfW9h.permission.C2D_MESSAGE";
    }
}
