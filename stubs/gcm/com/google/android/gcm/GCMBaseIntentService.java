/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library (com.google.android.gcm), which
 * no registry serves: turns GCM's broadcasts into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** The sender ids to register under again after a recoverable error. */
    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onDeletedMessages(Context context, int total);

    /** Returns whether to register again; the default does. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(context, GCMRegistrar.getRegistrationId(context));
                GCMRegistrar.setRegistrationId(context, "");
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // This asks to register again at once, while the GCM library's class schedules the
                // retry with a growing backoff.
                if (onRecoverableError(context, error))
                    GCMRegistrar.register(context, getSenderIds(context));
            } else {
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
