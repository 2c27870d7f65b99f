package fr.cyratro.droidsoft.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Holds one Typeface per style in static fields, so each font asset is read once and then shared
 * by every activity in the process.
 */
public class Fonts {

    /**
     * Paths are relative to the assets folder, as Typeface.createFromAsset expects.
     * createFromAsset throws if the file is missing, so renaming a font file means updating these
     * constants.
     */
    private final static String FONT_FOLDER = "font/";
    private final static String FONT_LIGHT = FONT_FOLDER + "roboto_light.ttf";
    private static final String FONT_REGULAR = FONT_FOLDER + "roboto_regular.ttf" ;
    private static final String FONT_BOLD = FONT_FOLDER + "roboto_bold.ttf" ;
    private static final String FONT_ITALIC = FONT_FOLDER + "roboto_italic.ttf";

    /**
     * Null means not loaded yet. Each getter fills its field on its first call and returns that
     * same instance afterwards.
     */
    private static Typeface typeFaceLight = null;
    private static Typeface typeFaceRegular = null;
    private static Typeface typeFaceBold = null;
    private static Typeface typeFaceItalic = null;

    /**
     * Loads all four faces up front so later setter calls never touch the assets. Calling it again
     * reloads nothing, because each getter returns the field once it is set.
     */
    public static void initTypeFace(Activity mContext){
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
        // findViewById returns null when the id is not in the activity's current layout, and
        // setTypeface then throws NullPointerException. A view that is not a TextView fails the
        // cast instead. Call these setters after setContentView.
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
        // The view must be non-null. Unlike the id overloads, it may belong to any layout, such as
        // an inflated list row.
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
        // Only the first caller's activity is used to open the asset; later callers get the cached
        // face. The check and the assignment are not synchronized, so concurrent first calls may
        // each read the file, and the field keeps whichever assignment runs last.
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

    /**
     * Returns the HTML prefix for article pages, ending just after the opening body tag. The
     * caller appends the body content. The "font" preference only selects the base body font size:
     * 1.0em when false, 1.2em when true.
     */
    public static String getFontFromSharedPreferences(Context c){
        // A missing key reads as false, so the smaller 1.0em text is the default.
        if(!getPrefs(c).getBoolean(C.PREF_FONT, false)){
            return "<html><head><script src = \"https://www.youtube.com/player_api\"></script><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style>img, iframe, p, div{max-width: 100%; height: auto; overflow:hidden; margin:5px 0} p, div{width: 100% !important; margin:0; padding:0; line-height:1.3em}p {margin-bottom:10px}h2, h3 {text-transform:uppercase; line-height:1.8em; font-weight:bold}blockquote {font-style: italic;position: relative;background-color: #eff4e1;border-radius: 10px;padding: 30px 30px 10px;margin: 2em 10px;border: 1px solid #CDDD9E;}div.wp-caption, div.wp-caption img, div.wp-caption p { max-width:98% !important; }.wp-caption-text {font-family: Arial, 'Helvetica Neue', Tahoma,  Helvetica; color: #888; font-size: 12px;}.category-gallery .size-thumbnail img,.format-gallery .size-thumbnail img{border:10px solid #f1f1f1;margin-bottom:0}.category-gallery .gallery-thumb,.format-gallery .gallery-thumb{float:left;margin-right:20px;margin-top:-4px}.home #content .category-gallery .entry-utility,.home #content .format-gallery .entry-utility{padding-top:4px}.gallery{margin:0 auto 18px}.gallery .gallery-item{float:left;margin-top:0;text-align:center;width:33%}.gallery-columns-2 .gallery-item{width:50%}.gallery-columns-4 .gallery-item{width:25%}.gallery-columns-2 .attachment-medium{max-width:92%;height:auto}.gallery-columns-4 .attachment-thumbnail{max-width:84%;height:auto}.gallery .gallery-caption{color:#888;font-size:12px;margin:0 0 12px}.gallery dl{margin:0}.gallery img{border:10px solid #f1f1f1}table{border-collapse:collapse; border:1px solid #e7e7e7;margin:0 -1px 24px 0;text-align:left;width:100%}thead th,tr th{color:#888;font-size:12px;font-weight:700;line-height:18px;padding:9px 24px}tr td{border-top:1px solid #e7e7e7;padding:6px 24px}tr.odd td{background:#f2f7fc}html { min-height:300px;  margin:0; padding:0;  } body { margin:0 12px 0 15px;  text-align:justify; font-size:1.0em;  padding:0; padding-bottom:10px; font-family: 'Helvetica Neue',Helvetica, Arial,  Tahoma !important;  } a:link, a:visited { text-decoration:underline; color:#999999;} a:hover { text-decoration:none} ul, ol {padding-left: 20px;list-style: disc; margin-bottom:15px;  } li, span { font-size:1em !important} .wp-caption { background: #f1f1f1; line-height: 18px;margin-bottom: 10px;max-width: 100% !important; padding: 4px 2px 0 2px;text-align: center;}.wp-caption p.wp-caption-text {color: #888;font-size: 0.9em; margin-top:2px;}.aligncenter, img.aligncenter {clear: both;display: block;margin-left: auto;margin-right: auto;}div.market-container {width: 99% !important; border:0px; margin:0 auto; margin-top:5px; padding: 0; -moz-border-radius: 10px; -khtml-border-radius: 10px; border-radius: 10px;border:1px solid #EEEEEE; background:#FCFCFC} div.market-container  table { border:none;} table.market-table { border-collapse: collapse; border:none !important; width: 100%; margin:0 auto !important;  vertical-align:middle; } table.market-table tr td { border:none !important; margin: 0; vertical-align:middle; padding:5px 10px;} table.market-table #icona { width: 75px; height: 75px; text-align: center;} table.market-table #installa { width: 25%;  text-align: center; padding-bottom:0px;} table.market-table #icona img { width: 100%; border: 0;} table.market-table #testo { padding:10px 0; } table.market-table #installa a { display:block; padding:12px 5px; margin:  0; color:#fff; background: #4CAF50; font-weight:bold; font-size:11px; border: 0; border-radius:3px; box-shadow: 0 1px 0px #666666; text-decoration:none; } table.market-table #installa a.amazonshop {background: #EF8C34; display:none}table.market-table #installa a.googleplay {margin-bottom:5px; /*display:none*/}span.sav-name { font-size: 13x; font-weight:bold; color: #75BF44; line-height: 20px; text-overflow: ellipsis;  overflow: hidden;  } span.sav-developer { font-size: 11px !important; color: #666; line-height: 17px; text-overflow: ellipsis;  overflow: hidden;  } span.sav-price, span.sav-valutazione { font-size: 10px !important; color: #000; line-height:12px; } span.sav-valutazione img { display: inline; margin: 0; padding: 0; border: 0;}</style></head><body>";
        }
        else{
            // This string is identical to the one above except for the body font-size, so a style
            // change must be made in both.
            return "<html><head><script src = \"https://www.youtube.com/player_api\"></script><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style>img, iframe, p, div{max-width: 100%; height: auto; overflow:hidden; margin:5px 0} p, div{width: 100% !important; margin:0; padding:0; line-height:1.3em}p {margin-bottom:10px}h2, h3 {text-transform:uppercase; line-height:1.8em; font-weight:bold}blockquote {font-style: italic;position: relative;background-color: #eff4e1;border-radius: 10px;padding: 30px 30px 10px;margin: 2em 10px;border: 1px solid #CDDD9E;}div.wp-caption, div.wp-caption img, div.wp-caption p { max-width:98% !important; }.wp-caption-text {font-family: Arial, 'Helvetica Neue', Tahoma,  Helvetica; color: #888; font-size: 12px;}.category-gallery .size-thumbnail img,.format-gallery .size-thumbnail img{border:10px solid #f1f1f1;margin-bottom:0}.category-gallery .gallery-thumb,.format-gallery .gallery-thumb{float:left;margin-right:20px;margin-top:-4px}.home #content .category-gallery .entry-utility,.home #content .format-gallery .entry-utility{padding-top:4px}.gallery{margin:0 auto 18px}.gallery .gallery-item{float:left;margin-top:0;text-align:center;width:33%}.gallery-columns-2 .gallery-item{width:50%}.gallery-columns-4 .gallery-item{width:25%}.gallery-columns-2 .attachment-medium{max-width:92%;height:auto}.gallery-columns-4 .attachment-thumbnail{max-width:84%;height:auto}.gallery .gallery-caption{color:#888;font-size:12px;margin:0 0 12px}.gallery dl{margin:0}.gallery img{border:10px solid #f1f1f1}table{border-collapse:collapse; border:1px solid #e7e7e7;margin:0 -1px 24px 0;text-align:left;width:100%}thead th,tr th{color:#888;font-size:12px;font-weight:700;line-height:18px;padding:9px 24px}tr td{border-top:1px solid #e7e7e7;padding:6px 24px}tr.odd td{background:#f2f7fc}html { min-height:300px;  margin:0; padding:0;  } body { margin:0 12px 0 15px;  text-align:justify; font-size:1.2em;  padding:0; padding-bottom:10px; font-family: 'Helvetica Neue',Helvetica, Arial,  Tahoma !important;  } a:link, a:visited { text-decoration:underline; color:#999999;} a:hover { text-decoration:none} ul, ol {padding-left: 20px;list-style: disc; margin-bottom:15px;  } li, span { font-size:1em !important} .wp-caption { background: #f1f1f1; line-height: 18px;margin-bottom: 10px;max-width: 100% !important; padding: 4px 2px 0 2px;text-align: center;}.wp-caption p.wp-caption-text {color: #888;font-size: 0.9em; margin-top:2px;}.aligncenter, img.aligncenter {clear: both;display: block;margin-left: auto;margin-right: auto;}div.market-container {width: 99% !important; border:0px; margin:0 auto; margin-top:5px; padding: 0; -moz-border-radius: 10px; -khtml-border-radius: 10px; border-radius: 10px;border:1px solid #EEEEEE; background:#FCFCFC} div.market-container  table { border:none;} table.market-table { border-collapse: collapse; border:none !important; width: 100%; margin:0 auto !important;  vertical-align:middle; } table.market-table tr td { border:none !important; margin: 0; vertical-align:middle; padding:5px 10px;} table.market-table #icona { width: 75px; height: 75px; text-align: center;} table.market-table #installa { width: 25%;  text-align: center; padding-bottom:0px;} table.market-table #icona img { width: 100%; border: 0;} table.market-table #testo { padding:10px 0; } table.market-table #installa a { display:block; padding:12px 5px; margin:  0; color:#fff; background: #4CAF50; font-weight:bold; font-size:11px; border: 0; border-radius:3px; box-shadow: 0 1px 0px #666666; text-decoration:none; } table.market-table #installa a.amazonshop {background: #EF8C34; display:none}table.market-table #installa a.googleplay {margin-bottom:5px; /*display:none*/}span.sav-name { font-size: 13x; font-weight:bold; color: #75BF44; line-height: 20px; text-overflow: ellipsis;  overflow: hidden;  } span.sav-developer { font-size: 11px !important; color: #666; line-height: 17px; text-overflow: ellipsis;  overflow: hidden;  } span.sav-price, span.sav-valutazione { font-size: 10px !important; color: #000; line-height:12px; } span.sav-valutazione img { display: inline; margin: 0; padding: 0; border: 0;}</style></head><body>";
        }
    }

    /**
     * VersionUtil opens the same "droidsoftprefs" file to store its uuid, so both classes share
     * one preferences file.
     */
    protected static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(C.PREFERENCES, Context.MODE_PRIVATE);
    }
}
