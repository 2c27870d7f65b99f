/*
 * Shows one URL in a full-screen WebView and ties its lifecycle to the host activity. newInstance
 * stores the URL and title; on recreation the URL comes back from the saved bundle written in
 * onSaveInstanceState. onActivityCreated enables the options menu on landscape tablets, sends a
 * tracking event for two fixed URLs, configures the web view and loads the page, while its client
 * turns the activity's loading indicator on and off. onStart locks the sliding menu and records
 * the URL as the current API parameter, and onStop unlocks it and clears the indicator.
 */
package fr.cyratro.droidsoft.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.VersionUtil;

public class WebViewFragment extends KeyUpFragment {
	/**
	 * Set by newInstance or restored from the saved bundle; later steps dereference it, so one of
	 * the two must provide it.
	 */
	private String url;
	
	/**
	 * Retourne une nouvelle instance de WebViewFragment
	 * @param url l'URL chargée (String)
	 * @param title le titre du layout (String)
	 * @return la nouvelle instance du fragment (WebViewFragment)
	 */
	public static WebViewFragment newInstance(String url, String title){
		WebViewFragment f = new WebViewFragment();
		f.title = title;
		f.url = url;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A fragment recreated by the system is built without newInstance, so url is only set if
		// the bundle supplies it.
		if (savedInstanceState != null) {
			url=savedInstanceState.getString("url");
		}
		
		Log.v("URL", url);
		
		// Only the tablet-and-landscape case opts into the options menu; otherwise
		// onCreateOptionsMenu below is not called.
		if (VersionUtil.isTablet(getSuperActivity())&&VersionUtil.isLandScape(getSuperActivity())) {
			setHasOptionsMenu(true);
		}

		//Tracker
		if (url.equals("https://community.example/forum/")) {
			// Exact string comparison, so a URL differing only by a trailing slash or scheme sends
			// no event.
			getSuperActivity().trackEvent(C.GA_FORUM, "", "");
		} else if(url.equals("https://partner-news.example/")){
			getSuperActivity().trackEvent(C.GA_ISOFT, "", "");
		}
		
		
		//Set de la page
		WebView layoutWebViewFull = (WebView) findViewById(R.id.layoutWebViewFull);
		
		//Reglages de la webview
		layoutWebViewFull.getSettings().setJavaScriptEnabled(true);
		layoutWebViewFull.getSettings().setBuiltInZoomControls(true);
		layoutWebViewFull.getSettings().setSupportZoom(true);
		// Wide viewport plus overview mode lays the page out at its own declared width and then
		// zooms out to fit the screen.
		layoutWebViewFull.getSettings().setUseWideViewPort(true);
	    layoutWebViewFull.getSettings().setLoadWithOverviewMode(true);
	    layoutWebViewFull.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    
		
		layoutWebViewFull.setWebViewClient(new WebViewClient(){
			
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url){
		    view.loadUrl(url);
		    return false;
		 }
		
		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// Client callbacks can arrive after the fragment is detached; the isAdded check skips
			// the activity call in that case.
			if (isAdded()) {
				getSuperActivity().setLoading(true);
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v("WEBVIEW", "PAGE LOADED");
			if (isAdded()) {
				getSuperActivity().setLoading(false);
			}
			super.onPageFinished(view, url);
		}
		});
	    
		layoutWebViewFull.loadUrl(url);
		layoutWebViewFull.setTag(url);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("WebViewFragment", "onSaveInstanceState() URL : " + url);
		outState.putString("url", url);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// findItem returns null for an absent item and setVisible then throws; each lookup has its
		// own try so one missing item does not stop hiding the rest.
		try {
			menu.findItem(ListArticleFragment.ID_REFRESH).setVisible(false);
		} catch (Exception e) {
		}
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_COMMENT).setVisible(false);
		} catch (Exception e) {
		}
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_FAVORIS).setVisible(false);
		} catch (Exception e) {
		}
		try {
			menu.findItem(SlidingDetailArticleFragment.ID_SHARE).setVisible(false);
		} catch (Exception e) {
		}
		try {
			menu.findItem(ListCommentFragment.ID_COMMENT).setVisible(false);
		} catch (Exception e) {
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//Splashscreen
		getSuperActivity().hideSplashScreen();
		//Menu non slidable
		getSuperActivity().setMenuNonSlidable();
		
		//Parametres courants de l'api
		getSuperActivity().setCurrentApi(C.API_WEBVIEW);
		// The URL is the parameter paired with the web view API constant.
		getSuperActivity().setCurrentApiParameter(url);
	}
	
	@Override
	public void onStop() {
		// Clears the indicator in case a page was still loading, and undoes the non-slidable menu
		// set in onStart.
		getSuperActivity().setLoading(false);
		getSuperActivity().setMenuSlidable();
		super.onStop();
	}
	
}
