/*
 * Drives the article pager opened from the home list, from its carousel and from a category list.
 * Each test picks a row or slide and then reads the page the pager shows: its labels, its rendered
 * HTML, and the intents its error-report link, share item and video preview start. The action bar
 * title tracks the open page as position over the number of articles the pager holds. Reaching the
 * last page makes the pager fetch the next page of posts, which grows that count.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.fragment.SlidingDetailArticleFragment;
import fr.cyratro.droidsoft.util.C;

/** Job 5: the article pager opened from a list. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagerTest extends AppTestBase {

	/**
	 * Waits until the web view has received HTML through loadDataWithBaseURL, then returns it;
	 * read any earlier, the last load is still null and reading its data would throw.
	 */
	private static String html(View page) {
		WebView web = (WebView) page.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void rowOpensItsArticleSwipingMovesOnAndLoadsNextPage() throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		touchRow(articleList(activity), 2);

		// Row 2 opens the article at position 5 of the 14 the pager holds, so the title reads
		// 5/14.
		assertEquals("5/14", title(activity));
		View page = shownPage(activity);
		assertEquals("Android 17 : les nouveautés de la bêta Quasar", text(page, R.id.lblTitle));
		assertEquals("Applications", text(page, R.id.lblCategories));
		assertTrue(text(page, R.id.lblInfos).endsWith(" par Julien Marchand"));
		assertEquals("3", text(page, R.id.lblNbComment));
		String html = html(page);
		// With the default font setting the body is styled at 1.0em; the other test turns the big
		// font on and expects 1.2em.
		assertTrue(html.contains("font-size:1.0em") && html.contains("baptisée Quasar"));

		page.findViewById(R.id.lblSignalFaute).performClick();
		// The error-report link starts a chooser, and the mailto message is the intent wrapped
		// inside it; its text ends with the article's permalink.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("2026/12/android-17-beta-quasar/"));
		shadowOf(activity).clickMenuItem(SlidingDetailArticleFragment.ID_SHARE);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("android-17-beta-quasar/"));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Pager items are counted from zero, so item 5 is the sixth article and the title becomes
		// 6/14.
		pager.setCurrentItem(5);
		idleFor(300);
		assertEquals("6/14", title(activity));
		assertEquals("Agendo synchronise tous vos calendriers", text(shownPage(activity), R.id.lblTitle));
		// leaving the app and coming back, then reaching the last page still loads the next one
		controller.pause().stop().restart().resume();
		// Index 13 is the last of the 14 pages; reaching it fetches the next page of posts,
		// raising the count to 24, so the title becomes 14/24.
		pager.setCurrentItem(13);
		waitFor(() -> "14/24".equals(title(activity)));
		// The request log shows the extra ten articles came from a get_recent_posts call for
		// page=2.
		assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("get_recent_posts") && r.contains("page=2")));
	}

	@Test
	public void carouselAndRowsOpenTheirOwnArticleOnHomeAndOnACategory() throws Exception {
		KeyUpActivity activity = launchHomeWithCarousel();
		ListView list = articleList(activity);
		// List children are indexed from the first visible row, so the carousel at adapter
		// position 1 is child 1 minus that offset.
		ViewFlipper carousel = (ViewFlipper) list.getChildAt(1 - list.getFirstVisiblePosition());
		// With slide 2 on screen, clicking the carousel row opens that slide's article, the third
		// one, rather than the first slide's.
		carousel.setDisplayedChild(2);
		list.performItemClick(carousel, 1, list.getItemIdAtPosition(1));
		idleFor(300);
		assertEquals("3/14", title(activity));
		assertEquals("Prise en main de la montre Chronowave", text(shownPage(activity), R.id.lblTitle));

		activity.onBackPressed();
		idleFor(300);
		// After Back the list is shown again, and row 6 opens the ninth article.
		touchRow(articleList(activity), 6);
		assertEquals("9/14", title(activity));
		assertEquals("Nova, une messagerie repensée", text(shownPage(activity), R.id.lblTitle));

		// another list, with the big font setting: its first row is the article with a YouTube video
		activity.getSharedPreferences(C.PREFERENCES, 0).edit().putBoolean(C.PREF_FONT, true).commit();
		activity.findViewById(R.id.menuLesJeuxVideos).performClick();
		// This list holds three articles, so its pager titles count out of 3.
		waitFor(() -> homeRows(activity).size() == 3);
		touchRow(articleList(activity), 1);
		assertEquals("1/3", title(activity));
		View page = shownPage(activity);
		assertEquals("Bande-annonce de Galaxium, le jeu spatial de l'hiver", text(page, R.id.lblTitle));
		String html = html(page);
		assertTrue(html.contains("font-size:1.2em"));
		// The video reaches the page as a thumbnail image and no iframe is embedded.
		assertTrue(html.contains("https://img.youtube.com/vi/abc123XYZ/0.jpg"));
		assertFalse(html.contains("<iframe"));

		// a tap on the preview calls the bridge, which a page can reach only through @JavascriptInterface methods
		Matcher call = Pattern.compile("javascript: (\\w+)\\.startYouTube\\(\\);").matcher(html);
		assertTrue(call.find());
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface(call.group(1));
		Method startYouTube = bridge.getClass().getMethod("startYouTube");
		assertTrue(startYouTube.isAnnotationPresent(JavascriptInterface.class));
		startYouTube.invoke(bridge);
		// Invoking the bridge starts an activity whose data is the embed address for the same
		// video id as the thumbnail.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("youtube.com/embed/abc123XYZ"));
	}
}
