package fr.cyratro.droidsoft.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Methodes de bases
 */
public class AndroidUtil {

	/**
     * Converti des dp en pixels
     * @param dp : valeur en dp
     * @param c : contexte
     * @return la valeur en pixels
     */
	public static float convertDpToPixels(float dp, Context c){
	    Resources resources = c.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by the screen density: 16 dp gives 32 px at density 2.0. The float is not
	    // rounded.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

}
