/*
 * A WebView that adds a context menu when the user long-presses an image: save the image under a
 * Pictures folder on sdcard, or use it as wallpaper. The image URL from the hit test is stored in
 * a field shared by both menu listeners. Each listener clears that field after starting its
 * action, so only one action runs per menu opening.
 */
package fr.cyratro.droidsoft.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.util.FileUtil;
import fr.cyratro.droidsoft.util.WallPaperUtil;

public class ArticleWebView extends WebView {

	// Id du menu gérant l'enregistrement de l'image
	public static final int ID_SAVE_IMAGE = Menu.FIRST;
	/**
	 * Ids start at Menu.FIRST (1), so neither clashes with Menu.NONE (0).
	 */
	public static final int ID_USES_AS_WALLPAPER = Menu.FIRST+1;

	// Url de l'image (si OnLongClick)
	private String imgUrl;

	/**
	 * Construction du webview
	 * @param context
	 * @param attr
	 */
	public ArticleWebView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Construction du webview
	 * @param context
	 */
	public ArticleWebView(Context context) {
		super(context);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		// Récupération des données
		final HitTestResult result = getHitTestResult();
		// Only plain images and images inside links get the extra items; any other hit type leaves
		// imgUrl unchanged and shows only the superclass menu.
		if (result.getType() == HitTestResult.IMAGE_TYPE ||
				result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

			// Setup du menu
			imgUrl = result.getExtra();

			// Définition du titre
			menu.setHeaderTitle(imgUrl);

			// Definition du bouton "Save image"
			MenuItem saveImage = menu.add(Menu.NONE, ID_SAVE_IMAGE, Menu.NONE, getContext().getString(R.string.savePicture));
			saveImage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Si l'url de l'image est déclarée
					if(imgUrl != null) {
						// The reported path is appended directly after the alert_file_saved text
						// in the toast.
						FileUtil.savePicture(imgUrl, "sdcard/Pictures/Droidsoft", new FileUtil.OnPictureSavedListener() {

							@Override
							public void onPictureSaved(String path) {
								Toast.makeText(getContext(), getContext().getString(R.string.alert_file_saved)+path, Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onFailed() {
								Toast.makeText(getContext(), R.string.error_while_saving_file, Toast.LENGTH_SHORT).show();
							}		
						});
						// The URL has already been handed to FileUtil, so clearing it here only
						// stops a second action until a new menu is built.
						imgUrl = null;
					}
					return true;
				}
			});

			// Definition du bouton "Utiliser comme fond d'écran"
			MenuItem useAsWallpaper = menu.add(Menu.NONE, ID_USES_AS_WALLPAPER, 1, getContext().getString(R.string.usesAsWallpaper));
			// This item is added with order 1 while the save item uses Menu.NONE (0), so save is
			// listed first.
			useAsWallpaper.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Si l'url de l'image est déclarée
					if(imgUrl != null) {
						WallPaperUtil.changeWallPaper(imgUrl, new WallPaperUtil.OnWallpaperChangeListener() {

							@Override
							public void onWallPaperChangeSuccess() {
								Toast.makeText(ArticleWebView.this.getContext(), R.string.alert_wallpaper_change_success, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailed() {
								Toast.makeText(ArticleWebView.this.getContext(), R.string.error_while_changing_wallpaper, Toast.LENGTH_SHORT).show();
							}
						}, getContext());
						// Cleared for the same reason as after saving, so the shared URL cannot
						// trigger a second action.
						imgUrl = null;
					}
					return true;
				}
			});
		}
	}
}
