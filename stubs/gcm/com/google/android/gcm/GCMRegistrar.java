// Plain stand-in for the push service's (GCM) client library, not the real one: it keeps the registration id on the device and hands registrations, unregistrations and messages to the app's GCMIntentService by intents.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registers the device locally: no push server is contacted. The registration id is made up on
 * the device, kept in SharedPreferences, and delivered to &lt;package&gt;.GCMIntentService.
 */
public final class GCMRegistrar {

	/** Action of the intents carrying a registration, an unregistration or an error */
	public static final String ACTION_REGISTRATION = "com.google.android.gcm.stub.REGISTRATION";
	/** Action of the intents carrying a pushed message, its data in the extras */
	public static final String ACTION_MESSAGE = "com.google.android.gcm.stub.MESSAGE";

	// Extras of the registration intents, read by GCMBaseIntentService
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Every device is accepted by the stand-in.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * @throws IllegalStateException if the manifest declares no service named
	 * &lt;package&gt;.GCMIntentService
	 */
	public static void checkManifest(Context context) {
		ComponentName service = getIntentService(context);
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service.getClassName() + " declared in the manifest", e);
		}
	}

	/**
	 * @return the stored registration id, or "" if the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Stores a new registration id ("stub-" and a random UUID) and hands it to the app's
	 * GCMIntentService, which gets onRegistered. The sender ids are not used.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(getIntentService(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/**
	 * Removes the stored registration id and hands the old one to the app's GCMIntentService,
	 * which gets onUnregistered ("" if the device was not registered).
	 */
	public static void unregister(Context context) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(getIntentService(context));
		intent.putExtra(EXTRA_UNREGISTERED, oldRegId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static ComponentName getIntentService(Context context) {
		String packageName = context.getPackageName();
		return new ComponentName(packageName, packageName + ".GCMIntentService");
	}
}
