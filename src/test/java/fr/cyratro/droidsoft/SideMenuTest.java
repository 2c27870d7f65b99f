/*
 * Opens each side-menu row and checks what it shows: title, row count, the request sent and that
 * only the chosen label takes the highlight colour. ROWS drives the loop over categories; the
 * selection, favourites, home, ISoft, settings and contact rows get their own checks, including
 * whether the drawer can still be opened.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.util.C;

/** Job 3: the side menu opens each list, ISoft, settings and the contact mail. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTestBase {

	/**
	 * Each entry holds the menu row, its label, the category id expected as "id=" in the
	 * get_category_posts request, and the row count; Tutoriels, for example, asks for id 27 and
	 * shows 3 rows.
	 */
	private static final int[][] ROWS = {
			{R.id.menuLesBonsPlans, R.id.lblLesBonsPlans, 33, 3}, {R.id.menuLesApplications, R.id.lblLesApplications, 19, 10},
			{R.id.menuLesJeuxVideos, R.id.lblLesJeuxVideos, 35, 3}, {R.id.menuLesAppareils, R.id.lblLesAppareils, 549, 2},
			{R.id.menuLesTutoriels, R.id.lblLesTutoriels, 27, 3}, {R.id.menuLesFondsDecran, R.id.lblLesFondsDecran, 37, 2}};

	/** Opens the drawer, taps the row, checks the drawer closed and only this row is highlighted. */
	private static void choose(KeyUpActivity activity, int row, int label) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
		drawer.openDrawer(GravityCompat.START);
		idleFor(300);
		activity.findViewById(row).performClick();
		idleFor(300);
		// Tapping a row must close the drawer.
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Checks five labels: the chosen one must be #83C967, the others white; when the chosen
		// label is one of the first four, it is simply checked twice.
		for (int id : new int[] {R.id.lblAccueil, R.id.lblLaSelection, R.id.lblLesBonsPlans, R.id.lblReglages, label}) {
			int colour = ((TextView) activity.findViewById(id)).getCurrentTextColor();
			assertEquals(id == label ? Color.parseColor("#83C967") : Color.WHITE, colour);
		}
	}

	@Test
	public void eachRowOpensItsListTitledWithItsLabel() throws Exception {
		KeyUpActivity activity = launchHome();
		for (int[] row : ROWS) {
			choose(activity, row[0], row[1]);
			// The title must equal the label's text as shown in the menu.
			String label = ((TextView) activity.findViewById(row[1])).getText().toString();
			waitFor(() -> title(activity).equals(label) && homeRows(activity).size() == row[3]);
			assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("json=get_category_posts") && r.contains("id=" + row[2])));
		}

		choose(activity, R.id.menuLaSelection, R.id.lblLaSelection);
		waitFor(() -> title(activity).equals("La sélection") && homeRows(activity).size() == 5);
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("json=get_tag_posts") && r.contains("tag_slug=hot")));
		// The selection is cached under the key "La sélection", five posts.
		waitFor(() -> activity.getArticleAdapter().getCacheCount("La sélection") == 5);

		choose(activity, R.id.menuMesFavoris, R.id.lblMesFavoris);
		// With no favourites, the empty-favourites layout is shown.
		waitFor(() -> title(activity).equals("Mes favoris") && activity.findViewById(R.id.layout_no_favoris).getVisibility() == View.VISIBLE);

		choose(activity, R.id.menuAccueil, R.id.lblAccueil);
		waitFor(() -> title(activity).equals("Accueil") && homeRows(activity).size() == 10);
	}

	@Test
	public void isoftSettingsAndContactAndDrawerLock() throws Exception {
		KeyUpActivity activity = launchHome();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);

		choose(activity, R.id.menuISoft, R.id.lblISoft);
		waitFor(() -> activity.findViewById(R.id.layoutWebViewFull) != null);
		assertEquals(C.URL_ISOFT, shadowOf((android.webkit.WebView) activity.findViewById(R.id.layoutWebViewFull)).getLastLoadedUrl());
		assertEquals("ISoft", title(activity));
		// ISoft loads C.URL_ISOFT and locks the drawer closed.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

		choose(activity, R.id.menuReglages, R.id.lblReglages);
		waitFor(() -> activity.findViewById(R.id.printReglages) != null);
		assertEquals("Réglages", title(activity));
		// Moving to settings unlocks the drawer again.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

		choose(activity, R.id.menuContactezNous, R.id.lblContactezNous);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Contact starts a chooser; the mail intent inside it is a SENDTO whose address is C.MAIL.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(C.MAIL, mail.getData().getSchemeSpecificPart());
	}
}
