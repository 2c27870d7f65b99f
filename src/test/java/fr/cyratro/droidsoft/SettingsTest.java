/*
 * Covers the settings screen: the name and email fields and the font box persist across a restart
 * and feed the comment dialog and the article HTML; the push box unregisters and registers again;
 * clearing the cache spares favourites; rate and share start their screens. Registrations only
 * reach the server when the queued push services are run, so the push test runs them inside each
 * wait.
 */
package fr.cyratro.droidsoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import fr.cyratro.droidsoft.activity.DialogPostComment;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.custom.ArticleWebView;
import fr.cyratro.droidsoft.model.Article;

/** Job 9: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	private static void open(KeyUpActivity activity, int row) {
		activity.findViewById(row).performClick();
		// The 300 ms idle lets the chosen screen open before the test reads its views.
		idleFor(300);
	}

	/** Runs the push services the app started (the stand-in hands registrations to them). */
	private static void runStartedServices() {
		Intent intent;
		// Runs services until the queue is empty, including any that a run queues in turn.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			runService(intent);
		}
	}

	@Test
	public void identityAndFontAreKeptAndUsed() throws Exception {
		KeyUpActivity activity = launchHome();
		open(activity, R.id.menuReglages);
		((EditText) activity.findViewById(R.id.txtPseudo)).setText("Zoe");
		((EditText) activity.findViewById(R.id.txtEmail)).setText("zoe@mail.fr");
		// Ticks the larger-font box.
		activity.findViewById(R.id.cb_font).performClick();

		// kept when the screen is left, here by closing the app, and shown again after a restart
		controller.pause().stop().destroy();
		KeyUpActivity restarted = launchHome();
		open(restarted, R.id.menuReglages);
		assertEquals("Zoe", ((EditText) restarted.findViewById(R.id.txtPseudo)).getText().toString());
		assertEquals("zoe@mail.fr", ((EditText) restarted.findViewById(R.id.txtEmail)).getText().toString());
		assertTrue(((CheckBox) restarted.findViewById(R.id.cb_font)).isChecked());

		// The comment dialog, built for post "1022", must be prefilled with the saved name and
		// email.
		DialogPostComment dialog = Robolectric.buildActivity(DialogPostComment.class,
				new Intent(restarted, DialogPostComment.class).putExtra("postID", "1022")).setup().get();
		assertEquals("Zoe", ((EditText) dialog.findViewById(R.id.txtPseudo)).getText().toString());
		assertEquals("zoe@mail.fr", ((EditText) dialog.findViewById(R.id.txtEmail)).getText().toString());

		// the article text is bigger
		open(restarted, R.id.menuLesBonsPlans);
		waitFor(() -> homeRows(restarted).size() == 3);
		ListView list = articleList(restarted);
		// The second visible row, clicked with position and id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Waits for both the web view and the HTML loaded into it.
		waitFor(() -> restarted.findViewById(R.id.webView) != null
				&& shadowOf((ArticleWebView) restarted.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf((ArticleWebView) restarted.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		// The larger font shows as a 1.2em font size in the article HTML.
		assertTrue(html.contains("font-size:1.2em;"));
	}

	@Test
	public void pushBoxUnregistersAndRegisters() throws Exception {
		KeyUpActivity activity = launchHome();
		// Start registers once; the services are run inside the poll because registration queues
		// them.
		waitFor(() -> { runStartedServices(); return server.getRegistrations().size() == 1; });
		String device = server.getRegistrations().get(0).get("deviceid");

		open(activity, R.id.menuReglages);
		CheckBox push = (CheckBox) activity.findViewById(R.id.cb_push);
		assertTrue(push.isChecked());
		push.performClick();
		waitFor(() -> { runStartedServices(); return server.getRegistrations().size() == 2; });
		Map<String, String> off = server.getRegistrations().get(1);
		assertEquals(device, off.get("deviceid"));
		// Unticking sends the same deviceid with activate "0".
		assertEquals("0", off.get("activate"));

		push.performClick();
		waitFor(() -> { runStartedServices(); return server.getRegistrations().size() == 3; });
		assertEquals("1", server.getRegistrations().get(2).get("activate"));
		// Ticking again registers anew: activate "1" and a new deviceid.
		assertFalse(device.equals(server.getRegistrations().get(2).get("deviceid")));
	}

	@Test
	public void clearCacheKeepsFavouritesAndRateAndShareOpenTheirScreens() throws Exception {
		KeyUpActivity activity = launchHome();
		// Home caches its first ten recent posts before the favourite is made.
		waitFor(() -> activity.getArticleAdapter().getCacheCount("get_recent_posts") == 10);
		// The third post of page 1 of the cache is saved as a favourite, with an empty list key.
		Article favourite = activity.getArticleAdapter().getCache("get_recent_posts", 1)[2];
		activity.getArticleAdapter().saveArticle(favourite, true, "", null);
		waitFor(() -> activity.getArticleAdapter().getFavoriteCount() == 1);

		open(activity, R.id.menuReglages);
		activity.findViewById(R.id.layout_cache).performClick();
		assertEquals(activity.getString(R.string.alert_clear_cache), ShadowToast.getTextOfLatestToast());
		// After the clear one row remains under the home key, and the favourite is still flagged.
		assertEquals(1, activity.getArticleAdapter().getCacheCount("get_recent_posts"));
		assertTrue(activity.getArticleAdapter().isAFavorite(favourite.getId()));

		activity.findViewById(R.id.layout_noter).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Rate opens the store page of the app's package.
		assertEquals("market://details?id=fr.cyratro.droidsoft", store.getDataString());

		activity.findViewById(R.id.layout_partager).performClick();
		// Share goes through a chooser, so the send intent is read from its EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=fr.cyratro.droidsoft"));
	}
}
