/*
 * Receives GCM callbacks and turns each incoming push into a notification built from its "title",
 * "message" and "id" extras. Registration and unregistration both commit a push flag to the app
 * preferences. They then pass the registration id to GCMUtil.droidSoftRegister, with true for
 * registering and false for unregistering.
 */
package fr.cyratro.droidsoft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import fr.cyratro.droidsoft.push.GCMUtil;
import fr.cyratro.droidsoft.push.NotificationUtil;
import fr.cyratro.droidsoft.util.C;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The sender id given to the base class is the one that registration is made against.
	 */
	public GCMIntentService() { super("YOUR_GCM_SENDER_ID"); }

	@Override
	protected void onError(final Context context, String errorId) {
		Log.e("GCM", "ERROR GCM");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {

			// Notif Title
			String title = intent.getStringExtra("title");
			// Notif Message
			String message = intent.getStringExtra("message");
			// Notif Id
			String id = intent.getStringExtra("id");

			// The shown body is the notif_title string, a space, then the message; the raw message
			// is also passed on its own.
			NotificationUtil.generateNotification(context, title, context.getString(R.string.notif_title) + " " + message, message, id);
		}catch (Exception e) {

			// Any exception while building the notification ends here; the message extra is logged
			// only when the intent carries extras.
			if(intent != null && intent.getExtras() != null) {
				Log.e("PUSH", intent.getStringExtra("message"));
			} else { Log.e("PUSH", "Il n'y a pas de message"); }

		}
	}

	@Override
	protected void onRegistered(Context mContext, String registrationId) {

		// Mise a jour des préférences de l'application
		final SharedPreferences prefs = mContext.getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
		// The flag is committed synchronously before the registration id is forwarded.
		prefs.edit().putBoolean(C.PREF_PUSH, true).commit();

		Log.d("PUSH","onRegistered called");
		GCMUtil.droidSoftRegister(registrationId, mContext, true);
	}

	@Override
	protected void onUnregistered(Context mContext, String registrationId) {

		// Mise a jour des préférences de l'application
		final SharedPreferences prefs = mContext.getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(C.PREF_PUSH, false).commit();

		Log.d("PUSH","onUnregistered called");
		// Same helper as in onRegistered, with false marking the id as unregistered.
		GCMUtil.droidSoftRegister(registrationId, mContext, false);
	}

}
