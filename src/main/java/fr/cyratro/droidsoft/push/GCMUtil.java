/*
 * Registers the device for GCM push and reports its registration ID to a push server with an HTTP
 * GET. registerToPush either asks GCM for an ID, when none is stored yet, or passes the stored ID
 * straight to droidSoftRegister. droidSoftRegister sends that ID with the stored UUID and user
 * name, the app and device versions and an activate flag, and only logs the outcome.
 */
package fr.cyratro.droidsoft.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.VersionUtil;

public class GCMUtil {

    /**
     * checkDevice and checkManifest run before any registration call. An empty ID means the device
     * has no GCM registration yet; register() hands back the new ID asynchronously through the GCM
     * library, not as a return value.
     */
    public static void registerToPush (Context mContext) {
        GCMRegistrar.checkDevice(mContext);
        GCMRegistrar.checkManifest(mContext);
        String regId = GCMRegistrar.getRegistrationId(mContext);
        Log.i("UUID DROIDSOFT :: ", regId);
        if (regId.equals(""))
            GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
        else {
            // Phone already registered gcm, so we can register to droidsoft server
            droidSoftRegister(regId, mContext, true);
        }
    }

    /**
     * Only the GCM registration is dropped; no request goes to the push server.
     */
    public static void unRegisterToPush (Context mContext) {
        GCMRegistrar.unregister(mContext);
    }

    public static void droidSoftRegister(String regId, Context mContext, boolean activate) {
        // Missing preferences fall back to "no_uuid_found" and "noname", so the request carries
        // every parameter even before they are saved.
        SharedPreferences prefs = mContext.getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
        HTTPRequest request = new HTTPRequest("https://push.example/", 1, mContext);
        request.addGetParameter("controller", "notifications");
        request.addGetParameter("action", "inscription");
        request.addGetParameter("deviceid", regId);
        request.addGetParameter("uuid", prefs.getString(C.PREF_UUID, "no_uuid_found"));
        request.addGetParameter("devicename", prefs.getString(C.PREF_USERNAME, "noname"));
        request.addGetParameter("appversion", VersionUtil.getAppVersion(mContext));
        request.addGetParameter("devicemodel", VersionUtil.getDeviceModel());
        request.addGetParameter("deviceversion", VersionUtil.getDeviceVersion());
        // activate travels as the text "1" for true and "0" for false.
        request.addGetParameter("activate", activate ? "1" : "0");
        request.setOnStart(new HTTPRequest.OnStart() {

            @Override
            public void onStart(HTTPRequest request) {
                Log.d("PUSH", "REGISTER URL = " + request.getUrl());
            }
        });
        request.setOnFinish(new HTTPRequest.OnFinish() {

            @Override
            public void onSuccess(String response, HTTPRequest request) {
                Log.i("PUSH", "RESPONSE = " + response);
            }

            @Override
            public void onFailed(HTTPRequest request) {
                Log.e("PUSH", request.getUrl());
            }
        });
        // Any exception from execute() is printed and swallowed, so callers get no failure signal;
        // results show only in the log through the listeners above.
        try {
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
