package fr.cyratro.droidsoft.util;

import android.app.Activity;
import android.view.View;

import fr.cyratro.droidsoft.R;

import java.util.ArrayList;

/**
 * Tells which full-screen content an activity shows by looking up views in its current layout.
 */
public class ActivityUtil {

    public static ArrayList<Activity> lActivity = new ArrayList<Activity>();

    /**
     * Retourne vrai si l'onglet forum est chargé ou visible à l'écran, faux sinon
     */
    public static boolean isForumVisible (Activity activity) {
        // A missing layoutWebViewFull always gives false. On a tablet in landscape, fragmentFull
        // must also be visible; elsewhere the tag alone decides. The tag must equal URL_FORUM
        // exactly, trailing slash included.
        boolean forumVisible = false;

        // Cas tablette paysage
        if (VersionUtil.isTablet(activity) && VersionUtil.isLandScape(activity)) {
            // Si le framelayout n'existe pas
            if (activity.findViewById(R.id.layoutWebViewFull) == null) {
                forumVisible = false;
            }
            // Si le framelayout existe et a la bonne urlForum en tag
            else if (activity.findViewById(R.id.fragmentFull).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.layoutWebViewFull).getTag()
                    .equals(C.URL_FORUM)) {
                forumVisible = true;
            }
        }
        // Cas autre cas
        else  {
            // Si le framelayout n'existe pas
            if (activity.findViewById(R.id.layoutWebViewFull) == null) {
                forumVisible = false;
            }
            // Si le framelayout existe et a la bonne urlForum en tag
            else if (activity.findViewById(R.id.layoutWebViewFull).getTag()
                    .equals(C.URL_FORUM)) {
                forumVisible = true;
            }
        }
        return forumVisible;
    }

    /**
     * Retourne vrai si l'onglet isoft est chargé et visible à l'écran, faux sinon
     */
    public static boolean isISoftVisible (Activity activity) {
        // Same rules as isForumVisible, matched against URL_ISOFT.
        boolean isoftVisible = false;

        // Cas tablette paysage
        if (VersionUtil.isTablet(activity) && VersionUtil.isLandScape(activity)) {
            // Si le framelayout n'existe pas
            if (activity.findViewById(R.id.layoutWebViewFull) == null) {
                isoftVisible = false;
            }
            // Si le framelayout existe et a la bonne url isoft en tag
            else if (activity.findViewById(R.id.fragmentFull).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.layoutWebViewFull).getTag()
                    .equals(C.URL_ISOFT)) {
                isoftVisible = true;
            }
        }
        // Cas autre cas
        else  {
            // Si le framelayout n'existe pas
            if (activity.findViewById(R.id.layoutWebViewFull) == null) {
                isoftVisible = false;
            }
            // Si le framelayout existe et a la bonne url isoft en tag
            else if (activity.findViewById(R.id.layoutWebViewFull).getTag()
                    .equals(C.URL_ISOFT)) {
                isoftVisible = true;
            }
        }
        return isoftVisible;
    }

    /**
     * Retourne vrai si l'onglet réglages est visible, faux sinon
     */
    public static boolean isReglagesVisible (Activity activity) {
        // Outside tablet landscape, the mere presence of printReglages counts as visible. On a
        // tablet in landscape, fragmentFull must also be visible.
        boolean reglagesVisible = false;

        // Cas tablette paysage
        if (VersionUtil.isTablet(activity) && VersionUtil.isLandScape(activity)) {
            // Si la vue des réglages n'existe pas
            if (activity.findViewById(R.id.printReglages) == null) {
                reglagesVisible = false;
            }
            // Si la vue des réglages existe et que le fragment est visible
            else if (activity.findViewById(R.id.fragmentFull).getVisibility() == View.VISIBLE) {
                reglagesVisible = true;
            }
        }
        // Cas autre cas
        else  {
            // Si la vue des réglages n'existe pas
            if (activity.findViewById(R.id.printReglages) == null) {
                reglagesVisible = false;
            }
            // Si la vue des réglages existe
            else {
                reglagesVisible = true;
            }
        }
        return reglagesVisible;
    }
}
