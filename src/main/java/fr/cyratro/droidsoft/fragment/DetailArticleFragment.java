/*
 * Shows one article: a title header with categories, date, author and comment count, above a
 * WebView that renders the article HTML. The body is built only after the header has been laid
 * out, so a spacer div of the header's height can push the content below it. Each embedded YouTube
 * iframe is swapped for a preview image whose click reaches a per-video JavaScript object that
 * opens the video outside the WebView. The article survives recreation as JSON in the saved state,
 * and the WebView is paused and resumed alongside the fragment's lifecycle.
 */
package fr.cyratro.droidsoft.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.custom.ArticleWebView;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.Category;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.util.AndroidUtil;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.Fonts;
import fr.cyratro.droidsoft.util.VersionUtil;
import fr.cyratro.droidsoft.util.YouTubeUtil;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;

public class DetailArticleFragment extends KeyUpFragment {
	
	private Article article;
	private ArticleWebView webView;
	
	private String html;
	private TextView lblCategories;
	private TextView lblTitle;
	private ListArticleFragment parentFragment;
	private TextView lblSignalFaute;
	private TextView lblInfos;
	
	/**
	 * The position argument is not stored. The parent list is kept only through this factory, so a
	 * fragment rebuilt by the system has a null parentFragment.
	 */
	public static DetailArticleFragment newInstance(Article article, String position, ListArticleFragment parentFragment) {
		DetailArticleFragment f = new DetailArticleFragment();
		f.setArticle(article);
		f.parentFragment = parentFragment;
		
		return f;
	}
	
