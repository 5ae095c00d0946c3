/*
 * Stand-in for GCMRegistrar of Google's GCM client library (com.google.android.gcm), which no
 * registry serves: the members that the app calls, written from its callers. Google's push service
 * is not rebuilt: a registration request goes out as an intent that nothing here answers.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Registers the app with GCM and keeps its registration id and "registered on server" flag in the
 * app's SharedPreferences.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when Google's services package is not installed. */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws IllegalStateException unless the app declares and uses its C2D_MESSAGE permission and
     * has a receiver for GCM's REGISTRATION and RECEIVE actions.
     */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission))
                throw new IllegalStateException("Application does not use permission " + permission);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
            if (packageManager.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0).isEmpty())
                throw new IllegalStateException("No receiver for action " + action);
        }
    }

    /** Asks GCM for a registration id; the answer arrives as a REGISTRATION broadcast. */
    public static void register(Context context, String... senderIds) {
        context.startService(request(context, "com.google.android.c2dm.intent.REGISTER")
                .putExtra("sender", TextUtils.join(",", senderIds)));
    }

    /** Drops the stored registration and asks GCM to unregister the app. */
    public static void unregister(Context context) {
        setRegistrationId(context, "");
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        // Returns whatever id is stored; the GCM library's version returns "" once the app's
        // version code differs from the one saved with the id.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        // There is no expiry here, while in the GCM library the flag lapses once a set lifespan
        // has passed since it was stored.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** This stand-in keeps no receivers or retries, so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    /** Stores a new registration id, which the app's server does not know yet. */
    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    private static Intent request(Context context, String action) {
        return new Intent(action).setPackage(GSF_PACKAGE)
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
