package com.brilalor.audiomanagervault.secretvault.ui;

/** The single shared marker instance that PermissionActivity takes before preparing storage. */
public final class Holder {

    public static final Marker instance = new Marker();

    public static final class Marker {
    }
}
