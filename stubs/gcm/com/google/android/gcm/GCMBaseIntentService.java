// Plain stand-in for the push service's (GCM) client library, not the real one: it keeps the registration id on the device and hands registrations, unregistrations and messages to the app's GCMIntentService by intents.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCMIntentService: turns the intents sent by GCMRegistrar (or, for messages,
 * by anyone starting the service with ACTION_MESSAGE) into the callbacks below, on the service's
 * worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * @param senderIds not used by the stand-in
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	/** The device got a registration id. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** The device was unregistered; registrationId is the id it had. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/** A message arrived, its data in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Registration or unregistration failed. */
	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null)
				onRegistered(this, registrationId);
			else if (unregistered != null)
				onUnregistered(this, unregistered);
			else if (error != null)
				onError(this, error);
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
