/*
 * Checks that article lists fall back to the SQLite cache behind ArticleAdapter when Robolectric
 * reports no active network, while search still asks the server. Each test first fills the cache,
 * either by browsing online through KeyUpActivity or by saving posts fetched straight from the
 * test server, then calls goOffline and relaunches. Cache writes finish in the background, so
 * every count is read inside waitFor. The server's request log, read after a mark taken before
 * going offline, shows which lists were fetched again.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.fragment.ListArticleFragment;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.Page;
import fr.cyratro.droidsoft.sqlite.ArticleAdapter;

/** Job 8: lists come from the SQLite cache when there is no network; search never does. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTestBase {

	/**
	 * Builds a new adapter on the application context at each call, so a test can read the cache
	 * without going through an activity.
	 */
	private static ArticleAdapter cache() {
		return new ArticleAdapter(RuntimeEnvironment.getApplication());
	}

	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active NetworkInfo is what makes the app see no connection; the test server
		// keeps answering, so its request log still shows whether the app asked for a list.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private Page fetch(String query) throws Exception {
		// Reads a page of posts from the test server with Gson, outside the app, so tests can seed
		// the cache with known posts; query is appended to the base URL as is, for example
		// "?json=get_recent_posts".
		return new Gson().fromJson(new InputStreamReader(new URL(server.getBaseUrl() + query).openStream(), "UTF-8"), Page.class);
	}

	@Test
	public void freshDatabaseHasItsTablesAndACommentWithoutDateLeavesItWritable() throws Exception {
		// Reading the favourite count is the first use of the fresh database, and zero favourites
		// is expected.
		assertEquals(0, cache().getFavoriteCount());

		Article[] posts = fetch("?json=get_recent_posts").getPosts();
		// The first comment of the first post loses its date: this is the case the next write must
		// survive.
		posts[0].getComments()[0].setDate(null);
		cache().saveArticle(posts[0], false, "get_recent_posts", null);
		// The first save's background work must end before the second starts, so a broken state
		// left by the null date shows on the next write instead of racing it.
		waitFor(AppTestBase::appThreadsDone);
		boolean[] saved = {false};
		// The callback sets a one-element array because a lambda can only capture effectively
		// final locals.
		cache().saveArticle(posts[1], false, "get_recent_posts", () -> saved[0] = true);
		waitFor(() -> saved[0]);
		// Both posts stored under the same list key prove the second write went through.
		assertEquals(2, cache().getCacheCount("get_recent_posts"));
	}

	@Test
	public void rowTappedWhileTheCachedListReloadsOpensItsArticle() throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		ListView list = articleList(activity);
		// Scrolling to the last row loads the next page, so 20 rows are shown and 20 cached before
		// the network goes.
		scrollTo(list, list.getAdapter().getCount() - 1);
		waitFor(() -> homeRows(activity).size() == 20 && cache().getCacheCount("get_recent_posts") == 20);
		goOffline();
		// The refresh item reloads the list, which offline can only come from the cache.
		shadowOf(activity).clickMenuItem(ListArticleFragment.ID_REFRESH);
		// the reload has read the cache; the row is tapped before its result reaches the screen
		while (!appThreadsDone()) Thread.sleep(10);
		// The row view is taken from the adapter that still holds the previous result, and clicked
		// with that adapter's id for position 16.
		View row = list.getAdapter().getView(16, null, list);
		list.performItemClick(row, 16, list.getItemIdAtPosition(16));
		waitFor(() -> "19/24".equals(title(activity)));
		// The opened page must carry the tapped row's title, so the tap opened the row the user
		// saw, not the one at that index in the reloaded list.
		assertEquals(text(row, R.id.lblTitle), text(shownPage(activity), R.id.lblTitle));
	}

	@Test
	public void homeAndCategoryListsComeFromTheCacheWithTheirPages() throws Exception {
		KeyUpActivity online = launchHome();
		scrollTo(articleList(online), articleList(online).getAdapter().getCount() - 1);
		// Twenty recent posts cached: two pages of ten.
		waitFor(() -> cache().getCacheCount("get_recent_posts") == 20);
		// an article is cached once, under the last list that showed it: 1023 and 1009 move to Tutoriels
		online.findViewById(R.id.menuLesTutoriels).performClick();
		waitFor(() -> homeRows(online).size() == 3 && cache().getCacheCount("27") == 3);
		// Requests logged before going offline; only later ones are checked.
		int requests = server.getRequests().size();

		goOffline();
		KeyUpActivity offline = launchHome();
		ListView list = articleList(offline);
		// Offline, the home list starts with the newest cached post.
		assertEquals("Android 17 : les nouveautés de la bêta Quasar", homeRows(offline).get(0));
		scrollTo(list, list.getAdapter().getCount() - 1);
		// Eighteen rows, not twenty: the two posts that moved to Tutoriels are no longer cached
		// under the home key, so 20 - 2 = 18.
		waitFor(() -> homeRows(offline).size() == 18);
		offline.findViewById(R.id.menuLesTutoriels).performClick();
		waitFor(() -> homeRows(offline).size() == 3 && "Tutoriels".equals(offline.getSupportActionBar().getTitle()));
		// No recent_posts or category_posts request after the mark, so both lists came from the
		// cache.
		assertFalse(server.getRequests().subList(requests, server.getRequests().size()).stream().anyMatch(r -> r.contains("recent_posts") || r.contains("category_posts")));

		// search is never read from the cache
		offline.findViewById(R.id.menuLesJeuxVideos).performClick();
		TextView search = (TextView) offline.findViewById(R.id.txtRecherche);
		search.setText("Zephyr");
		// Unlike SearchTest, the action id is 0, not IME_ACTION_SEARCH; the search still runs.
		search.onEditorAction(0);
		waitFor(() -> homeRows(offline).size() == 1);
		// The get_search_results request in the log shows that search went to the server even
		// offline.
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("get_search_results") && r.contains("search=Zephyr")));
	}

	@Test
	public void emptyCacheShowsNoConnectionAndFreshSelectionFeedsTheCarousel() throws Exception {
		goOffline();
		// launch(null) starts with no intent and an empty cache, so nothing can be shown and the
		// no-connection layout appears.
		KeyUpActivity empty = launch(null);
		waitFor(() -> empty.findViewById(R.id.layout_no_connections).getVisibility() == View.VISIBLE);

		// a selection cached less than a day ago is shown without the network
		for (Article article : fetch("?json=get_recent_posts&page=3").getPosts()) {
			// Page three of the recent posts is saved under the home key; five posts are expected
			// from it.
			cache().saveArticle(article, false, "get_recent_posts", null);
		}
		Calendar recent = Calendar.getInstance();
		recent.add(Calendar.HOUR_OF_DAY, -1);
		for (Article article : fetch("?json=get_tag_posts&tag_slug=hot&count=4").getPosts()) {
			// Each date is set to an hour ago and written with DateUtil.format, so the cached
			// selection counts as less than a day old.
			article.setDate(DateUtil.format.format(recent.getTime()));
			cache().saveArticle(article, false, "La sélection", null);
		}
		waitFor(() -> cache().getCacheCount("La sélection") == 4 && cache().getCacheCount("get_recent_posts") == 5);
		// With the server stopped, anything shown next can only come from the cache.
		server.stop();
		KeyUpActivity offline = launch(null);
		ListView list = articleList(offline);
		waitFor(() -> homeRows(offline).size() == 5);
		// The adapter's view at position 1 is a ViewFlipper; its four children are the four cached
		// selection posts.
		waitFor(() -> ((ViewFlipper) list.getAdapter().getView(1, null, list)).getChildCount() == 4);
	}
}
