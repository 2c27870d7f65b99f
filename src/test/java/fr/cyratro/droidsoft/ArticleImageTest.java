package fr.cyratro.droidsoft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.webkit.WebView.HitTestResult;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.custom.ArticleWebView;

/** Job 14: long-pressing an image in an article saves it or sets it as the wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleImageTest.WallpaperShadow.class)
public class ArticleImageTest extends AppTestBase {

	/** Robolectric's own shadow cannot load on SDK 35 (it names API 36 classes); this one keeps the image set. */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		static byte[] image;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
			image = data.readAllBytes();
			return 1;
		}
	}

	static {
		// Android's URLConnection.getContent() gives the body stream for images; the JVM's gives an AWT image source.
		try {
			URLConnection.setContentHandlerFactory(type -> type != null && type.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			} : null);
		} catch (Error alreadySet) {
		}
	}

	/** The folder ArticleWebView saves into, relative to the working directory as on the device's root. */
	private final File saved = new File("sdcard/Pictures/Droidsoft/wallpaper1.png");

	@After
	public void removeSavedPicture() {
		WallpaperShadow.image = null;
		for (File f = saved; f != null; f = f.getParentFile()) f.delete();
	}

	/** Opens post 1017 (row 10 of the home list) in the pager and returns its web view. */
	private ArticleWebView openWallpaperArticle() throws Exception {
		KeyUpActivity activity = launchHome();
		ListView list = articleList(activity);
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		waitFor(() -> "13/14".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
		Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentList);
		Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":12");
		ArticleWebView web = (ArticleWebView) page.getView().findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	/** A long press on an image: the web view reports it, then Android shows the context menu. */
	private static AlertDialog longPressImage(ArticleWebView web, String url) {
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, url));
		assertTrue(web.showContextMenu());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void longPressedImageIsSavedAndSetAsWallpaper() throws Exception {
		ArticleWebView web = openWallpaperArticle();
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(img.find());
		String url = img.group(1);
		assertEquals(server.getBaseUrl() + "img/wallpaper1.png", url);

		AlertDialog menu = longPressImage(web, url);
		assertEquals(2, menu.getListView().getAdapter().getCount());
		assertEquals("Enregistrer l'image", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		waitForToast("Image enregistrée : " + saved.getPath());
		assertTrue(saved.length() > 0);

		shadowOf(longPressImage(web, url)).clickOnItem(1);
		waitForToast("Fond d'écran modifié");
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(served.readAllBytes(), WallpaperShadow.image);
		}
	}

	@Test
	public void imageThatCannotBeFetchedToastsError() throws Exception {
		ArticleWebView web = openWallpaperArticle();
		String missing = server.getBaseUrl() + "img/missing.gif";
		shadowOf(longPressImage(web, missing)).clickOnItem(0);
		waitForToast("Impossible d'enregistrer l'image");
		shadowOf(longPressImage(web, missing)).clickOnItem(1);
		waitForToast("Impossible de changer le fond d'écran");
		// an answer that is not a picture is not saved: Android decodes no bitmap from it
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(longPressImage(web, server.getBaseUrl() + "?json=get_post&post_id=1017")).clickOnItem(0);
		waitForToast("Impossible d'enregistrer l'image");
	}
}
