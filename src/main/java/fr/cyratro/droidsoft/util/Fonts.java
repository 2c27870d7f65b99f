/*
 * Loads four Roboto typefaces from the app's assets and keeps each in a static field, so every
 * later request returns the same Typeface object instead of reading the asset again. The setters
 * look up or take a TextView and apply one of these cached faces through the matching getter.
 * initTypeFace preloads all four, but each getter also loads on first use, so calling it first is
 * optional. The class also builds an HTML prefix whose middle number depends on a boolean font
 * preference.
 */
package fr.cyratro.droidsoft.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

public class Fonts {

    private final static String FONT_FOLDER = "font/";
    private final static String FONT_LIGHT = FONT_FOLDER + "roboto_light.ttf";
    private static final String FONT_REGULAR = FONT_FOLDER + "roboto_regular.ttf" ;
    private static final String FONT_BOLD = FONT_FOLDER + "roboto_bold.ttf" ;
    private static final String FONT_ITALIC = FONT_FOLDER + "roboto_italic.ttf";

    /**
     * Shared by every activity for the life of the process; null means that face has not been
     * loaded yet.
     */
    private static Typeface typeFaceLight = null;
    private static Typeface typeFaceRegular = null;
    private static Typeface typeFaceBold = null;
    private static Typeface typeFaceItalic = null;

    public static void initTypeFace(Activity mContext){
        // Each getter stores its result in the field itself, so these assignments only repeat what
        // the getters already cached.
        typeFaceLight = getLightFont(mContext);
        typeFaceRegular = getRegularFont(mContext);
        typeFaceBold = getBoldFont(mContext);
        typeFaceItalic = getItalicFont(mContext);
    }

    /**
     * Set the typeFace of the textView.
     * @param mActivity
     * @param textViewId
     */
    public static void setLightFont(Activity mActivity, int textViewId){
        // The id must belong to a view in the activity's current layout, or findViewById gives
        // null and the next line throws a NullPointerException.
        TextView textView = (TextView) mActivity.findViewById(textViewId);
        textView.setTypeface(getLightFont(mActivity));
    }

    public static void setRegularFont(Activity mActivity, int textViewId){
        TextView textView = (TextView) mActivity.findViewById(textViewId);
        textView.setTypeface(getRegularFont(mActivity));
    }

    public static void setBoldFont(Activity mActivity, int textViewId){
        TextView textView = (TextView) mActivity.findViewById(textViewId);
        textView.setTypeface(getBoldFont(mActivity));
    }

    public static void setItalicFont(Activity mActivity, int textViewId){
        TextView textView = (TextView) mActivity.findViewById(textViewId);
        textView.setTypeface(getItalicFont(mActivity));
    }

    /**
     * Set the typeFace of the textView.
     * @param mActivity
     * @param textView
     */
    public static void setLightFont(Activity mActivity, TextView textView){
        textView.setTypeface(getLightFont(mActivity));
    }

    public static void setRegularFont(Activity mActivity, TextView textView){
        textView.setTypeface(getRegularFont(mActivity));
    }

    public static void setBoldFont(Activity mActivity, TextView textView){
        textView.setTypeface(getBoldFont(mActivity));
    }

    public static void setItalicFont(Activity mActivity, TextView textView){
        textView.setTypeface(getItalicFont(mActivity));
    }

    /**
     * Get the typeFace, loading it from the assets on first use.
     * @param mActivity
     */
    public static Typeface getLightFont(Activity mActivity){
        // The path is relative to the assets root, for example "font/roboto_light.ttf", and the
        // file is read only while the cache is still empty.
        if(typeFaceLight == null) typeFaceLight = Typeface.createFromAsset(mActivity.getAssets(), FONT_LIGHT);
        return typeFaceLight;
    }

    public static Typeface getRegularFont(Activity mActivity){
        if(typeFaceRegular == null)typeFaceRegular = Typeface.createFromAsset(mActivity.getAssets(), FONT_REGULAR);
        return typeFaceRegular;
    }

    public static Typeface getBoldFont(Activity mActivity){
        if(typeFaceBold == null)typeFaceBold = Typeface.createFromAsset(mActivity.getAssets(), FONT_BOLD);
        return typeFaceBold;
    }

    public static Typeface getItalicFont(Activity mActivity){
        if(typeFaceItalic == null)typeFaceItalic = Typeface.createFromAsset(mActivity.getAssets(), FONT_ITALIC);
        return typeFaceItalic;
    }

    public static String getFontFromSharedPreferences(Context c){
        // A missing or false preference gives "1.0" between the two HTML pieces, and true gives
        // "1.2", because the double is turned into text by the concatenation.
        if(!getPrefs(c).getBoolean(C.PREF_FONT, false)){
            return C.HTML_BEFORE_1 + 1.0 + C.HTML_BEFORE_2;
        }
        else{
            return C.HTML_BEFORE_1 + 1.2 + C.HTML_BEFORE_2;
        }
    }

    protected static SharedPreferences getPrefs(Context context){
        // Reads the same private preferences file, named by C.PREFERENCES, that VersionUtil uses
        // for its stored id.
        return context.getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
    }
}
