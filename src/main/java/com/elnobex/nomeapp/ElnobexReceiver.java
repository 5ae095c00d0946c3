package com.elnobex.nomeapp;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Implementation of GCMBroadcastReceiver that hard-wires the intent service to be
 * GCMIntentService.
 */
public class ElnobexReceiver extends GCMBroadcastReceiver {
    /**
     * GCM broadcasts are always handed to GCMIntentService, whatever the app's package.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
    }
}
