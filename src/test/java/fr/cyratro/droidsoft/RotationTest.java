/*
 * Checks that turning the device keeps the list, the open article and its comments, and that a
 * wide landscape screen shows list and article side by side. Tests move by tapping rows and
 * pressing Back, then poll the action-bar title, which reads "page/total" on an article and the
 * list name on a list. A request mark taken before a turn shows whether the turn fetched posts
 * again.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.util.ActivityUtil;

/** Job 11: turning the device keeps what was shown; a tablet in landscape shows list and article side by side. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest extends AppTestBase {

	private void turn(String orientation) {
		// The "+" prefix adds the orientation to the current qualifiers instead of replacing them;
		// idling afterwards lets the new layout settle.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange();
		idleFor(300);
	}

	@Test
	public void turningKeepsPagesOpenArticleAndComments() throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		ListView list = articleList(activity);
		scrollTo(list, list.getAdapter().getCount() - 1);
		waitFor(() -> homeRows(activity).size() == 20);
		touchRow(list, 13);
		// With 20 rows loaded, row 13 opens as page 16 of 24.
		waitFor(() -> "16/24".equals(title(activity)));
		String article = text(shownPage(activity), R.id.lblTitle);
		activity.findViewById(R.id.btComment).performClick();
		waitFor(() -> activity.findViewById(R.id.listComments) != null);
		int requests = server.getRequests().size();

		turn("land");
		// After the turn, comments stay open and the title shows the article's name.
		waitFor(() -> activity.findViewById(R.id.listComments) != null && article.equals(title(activity)));
		// Back steps back one screen at a time: from comments to the article, then from the
		// article to the list.
		activity.onBackPressed();
		waitFor(() -> "16/24".equals(title(activity)));
		assertEquals(article, text(shownPage(activity), R.id.lblTitle));
		activity.onBackPressed();
		waitFor(() -> homeRows(activity).size() == 20 && "Accueil".equals(title(activity)));

		// a category list keeps its rows too, with nothing fetched again
		activity.findViewById(R.id.menuLesTutoriels).performClick();
		waitFor(() -> homeRows(activity).size() == 3);
		requests = server.getRequests().size();
		turn("port");
		waitFor(() -> homeRows(activity).size() == 3 && "Tutoriels".equals(title(activity)));
		// "posts&" matches the list queries; none after the mark means the category rows were
		// kept, not fetched again.
		assertTrue(server.getRequests().subList(requests, server.getRequests().size()).stream().noneMatch(r -> r.contains("posts&")));
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void tabletLandscapeShowsListBesideArticleAndPagesInFull() throws Exception {
		// The test's qualifiers give a 1024 by 768 dp landscape screen.
		KeyUpActivity activity = launchHomeWithCarousel();
		View detail = activity.findViewById(R.id.fragmentDetail);
		// The detail pane gets its own pager next to the visible list, opened on the first
		// article.
		waitFor(() -> detail.findViewById(R.id.viewpager) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listArticle).getVisibility());
		assertTrue(title(activity).startsWith("1/"));

		// a row replaces the article beside the list
		touchRow(articleList(activity), 3);
		// Row 3 opens page 6 in the detail pane.
		waitFor(() -> title(activity).startsWith("6/"));
		assertNotNull(detail.findViewById(R.id.viewpager));

		activity.findViewById(R.id.menuISoft).performClick();
		waitFor(() -> ActivityUtil.isISoftVisible(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragmentFull).getVisibility());
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.fragmentFull).getVisibility() == View.GONE);
		// Back hides the full-screen pane and its web view is gone from the hierarchy.
		assertNull(activity.findViewById(R.id.layoutWebViewFull));

		activity.findViewById(R.id.menuReglages).performClick();
		waitFor(() -> ActivityUtil.isReglagesVisible(activity));
		activity.onBackPressed();
		// Settings, too, close on Back.
		waitFor(() -> !ActivityUtil.isReglagesVisible(activity));
	}
}
