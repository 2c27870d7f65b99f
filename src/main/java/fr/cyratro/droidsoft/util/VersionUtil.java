/*
 * Answers questions about the device and the app: tablet or phone, orientation, OS release, maker
 * and model, the app's versionName and screen density. It also builds an id string from a random
 * value stored once per install in the app's preferences, combined with the system's ANDROID_ID.
 * Tablet detection keeps its answer in static fields.
 */
package fr.cyratro.droidsoft.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class VersionUtil {

    private static boolean isInit = false;
    private static boolean isTablet = false;

    @SuppressLint("NewApi")
    public static boolean isTablet(Context mContext){
        if(!isInit) {
            // From API 13 a smallest width of at least 600dp counts as a tablet, so 720dp is a
            // tablet and 360dp is not; older devices count as tablets when they have no phone
            // radio.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Configuration config = mContext.getResources().getConfiguration();
                isTablet = config.smallestScreenWidthDp >= 600;
            }
            else {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                isTablet = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
            }
        }
        return isTablet;
    }

    public static boolean isLandScape(Activity mActivity){
        Configuration config = mActivity.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getDeviceVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    public static String getAppVersion(Context mContext){
        try {
            // Returns the manifest versionName, or "" if the package lookup fails.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static float getDeviceDensity(Context c){
        // This is the display scale factor, for example 2.0 on an xhdpi screen.
        return c.getResources().getDisplayMetrics().density;
    }

    public static String getUUID(Activity mActivity){
        final TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        SharedPreferences sharedPrefs = mActivity.getApplicationContext().getSharedPreferences(
                C.PREFERENCES, Context.MODE_PRIVATE);
        // The first call stores a random UUID, so later calls on the same install reuse it until
        // the app data is cleared.
        String id = sharedPrefs.getString(C.PREF_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPrefs.edit().putString(C.PREF_UUID, id).commit();
        }

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + id;
        tmSerial = "";
        // Concatenation turns a null ANDROID_ID into the text "null" rather than throwing.
        androidId = "" + Settings.Secure.getString(mActivity
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the ANDROID_ID hash. The low bits put the stored id's hash in
        // the upper 32 bits and combine it with the hash of tmSerial by OR. The same install on
        // the same device therefore gives the same string.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
}
