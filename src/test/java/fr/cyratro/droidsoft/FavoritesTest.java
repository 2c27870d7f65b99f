/*
 * Toggles an article's favourite state from the pager's menu and follows it into the Mes favoris
 * list and its counter in the drawer. The star's title is read from a menu built afresh each time,
 * so each read shows the state at that moment. The article is added from the home list, removed
 * again from the favourites list, and Back then shows that list empty with its empty layout.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.fragment.SlidingDetailArticleFragment;

/** Job 6: the star adds and removes a favourite; "Mes favoris" lists them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestBase {

	/**
	 * Builds a new menu through onCreatePanelMenu on each call instead of reading an existing one,
	 * so the star's title reflects whether the article is a favourite right now.
	 */
	private static CharSequence starTitle(KeyUpActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(SlidingDetailArticleFragment.ID_FAVORIS).getTitle();
	}

	@Test
	public void starAddsThenRemovesTheArticleAndMesFavorisFollows() throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		touchRow(articleList(activity), 3);
		assertEquals("Ajouter aux favoris", starTitle(activity));

		shadowOf(activity).clickMenuItem(SlidingDetailArticleFragment.ID_FAVORIS);
		waitFor(() -> "Article ajouté aux favoris".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Mes favoris (1)", text(activity.getWindow().getDecorView(), R.id.lblMesFavoris));
		assertEquals("Retirer des favoris", starTitle(activity));

		// The favourites list shows only the article just added, and the pager opened from it
		// holds that one article, hence 1/1.
		activity.findViewById(R.id.menuMesFavoris).performClick();
		waitFor(() -> homeRows(activity).equals(Arrays.asList("Agendo synchronise tous vos calendriers")));
		touchRow(articleList(activity), 1);
		assertEquals("1/1", title(activity));
		shadowOf(activity).clickMenuItem(SlidingDetailArticleFragment.ID_FAVORIS);
		waitFor(() -> "Article retiré des favoris".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Mes favoris (0)", text(activity.getWindow().getDecorView(), R.id.lblMesFavoris));
		assertEquals("Ajouter aux favoris", starTitle(activity));

		// Back returns to the favourites list, which now has no rows and shows its empty layout.
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.layout_no_favoris).getVisibility() == View.VISIBLE);
		assertEquals(0, homeRows(activity).size());
	}
}