	 @Override
     public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         // Only the article is saved, as Gson JSON under "article"; onActivityCreated reads it
         // back from the same key.
         outState.putString("article", new Gson().toJson(article));
     }
	
	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so root layout params in the XML are not
		// applied against the container.
		return inflater.inflate(R.layout.fragment_detail_article, null);
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A rebuilt fragment gets its article back here, before anything below reads it.
		if (savedInstanceState != null) {
			setArticle(new Gson().fromJson(savedInstanceState.getString("article"), Article.class));
		}
		
		// Any exception, such as a null article, is only logged under this tag, and setup
		// continues.
		try {
			getSuperActivity().trackEvent(C.GA_DETAIL_ARTICLE, "article", article.getUrl());
		} catch (Exception e) {
			Log.e("DetailArticleFragment", "NullPointerException");
		}
		
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblSignalFaute = (TextView)findViewById(R.id.lblSignalFaute);
		lblCategories = (TextView)findViewById(R.id.lblCategories);
		lblInfos = (TextView)findViewById(R.id.lblInfos);
		webView = (ArticleWebView)findViewById(R.id.webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setSupportZoom(false);
		
		// HTML5 Storage
		webView.getSettings().setDomStorageEnabled(true);
		// Cookies are enabled process-wide through the shared CookieManager, not just for this
		// WebView.
		CookieManager.getInstance().setAcceptCookie(true);
		
		
		Fonts.setRegularFont(getSuperActivity(), lblSignalFaute);
		lblSignalFaute.setText(Html.fromHtml("<p><u><small>"+getResources().getString(R.string.signalerfaute)+"</small></u></p>"));
		
		lblSignalFaute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto","contact@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Signaler une faute");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Article signalé : "+article.getUrl());
				startActivity(Intent.createChooser(emailIntent, "Signaler une faute"));
			}
		});
		
		// If any step here throws, for example when the author is missing, the labels not yet
		// filled stay as inflated and the rest of setup still runs.
		try {
			((TextView)findViewById(R.id.lblNbComment)).setText(String.valueOf(article.getComment_count()));
			((ImageView)findViewById(R.id.imgNbComment)).setColorFilter(getResources().getColor(R.color.color_bg_action_bar), PorterDuff.Mode.SRC_IN);
			lblTitle.setText(Html.fromHtml(article.getTitle()).toString());
			findViewById(R.id.btComment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showComment();
				}
			});
	
			
			// The WebView is registered for the context menu only when the article fields above
			// were read without error.
			registerForContextMenu(webView);
			
			Fonts.setBoldFont(getSuperActivity(), lblTitle);
			Fonts.setRegularFont(getSuperActivity(), lblCategories);
			Fonts.setRegularFont(getSuperActivity(), lblInfos);
			
			lblCategories.setText(getCategory());
			lblInfos.setText(C.format.format(DateUtil.manualParseDateToCal(article.getDate()).getTime()) + " " + getString(R.string.par) + " " + article.getAuthor().getName());
		} catch (Exception e) {
			Log.e("DetailArticleFragment", "NullPointerException");
		}
		
		final View titleView = findViewById(R.id.detailArticleTitle);

		// The header height is known only after layout, so the HTML is built in this one-shot
		// listener, which removes itself after its first call.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            float height = titleView.getHeight();
	            
	            float margin = AndroidUtil.convertDpToPixels(17f, getSuperActivity());
	        	// The header height plus the margin is divided by the device density to get CSS
	        	// pixels. For example, a 300px header with a 34px margin on a density-2 device
	        	// gives a 167px spacer.
	        	height = (height + margin)/VersionUtil.getDeviceDensity(getSuperActivity());
	        	String heightFix = "<div style='height: "+height+"px;'></div>";
	        	
	        	// The spacer, the article content and the trailing script block are stored in
	        	// html, which loadHTML then processes and loads.
	        	html = heightFix+article.getContent()+"<script type='text/javascript'>window._taboola = window._taboola || [];_taboola.push({article:'auto'});!function (e, f, u) {    e.async = 1;    e.src = u;    f.parentNode.insertBefore(e, f);}(document.createElement('script'),  document.getElementsByTagName('script')[0],   'https://cdn.taboola.com/libtrc/PUBLISHER_ID/loader.js');</script><br /><div id='taboola-below-article-thumbnails'></div><script type='text/javascript'> window._taboola = window._taboola || [];_taboola.push({ mode: 'thumbnails-b',container: 'taboola-below-article-thumbnails',placement: 'Below Article Thumbnails',target_type: 'mix'});</script><script type='text/javascript'> window._taboola = window._taboola || []; _taboola.push({flush: true});</script>"; 
	        	
	        	loadHTML();
	            
	            titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	    };
	    
	    titleView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		
		webView.setWebViewClient(new WebViewClient() {
			// Every navigation is handed to an external ACTION_VIEW activity, and returning true
			// stops the WebView from loading it. If starting that activity throws, false lets the
			// WebView load the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getSuperActivity().startActivity(browserIntent);
				} catch (Exception e) {
					Log.e("DetailArticleFragment", "URLException");
					return false;
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The splash screen and the report link stay as they are until the first page load
				// completes.
				getSuperActivity().hideSplashScreen();
				lblSignalFaute.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers for all WebViews in the process, not only this one.
		// onResume undoes this.
		webView.pauseTimers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		webView.onResume();
	}
	
	@Override
	public void onStop() {
		// WebView.onPause is looked up by name and invoked at run time, so any lookup or
		// invocation failure is only printed and super.onStop still runs.
		try {
		    Class.forName("android.webkit.WebView")
		         .getMethod("onPause", (Class[]) null)
		         .invoke(webView, (Object[]) null);

		} catch(ClassNotFoundException cnfe) {
		    cnfe.printStackTrace();
		} catch(NoSuchMethodException nsme) {
		    nsme.printStackTrace();
		} catch(InvocationTargetException ite) {
		    ite.printStackTrace();
		} catch (IllegalAccessException iae) {
		    iae.printStackTrace();
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		}
		super.onStop();
	}
	
	public void showComment() {
		getSuperActivity().showComments(article, parentFragment);
	}
	
	/**
	 * The method works on a local copy, so this.html keeps its original content. Each pass finds
	 * the first YouTube URL left in the text, registers a JavaScript object for it and replaces
	 * its iframe with a preview image whose click runs name.startYouTube(). The loop ends only
	 * when findYouTubeUrlVideo returns null, so each replacement must remove the URL it found.
	 */
	private String addYouTubeHack() {
		int number = 4;
		String html = this.html;
		
		while (true) {
			// The name length starts at 5 and grows by one for each video (5, 6, 7 and so on), so
			// no two objects on the page share a name.
			number++;
			String itemURL = YouTubeUtil.findYouTubeUrlVideo(html);
			if (itemURL != null) {
				String randomString = generateRandomString(number);
				webView.addJavascriptInterface(new OnYouTubeClicked(itemURL, getSuperActivity()), randomString);
				html = YouTubeUtil.replaceYouTubeIframeWithImg(html, YouTubeUtil.getPreviewImage(itemURL), randomString+".startYouTube();");
			} else {
				break;
			}
		}
		return html;
	}

	private void loadHTML() {
		// The font prefix goes before the processed body and C.HTML_AFTER after it. The fixed
		// local base URL resolves relative references, and the article URL is used as the history
		// URL.
		webView.loadDataWithBaseURL("http://localhost/", Fonts.getFontFromSharedPreferences(getSuperActivity())+addYouTubeHack()+C.HTML_AFTER, "text/html", "UTF-8", article.getUrl());
	}
	
	private String getCategory() {
		String category = "";
		boolean flag = true;
		// The flag suppresses the separator before the first title. For example, "News" and "Apps"
		// give "News, Apps", and an empty list gives "".
		for (Category c:article.getCategories()) {
			if (flag) {
				flag = false;
			} else {
				category += ", ";
			}
			category += Html.fromHtml(c.getTitle()).toString();
		}
		return category;
	}
	
	public static class OnYouTubeClicked {
		private Context mContext;
		private String youTubeUrl;
		
	    public OnYouTubeClicked(String youTubeUrl, Context c){
	        this.youTubeUrl = youTubeUrl;
	        this.mContext = c;
	    }

		@JavascriptInterface
		public void startYouTube() {
			// The stored context, here the host activity, opens the video URL with ACTION_VIEW.
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youTubeUrl)));
		}
	}
	
	private String generateRandomString(int length) {
		// Each of the length characters is drawn independently by SecureRandom from these 52 ASCII
		// letters.
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String pass = "";
		SecureRandom random = new SecureRandom();
		for (int x = 0; x < length; x++) {
			int i = random.nextInt(chars.length());
			pass += chars.charAt(i);
		}
		return pass;
	}
	
}
