/*
 * Checks the home screen after launch: the splash is hidden, a carousel of four slides sits at
 * list position 1, fed by a tag_slug=hot request, and ten article rows follow it. The first row
 * shows the same article as the first slide, with its comment count and info line. Scrolling to
 * the last adapter item loads a second page of ten rows, and the refresh menu item fetches the
 * first page again, so a comment posted in the meantime shows in the row's count.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.fragment.ListArticleFragment;

/** Jobs 1 and 2: the home list, its carousel, paging and refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends AppTestBase {

	@Test
	public void startShowsCarouselAndTenNewestArticles() throws Exception {
		KeyUpActivity activity = launchHome();
		ListView list = articleList(activity);
		// The carousel fills in after the list appears, so the test waits until it holds four
		// slides.
		waitFor(() -> ((ViewFlipper) list.getAdapter().getView(1, null, list)).getChildCount() == 4);

		assertEquals("Accueil", activity.getSupportActionBar().getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		ViewFlipper carousel = (ViewFlipper) list.getAdapter().getView(1, null, list);
		assertEquals("Android 17 : les nouveautés de la bêta Quasar",
				((TextView) carousel.getChildAt(0).findViewById(R.id.lblTitle)).getText().toString());

		List<String> rows = homeRows(activity);
		assertEquals(10, rows.size());
		assertEquals("Android 17 : les nouveautés de la bêta Quasar", rows.get(0));
		// Position 0 is not an article row and position 1 is the carousel, so the first article
		// row is at position 2.
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("3", ((TextView) first.findViewById(R.id.lblNbComment)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.lblInfos)).getText().toString().contains("15"));
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("tag_slug=hot")));
	}

	@Test
	public void scrollingToLoaderLoadsNextPageAndRefreshReloadsFirst() throws Exception {
		KeyUpActivity activity = launchHome();
		ListView list = articleList(activity);
		// The last adapter item is the row that loads more; reaching it requests page=2, and the
		// rows grow from 10 to 20.
		scrollTo(list, list.getAdapter().getCount() - 1);
		waitFor(() -> homeRows(activity).size() == 20);
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("get_recent_posts") && r.contains("page=2")));

		// a comment posted elsewhere shows after a refresh from the menu
		new URL(server.getBaseUrl() + "?json=respond.submit_comment&post_id=1025&name=Zoe&email=z%40e.fr&content=Bravo+pour+cet+article").openStream().close();
		shadowOf(activity).clickMenuItem(ListArticleFragment.ID_REFRESH);
		waitFor(() -> "4".equals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.lblNbComment)).getText().toString()));
	}
}
