/*
 * Shows a pull-to-refresh list of articles for one mode (home, search, favorites, selection or
 * category), chosen by api and apiParameter. AsyncLoadArticle fetches a page either from the web
 * service or, for favorites and when offline outside search, from the local cache. It works on a
 * copy of lArticle, and onPostExecute hands that copy back to the fragment. compileData then turns
 * lArticle into row maps in lDatas, which ListArticleAdapter renders as an optional carousel row,
 * article rows and an optional trailing loader row. loadArticleTask lets only one load run at a
 * time, and the list and paging state survive recreation as JSON strings in the saved Bundle.
 */
package fr.cyratro.droidsoft.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.http.HTTPUtil;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.Category;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.Page;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.Fonts;
import fr.cyratro.droidsoft.util.SelectionUtil;
import fr.cyratro.droidsoft.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fragment permettant d'afficher une liste d'article
 * 
 */
public class ListArticleFragment extends KeyUpFragment {

	/* CONSTANTES DES ITEMS DU SIMPLEADAPTER */
	private static final String ITEM_INFO = "information";
	/**
	 * Keys under which compileData stores each article's display strings in a row map of lDatas;
	 * getView reads them back by the same keys.
	 */
	private static final String ITEM_CATEGORY = "categories";
	private static final String ITEM_TITLE = "title";
	private static final String ITEM_IMG_URL = "imgUrl";
	private static final String ITEM_EXCERPT = "excerpt";
	private static final String ITEM_NB_COMMENT = "nbComment";

	/**
	 * Rows backing the adapter, rebuilt by compileData: on home an empty map first for the
	 * carousel, then one map per article, then one empty map for the loader row while currentPage
	 * < nbPage.
	 */
	private ArrayList<HashMap<String, String>> lDatas = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView listView;
	private LinearLayout layoutLoading;
	/**
	 * Articles currently shown. A finished task replaces the whole list with its own copy, so code
	 * holding the old reference keeps the old list.
	 */
	private ArrayList<Article> lArticle = new ArrayList<Article>();
	private ListArticleAdapter adapter;
	/**
	 * Non-null while a load runs. refresh and loadNewArticle only start a task when it is null, so
	 * at most one task runs; onPostExecute and onStop set it back to null.
	 */
	private AsyncLoadArticle loadArticleTask = null;
	private LinearLayout layoutNoContent, layoutNoConnection, layoutNoFavorites;
	private TextView lblNoContent, lblNoConnectionTitle, lblNoConnectionSubTitle, lblNoFavorisTitle;
	/**
	 * Total page count, taken from the server's Page or computed from the cache count; more pages
	 * can be loaded while currentPage < nbPage.
	 */
	private int nbPage;
	private int currentPage;
	private AQuery aq;
	private String api;
	private String apiParameter;
	/**
	 * Optional observer. When it is set, onPreExecute notifies it instead of showing the loading
	 * layout or the activity's loading indicator.
	 */
	private OnNewArticleLoaded listener;
	private boolean doNotOpenFirstArticle;
	/**
	 * Detail position to reopen on the next onStart; -1 means none, and onStart resets it to -1
	 * after use.
	 */
	private int slidingDetailArticlePosition = -1;

	/** ID pour le menu "Refresh" */
	public static final int ID_REFRESH = 1;

	/**
	 * Creates an instance with an empty article list, so onActivityCreated starts by loading the
	 * first page.
	 */
	public static ListArticleFragment newInstance(String api, String apiParameter, String title, boolean doNotOpenFirstArticle) {
		ListArticleFragment f = new ListArticleFragment();
		f.title = title;
		f.doNotOpenFirstArticle = doNotOpenFirstArticle;
		f.setApi(api, apiParameter);
		return f;
	}

	/**
	 * Creates an instance that already holds loaded articles and paging state; a
	 * slidingDetailArticlePosition of 0 or more makes onStart reopen that detail once.
	 */
	public static ListArticleFragment newInstance(String api, String apiParameter, String title, boolean doNotOpenFirstArticle, ArrayList<Article> lArticle,
			int nbPage, int currentPage, int slidingDetailArticlePosition) {
		ListArticleFragment f = new ListArticleFragment();
		f.title = title;
		f.doNotOpenFirstArticle = doNotOpenFirstArticle;
		f.lArticle = lArticle;
		f.nbPage = nbPage;
		f.currentPage = currentPage;
		f.slidingDetailArticlePosition = slidingDetailArticlePosition;
		f.setApi(api, apiParameter);
		return f;
	}

	public void setApi(String api, String apiParameter) {
		this.api = api;
		this.apiParameter = apiParameter;
	}

	public String getApi() {
		return api;
	}

	public String getApiParameter() {
		return apiParameter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; the view lookups and listeners are set up in
		// onActivityCreated.
		return inflater.inflate(R.layout.fragment_list_article, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		forceToShowAdView();

		setHasOptionsMenu(true);

		// Saved state overrides the newInstance arguments. Articles come back from the "jsonList"
		// strings written by onSaveInstanceState, so the keys in both methods must match.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			doNotOpenFirstArticle = savedInstanceState.getBoolean("doNotOpenFirstArticle");
			nbPage = savedInstanceState.getInt("nbPage");
			currentPage = savedInstanceState.getInt("currentPage");
			slidingDetailArticlePosition = savedInstanceState.getInt("slidingDetailArticlePosition");
			setApi(savedInstanceState.getString("api"), savedInstanceState.getString("apiParameter"));

			Gson gson = new Gson();
			lArticle = new ArrayList<Article>();
			for (String json : savedInstanceState.getStringArrayList("jsonList")) {
				lArticle.add(gson.fromJson(json, Article.class));
			}
		}

		// The analytics label is the search query for search, "accueil" for home and the title in
		// every other mode.
		if (api.equals(C.API_RECHERCHE)) {
			getSuperActivity().trackEvent(C.GA_LISTE_ARTICLE, "nom", apiParameter);
		} else if (api.equals(C.API_ACCUEIL)) {
			getSuperActivity().trackEvent(C.GA_LISTE_ARTICLE, "nom", "accueil");
		} else {
			getSuperActivity().trackEvent(C.GA_LISTE_ARTICLE, "nom", title);
		}

		aq = new AQuery(getSuperActivity());

		// The from/to arrays are empty, so SimpleAdapter binds nothing itself; getView fills every
		// row from lDatas.
		adapter = new ListArticleAdapter(getSuperActivity(), lDatas, R.layout.line_article, new String[] {}, new int[] {});
		layoutLoading = (LinearLayout) findViewById(R.id.layoutChargement);
		listView = (PullToRefreshListView) findViewById(R.id.listArticle);
		layoutNoContent = (LinearLayout) findViewById(R.id.layout_no_content);
		layoutNoConnection = (LinearLayout) findViewById(R.id.layout_no_connections);
		layoutNoFavorites = (LinearLayout) findViewById(R.id.layout_no_favoris);
		lblNoContent = (TextView) findViewById(R.id.lblNoContentTitle);
		lblNoConnectionTitle = (TextView) findViewById(R.id.lblNoConnectionTitle);
		lblNoConnectionSubTitle = (TextView) findViewById(R.id.lblNoConnectionSubTitle);
		lblNoFavorisTitle = (TextView) findViewById(R.id.lblNoFavorisTitle);
		TextView lblLoading = (TextView) findViewById(R.id.lblVeuillezPatienter);

		// All three empty-state layouts start hidden; compileData shows one of them only when the
		// list is empty.
		layoutNoConnection.setVisibility(View.GONE);
		layoutNoContent.setVisibility(View.GONE);
		layoutNoFavorites.setVisibility(View.GONE);

		Fonts.setBoldFont(getSuperActivity(), lblNoConnectionTitle);
		Fonts.setRegularFont(getSuperActivity(), lblNoConnectionSubTitle);
		Fonts.setBoldFont(getSuperActivity(), lblNoContent);
		Fonts.setBoldFont(getSuperActivity(), lblNoFavorisTitle);
		Fonts.setBoldFont(getSuperActivity(), lblLoading);

		listView.setAdapter(adapter);

		// On définit que si on clique sur un élément, on lance le détail
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The position is first shifted down by one. Row 0 is then the carousel and opens
				// its shown child plus one. Any other row r opens r + NB_ARTICLE_IN_SELECTION, so
				// row 2 (the second article) opens NB_ARTICLE_IN_SELECTION + 2, after the
				// carousel's own articles.
				if (api.equals(C.API_ACCUEIL)) {
					position--;
					if (position == 0) {
						position = ((ViewFlipper) view).getDisplayedChild() + 1;
					} else {
						position = position + C.NB_ARTICLE_IN_SELECTION;
					}
					getSuperActivity().showDetailArticle(position, ListArticleFragment.this);
				} else {
					// In other modes only positions 1 to lArticle.size() open a detail, so
					// position 0 and the trailing loader row are ignored.
					if (position < (lArticle.size() + 1) && position > 0) {
						getSuperActivity().showDetailArticle(position, ListArticleFragment.this);
					}
				}
			}
		});

		// Lors du scroll, on détermine que si l'on est à la fin,
		// on met à jour la liste avec le chargement d'articles
		// supplémentaire
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last visible item reaches the end: first 5 with 6 visible and a
				// total of 11 gives 11 >= 11.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				// totalItemCount > 0 prevents a load from an empty list, currentPage < nbPage
				// stops after the last page, and the null check prevents a second load while one
				// runs.
				if (loadArticleTask == null && (totalItemCount > 0) && (currentPage < nbPage) && loadMore) {
					loadNewArticle();
				}
			}
		});

		// Lors du pull to refresh, on lance le rafraîchissement
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});

		// An empty list with a known api starts a first load; otherwise the restored or passed-in
		// articles are rendered directly.
		if (api != null && lArticle.size() == 0) {
			loadNewArticle();
		} else {
			compileData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putBoolean("doNotOpenFirstArticle", doNotOpenFirstArticle);
		outState.putInt("nbPage", nbPage);
		outState.putInt("currentPage", currentPage);
		outState.putInt("slidingDetailArticlePosition", slidingDetailArticlePosition);
		outState.putString("api", api);
		outState.putString("apiParameter", apiParameter);

		// Each article is stored as its own Gson string, because the Bundle holds a list of
		// strings; onActivityCreated parses them back one by one.
		Gson gson = new Gson();
		ArrayList<String> listArticle = new ArrayList<String>();
		for (Article article : lArticle) {
			listArticle.add(gson.toJson(article));
		}

		outState.putStringArrayList("jsonList", listArticle);
	}

	@Override
	public void onStart() {
		// The splash screen is hidden right away when articles are already present, without
		// waiting for a load.
		if (lArticle.size() > 0) {
			getSuperActivity().hideSplashScreen();
		}

		adapter.notifyDataSetChanged();

		// ON déclenche toujours le chargement si c'est les favories
		if (api.equals(C.API_FAVORIS) || lArticle.size() == 0) {
			// An empty list also triggers a load here, whatever the mode.
			refresh();
		}

		getSuperActivity().setCustomTitle(title);
		getSuperActivity().setCurrentApi(api);
		getSuperActivity().setCurrentApiParameter(apiParameter);
		getSuperActivity().clearDetailArticleFragment();
		getSuperActivity().setMenuSlidable();
		getSuperActivity().getSupportActionBar().setHomeButtonEnabled(true);
		getSuperActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSuperActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);

		// A pending detail position wins over opening the first article, and it is cleared so a
		// later onStart does not reopen it.
		if (slidingDetailArticlePosition >= 0) {
			getSuperActivity().showDetailArticle(slidingDetailArticlePosition, this);
			slidingDetailArticlePosition = -1;
		} else {
			// On a landscape tablet, a list of 1 to 10 articles opens its first article unless
			// doNotOpenFirstArticle is set.
			if (VersionUtil.isTablet(getSuperActivity()) && VersionUtil.isLandScape(getSuperActivity()) && lArticle.size() > 0 && lArticle.size() <= 10
					&& !doNotOpenFirstArticle) {
				getSuperActivity().showDetailArticle(1, this);
			}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// The running task is cancelled and forgotten, so the next refresh or scroll after a
		// restart can start a new one.
		if (loadArticleTask != null) {
			loadArticleTask.cancel(true);
			loadArticleTask = null;
		}
		super.onStop();
	}

	public void forceToShowAdView() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// On a landscape phone the items of other fragments are hidden. findItem returns null for
		// an absent item, so each call sits in its own try and one missing item does not stop the
		// others.
		if (VersionUtil.isTablet(getSuperActivity()) == false && VersionUtil.isLandScape(getSuperActivity())) {
			try {
				menu.findItem(ID_REFRESH).setVisible(false);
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
		}

		// After clearing, the menu holds only the refresh action, in group 1 with order 99, always
		// shown as an action.
		menu.clear();
		menu.add(1, ID_REFRESH, 99, getString(R.string.action_liste_articles_rafraichir)).setIcon(R.drawable.ic_rafraichir)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case ID_REFRESH:
			refresh();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Permet de rafraichir la liste d'article
	 */
	public void refresh() {
		// When a load is already running, the refresh request itself is dropped, but the carousel
		// selection is still reloaded.
		if (loadArticleTask == null) {
			loadArticleTask = new AsyncLoadArticle(true);
			loadArticleTask.execute();
		}
		refreshSelection();
	}

	/**
	 * Permet de charger de nouveaux articles
	 */
	public void loadNewArticle() {
		// Loads the next page. It does nothing while another task runs, and the page number comes
		// from currentPage when the task is created.
		if (loadArticleTask == null) {
			loadArticleTask = new AsyncLoadArticle(false);
			loadArticleTask.execute();
		}
	}

	/**
	 * Reloads the carousel articles, then sets the adapter flag so the next getView for row 0
	 * rebuilds the ViewFlipper.
	 */
	private void refreshSelection() {
		SelectionUtil.updateSelection(getSuperActivity(), new SelectionUtil.OnSelectionLoaded() {
			@Override
			public void onSelectionLoaded(ArrayList<Article> selection) {
				adapter.notifyDataSetChanged = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setListener(OnNewArticleLoaded listener) {
		this.listener = listener;
	}

	/**
	 * Permet de parser le contenu d'articles
	 * 
	 * @param response
	 * @param lArticle la liste où fusionner les articles
	 */
	private void parseArticles(String response, ArrayList<Article> lArticle) {
		// Parses the response into a Page, updates nbPage, merges the posts into the given list
		// and sorts it.
		Gson gson = new Gson();
		Page page = gson.fromJson(response, Page.class);
		nbPage = page.getPages();

		// Each incoming article first removes every entry with the same id and is then appended,
		// so a post that is already present is replaced and not duplicated.
		for (Article article : page.getPosts()) {
			Iterator<Article> iter = lArticle.iterator();
			while (iter.hasNext()) {
				Article a = iter.next();
				if (a.getId() == article.getId()) {
					iter.remove();
				}
			}
			lArticle.add(article);
		}

		// Trie en fonction de la date de création
		Collections.sort(lArticle, new Comparator<Article>() {
			@Override
			public int compare(Article lhs, Article rhs) {
				// rhs is compared against lhs, so the order is descending: an article dated the
				// 2nd comes before one dated the 1st.
				return DateUtil.manualParseDateToCal(rhs.getDate()).compareTo(DateUtil.manualParseDateToCal(lhs.getDate()));
			}
		});
	}

	/**
	 * Permet de générer la ListView d'article
	 */
	private void compileData() {
		// Passes the current list and paging state to the activity before rebuilding the rows.
		getSuperActivity().setArticles(lArticle, nbPage, currentPage);
		// Emptied in both branches, so a list that has become empty shows no earlier rows.
		lDatas.clear();

		if (lArticle.size() > 0) {
			layoutNoContent.setVisibility(View.GONE);
			layoutNoConnection.setVisibility(View.GONE);

			// Si nous sommes à l'accueil, nous créons un Selection
			if (api.equals(C.API_ACCUEIL)) {
				// An empty map at index 0 reserves the carousel row, which getView recognizes on
				// home by its position.
				HashMap<String, String> data = new HashMap<String, String>();
				lDatas.add(data);
			}

			for (Article article : lArticle) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(ITEM_TITLE, Html.fromHtml(article.getTitle()).toString());

				// Category titles are joined with ", ": categories "A" and "B" give "A, B", and
				// none give "".
				boolean first = true;
				String categories = "";
				for (Category c : article.getCategories()) {
					if (first) {
						first = false;
					} else {
						categories += ", ";
					}
					categories += Html.fromHtml(c.getTitle()).toString();
				}
				data.put(ITEM_CATEGORY, categories);
				String imgUrl = "";

				// The image is the thumbnail if there is one, else the first attachment's large
				// image when its width is above 0, else "" so that getView shows the default icon.
				if (article.getThumbnail() != null) {
					imgUrl = article.getThumbnail().toString();
				} else if (article.getAttachments().length > 0
						&& article.getAttachments()[0].getImages().getLarge().getWidth() > 0) {
					imgUrl = article.getAttachments()[0].getImages().getLarge().getUrl();
				}

				data.put(ITEM_IMG_URL, imgUrl);
				// The date string is parsed to a Calendar and formatted with the shared C.format.
				data.put(ITEM_INFO, C.format.format(DateUtil.manualParseDateToCal(article.getDate()).getTime()));
				data.put(ITEM_EXCERPT, Html.fromHtml(article.getExcerpt()).toString());
				data.put(ITEM_NB_COMMENT, String.valueOf(article.getComment_count()));
				lDatas.add(data);
			}

			// An empty trailing map makes room for the loader row, which getView draws at the last
			// position.
			if (currentPage < nbPage) {
				HashMap<String, String> data = new HashMap<String, String>();
				lDatas.add(data);
			}
		} else {
			// An empty list shows one message: search shows the query in «» quotes, favorites its
			// own layout, and every other mode the no-connection layout.
			if (api.equals(C.API_RECHERCHE)) {
				layoutNoContent.setVisibility(View.VISIBLE);
				lblNoContent.setText(getString(R.string.error_any_article) + " «" + apiParameter + "»");
			} else if (api.equals(C.API_FAVORIS)) {
				layoutNoFavorites.setVisibility(View.VISIBLE);
			} else {
				layoutNoConnection.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Permet d'enregistrer dans le cache des articles
	 */
	private void saveArticle() {
		// The categories cache is cleared once, before the articles are saved: their saves run on
		// other threads, so a clear between them would delete the rows already written.
		if (api.equals(C.API_LA_SELECTION) || api.equals(C.API_CATEGORIES)) {
			getSuperActivity().getArticleAdapter().clearCategoriesCache(getSuperActivity());
		}
		// Each article is cached under a key chosen by mode: "" for favorites, api for home, the
		// selection menu string for selection and apiParameter for categories. The offline branch
		// of doInBackground reads back with the same keys. Search results are not saved.
		for (Article article : lArticle) {
			if (api.equals(C.API_FAVORIS)) {
				getSuperActivity().getArticleAdapter().saveArticle(article, false, "", null);
			} else if (api.equals(C.API_ACCUEIL)) {
				getSuperActivity().getArticleAdapter().saveArticle(article, false, api, null);
			} else if (api.equals(C.API_LA_SELECTION)) {
				getSuperActivity().getArticleAdapter().saveArticle(article, false, getString(R.string.menu_la_selection), null);
			} else if (api.equals(C.API_CATEGORIES)) {
				getSuperActivity().getArticleAdapter().saveArticle(article, false, apiParameter, null);
			}
		}
	}

	/**
	 * Tache asynchrone permettant de charger et d'afficher de nouveaux
	 * articles.
	 * 
	 */
	private class AsyncLoadArticle extends AsyncTask<Void, Void, Void> {
		/**
		 * HTTP completion callback. It shadows the fragment's listener field, hence the explicit
		 * ListArticleFragment.this.listener elsewhere in this task.
		 */
		private HTTPRequest.OnFinish listener;
		private boolean refresh;
		/**
		 * Page this task loads, copied from currentPage when the task is built; doInBackground
		 * increments it for a load-more.
		 */
		private int currentPageHack;
		// The task loads into this copy, which onPostExecute hands to the fragment on the UI thread
		// that reads the list.
		private ArrayList<Article> lArticle = new ArrayList<Article>(ListArticleFragment.this.lArticle);

		/**
		 * Constructeur
		 * 
		 * @param refresh
		 *            Permet de spécifier où nous sommes en train de refresh la
		 *            liste
		 *            ou de charger de nouveaux articles
		 */
		public AsyncLoadArticle(boolean refresh) {
			this.listener = null;
			this.refresh = refresh;
			currentPageHack = currentPage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// With no observer, the full-screen loading layout appears only when the list is
			// empty, and the activity's loading indicator shows otherwise; with an observer, only
			// onRequestLaunched is called.
			if (ListArticleFragment.this.listener == null) {
				if (lArticle.size() == 0) {
					layoutLoading.setVisibility(View.VISIBLE);
				}

				if (layoutLoading.getVisibility() != View.VISIBLE && ListArticleFragment.this.listener == null) {
					getSuperActivity().setLoading(true);
				}
			} else {
				ListArticleFragment.this.listener.onRequestLaunched();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loading more reads the next page, while a refresh rereads page 1. currentPage advances
			// in onPostExecute.
			if (!refresh) {
				currentPageHack++;
			}

			// The cache is read for favorites, and in any mode but search when the network is
			// unavailable; search always goes to the network.
			if (api.equals(C.API_FAVORIS) || ((!HTTPUtil.isNetworkAvailable(getSuperActivity())) && !api.equals(C.API_RECHERCHE))) {
				if (api.equals(C.API_FAVORIS)) {
					// The page count is the cached count divided by the page size and rounded up:
					// 23 favorites at 10 per page give ceil(2.3) = 3. The double cast avoids
					// integer division, which would give 2.
					nbPage = (int) Math.ceil(getSuperActivity().getArticleAdapter().getFavoriteCount() / (double) C.NB_ARTICLE_BY_PAGE);
				} else if (api.equals(C.API_ACCUEIL)) {
					nbPage = (int) Math.ceil(getSuperActivity().getArticleAdapter().getCacheCount(api) / (double) C.NB_ARTICLE_BY_PAGE);
				} else if (api.equals(C.API_LA_SELECTION)) {
					nbPage = (int) Math.ceil(getSuperActivity().getArticleAdapter().getCacheCount(getString(R.string.menu_la_selection)) / (double) C.NB_ARTICLE_BY_PAGE);
				} else {
					nbPage = (int) Math.ceil(getSuperActivity().getArticleAdapter().getCacheCount(apiParameter) / (double) C.NB_ARTICLE_BY_PAGE);
				}

				// On refresh, a cached list is emptied before reloading page 1, so a removed favorite
				// leaves the list.
				if (refresh) {
					// A refresh restarts at page 1 on an empty copy.
					currentPageHack = 1;
					lArticle.clear();
					if (api.equals(C.API_FAVORIS)) {
						// doInBackground runs off the UI thread, so the favorites loading
						// indicator is hidden through runOnUiThread.
						getSuperActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getSuperActivity().setLoading(false);
							}
						});

					}
				}

				if (api.equals(C.API_FAVORIS)) {
					// Favorites are merged by id, as in parseArticles but without sorting, and the
					// activity is then told both page values are nbPage.
					Article[] articles = getSuperActivity().getArticleAdapter().getFavorisWithPage(currentPageHack);
					for (Article article : articles) {
						Iterator<Article> iter = lArticle.iterator();
						while (iter.hasNext()) {
							Article a = iter.next();
							if (a.getId() == article.getId()) {
								iter.remove();
							}
						}

						lArticle.add(article);
					}

					getSuperActivity().setArticles(lArticle, nbPage, nbPage);
				} else if (api.equals(C.API_ACCUEIL)) {
					// Cached pages for the other modes are appended as they are, with no id check.
					Article[] articles = getSuperActivity().getArticleAdapter().getCache(api, currentPageHack);
					for (Article article : articles) {
						lArticle.add(article);
					}
				} else if (api.equals(C.API_LA_SELECTION)) {
					Article[] articles = getSuperActivity().getArticleAdapter().getCache(getString(R.string.menu_la_selection), currentPageHack);
					for (Article article : articles) {
						lArticle.add(article);
					}
				} else {
					Article[] articles = getSuperActivity().getArticleAdapter().getCache(apiParameter, currentPageHack);
					for (Article article : articles) {
						lArticle.add(article);
					}
				}
			} else {
				// Builds the request: json = api and count = page size, plus id for categories,
				// tag_slug for selection or search for search.
				HTTPRequest request = new HTTPRequest("https://news-site.example/", 1, getSuperActivity());
				request.addGetParameter("json", api);
				// The page size must match the 10 rows per page of ArticleAdapter's cache queries.
				request.addGetParameter("count", String.valueOf(C.NB_ARTICLE_BY_PAGE));

				if (api.equals(C.API_CATEGORIES)) {
					request.addGetParameter("id", apiParameter);
				}

				if (api.equals(C.API_LA_SELECTION)) {
					request.addGetParameter("tag_slug", apiParameter);
				}

				if (api.equals(C.API_RECHERCHE)) {
					request.addGetParameter("search", apiParameter);
				}

				// A load-more asks for the page already incremented above, while a refresh always
				// asks for page 1.
				if (!refresh)
					request.addGetParameter("page", String.valueOf(currentPageHack));
				else
					request.addGetParameter("page", "1");

				// On success the response is merged into the task's copy. On failure it is only
				// logged, so the list stays as it was.
				listener = new HTTPRequest.OnFinish() {

					@Override
					public void onSuccess(String response, HTTPRequest request) {
						parseArticles(response, lArticle);
					}

					@Override
					public void onFailed(HTTPRequest request) {
						Log.e("HTTP", "ERROR");
						Log.d("HTTP", "URL was " + request.getUrl());
					}
				};

				request.setOnFinish(listener);

				// An exception from execute reaches the observer, if one is set, and the task then
				// finishes normally with the unchanged list.
				try {
					request.execute();
				} catch (Exception e) {
					Log.e("HTTP", "ERROR");
					e.printStackTrace();

					if (ListArticleFragment.this.listener != null) {
						ListArticleFragment.this.listener.onErrorWhileLoadingArticle();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The task's copy becomes the fragment's list. Only a load-more advances currentPage,
			// and a refresh leaves it unchanged.
			ListArticleFragment.this.lArticle = lArticle;
			if (!refresh) {
				currentPage++;
			}

			// The articles are saved before the rows are rebuilt, so the cache holds what the list
			// is about to show.
			saveArticle();

			// The observer gets the new list, and the task slot is freed right away.
			if (ListArticleFragment.this.listener != null) {
				ListArticleFragment.this.listener.onNewArticleLoaded(lArticle);
				loadArticleTask = null;
			}

			// The rows are rebuilt, the full-screen loader is hidden and the list adapter is
			// notified.
			compileData();
			layoutLoading.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();

			// The activity's ViewPager adapter is also notified when there is one; any failure
			// there, such as a missing pager, is ignored.
			try {
				((ViewPager) getSuperActivity().findViewById(R.id.viewpager)).getAdapter().notifyDataSetChanged();
			} catch (Exception e) {
			}

			// Si nous sommes en vue tablette et que c'est un mode de tri où le
			// premier est un
			// véritable article, on l'affiche directement !
			try {
				// Same first-article rule as onStart. For favorites the flag is then set, because
				// onStart reloads favorites on every start and would reopen the article each time.
				if (VersionUtil.isTablet(getSuperActivity()) && VersionUtil.isLandScape(getSuperActivity()) && lArticle.size() > 0 && lArticle.size() <= 10
						&& !doNotOpenFirstArticle) {
					getSuperActivity().showDetailArticle(1, ListArticleFragment.this);
					if (api.equals(C.API_FAVORIS)) {
						// Without this, every favorites reload on a landscape tablet would open
						// the first article again.
						doNotOpenFirstArticle = true;
					}
				} else {
					// When no article is opened, the activity indicator is cleared (unless the
					// full-screen loader or an observer handles loading) and the splash is hidden.
					if (layoutLoading.getVisibility() != View.VISIBLE && ListArticleFragment.this.listener == null) {
						getSuperActivity().setLoading(false);
					}

					getSuperActivity().hideSplashScreen();
				}
			} catch (Exception e) {
			}

			// Ends the pull-to-refresh animation and frees the task slot, so scrolling or
			// refreshing can start the next load.
			listView.onRefreshComplete();
			loadArticleTask = null;
			super.onPostExecute(result);
		}
	}

	/**
	 * Interface utilisée dans le cas où l'on charge des données et que l'ont
	 * souhaite être tenu informé du chargement.
	 * 
	 */
	public interface OnNewArticleLoaded {

		/**
		 * Called from onPreExecute in place of the built-in loading display.
		 */
		public void onRequestLaunched();

		/**
		 * Called from onPostExecute with the merged list, before the rows are rebuilt.
		 */
		public void onNewArticleLoaded(ArrayList<Article> lArticle);

		/**
		 * Called when executing the HTTP request throws.
		 */
		public void onErrorWhileLoadingArticle();
	}

	/**
	 * Modèle de ListView personnalisé
	 * 
	 */
	private class ListArticleAdapter extends SimpleAdapter {
		/**
		 * Renders each row by position: carousel, loader or article.
		 */
		private LayoutInflater inflater;
		/**
		 * Single cached loader row, inflated the first time it is needed.
		 */
		private View loaderView;
		private ViewFlipper selectionView;
		/**
		 * Starts true so the first getView for row 0 builds the carousel; refreshSelection sets it
		 * again to force a rebuild.
		 */
		private boolean notifyDataSetChanged = true;

		public ListArticleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) getSuperActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, final android.view.ViewGroup parent) {
			View v = null;

			// A position past the row list gets an empty placeholder view.
			if (position > lDatas.size()) {
				return new View(getSuperActivity());
			} else {
				final HashMap<String, String> data = lDatas.get(position);

				// On vérifie si nous ne sommes pas en train de charger un élément ou si nous ne sommes pas dans le cas où c'est la sélection
				if (api.equals(C.API_ACCUEIL) && position == 0) {
					// The carousel is built once and reused; it first shows a loading slide until
					// SelectionUtil delivers the articles.
					if (selectionView == null || notifyDataSetChanged) {
						notifyDataSetChanged = false;
						selectionView = new ViewFlipper(getSuperActivity());
						selectionView.setAutoStart(true);
						selectionView.setPadding(0, 0, 0, 0);
						selectionView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
						selectionView.setFlipInterval(C.TIME_CAROUSEL_TURN);
						selectionView.setOutAnimation(getSuperActivity(), R.anim.anim_fade_out);
						selectionView.setInAnimation(getSuperActivity(), R.anim.anim_fade_in);

						View layout = inflater.inflate(R.layout.line_loading_selection, null);
						TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
						Fonts.setBoldFont(getSuperActivity(), lblTitle);
						selectionView.addView(layout);

						SelectionUtil.getSelection(getSuperActivity(), new SelectionUtil.OnSelectionLoaded() {
							@Override
							public void onSelectionLoaded(ArrayList<Article> lArticle) {
								// The callback can arrive after the fragment has left its
								// activity, so nothing is built unless it is still added.
								if (isAdded()) {
									selectionView.removeAllViews();

									int nbArticle = 0;
									for (Article article : lArticle) {
										nbArticle++;

										View layout = inflater.inflate(R.layout.line_selection, null);
										TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
										TextView lblInfos = (TextView) layout.findViewById(R.id.lblInfos);
										TextView lblNbComment = (TextView) layout.findViewById(R.id.lblNbComment);

										// The nth slide lights the dot whose id is "indicator" +
										// n, found by name in the slide's layout: the first slide
										// lights indicator1.
										TextView lblIndicator = (TextView) layout.findViewById(getResources().getIdentifier("indicator" + nbArticle, "id",
												getSuperActivity().getPackageName()));
										lblIndicator.setBackgroundResource(R.drawable.dot_on);

										Fonts.setBoldFont(getSuperActivity(), lblTitle);
										Fonts.setRegularFont(getSuperActivity(), lblInfos);
										Fonts.setRegularFont(getSuperActivity(), lblNbComment);

										lblTitle.setText(Html.fromHtml(article.getTitle()).toString());
										lblInfos.setText(C.format.format(DateUtil.manualParseDateToCal(article.getDate()).getTime()));
										lblNbComment.setText(String.valueOf(article.getComment_count()));

										// The carousel image tries the first attachment's large
										// image, then the second's, then the thumbnail; an
										// exception is logged and leaves the URL empty.
										String imgUrl = "";
										if (article.getAttachments().length > 0) {
											try {
												if (article.getAttachments().length > 0 && article.getAttachments()[0].getImages().getLarge().getWidth() > 0) {
													imgUrl = article.getAttachments()[0].getImages().getLarge().getUrl();
												} else if (article.getAttachments().length > 1
														&& article.getAttachments()[1].getImages().getLarge().getWidth() > 0) {
													imgUrl = article.getAttachments()[1].getImages().getLarge().getUrl();
												} else {
													if (article.getThumbnail() != null) {
														imgUrl = article.getThumbnail().toString();
													}
												}
											} catch (Exception e) {
												Log.e("ERROR", "" + e.getMessage());
											}
										}
										// Loads the image with both memory and file caching
										// enabled and a target width of 400.
										aq.id((ImageView) layout.findViewById(R.id.icThumbnail)).image(imgUrl, true, true, 400, 0);

										selectionView.addView(layout);
									}
								}
							}
						});
					}
					v = selectionView;
				}
				// On regarde également si nous sommes en train de charger de nouveaux articles
				else if (currentPage < nbPage && position == getCount() - 1) {
					if (loaderView == null) {
						loaderView = inflater.inflate(R.layout.line_loading, null);
					}

					v = loaderView;
				}
				// Dans tous les autres cas, nous chargeons un véritable article
				else {
					// On réutilise l'objet s'il n'est pas null, autrement on le
					// supprime et
					// on le recréé
					if (convertView == null || convertView.findViewById(R.id.lblExcerpt) == null) {
						// A recycled view without lblExcerpt, such as a non-article row, cannot be
						// rebound, so a fresh article row is inflated.
						convertView = inflater.inflate(R.layout.line_article, null);
					}

					TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
					TextView lblInfos = (TextView) convertView.findViewById(R.id.lblInfos);
					TextView lblNbComment = (TextView) convertView.findViewById(R.id.lblNbComment);
					ImageView icThumbnail = (ImageView) convertView.findViewById(R.id.icThumbnail);

					Fonts.setBoldFont(getSuperActivity(), lblTitle);
					Fonts.setRegularFont(getSuperActivity(), lblInfos);
					Fonts.setRegularFont(getSuperActivity(), lblNbComment);

					lblTitle.setText(data.get(ITEM_TITLE));
					lblInfos.setText(data.get(ITEM_INFO));
					lblNbComment.setText(data.get(ITEM_NB_COMMENT));

					// Si l'image n'est pas vide, on l'ajoute, autrement on
					// affiche l'image d'attente
					if (data.get(ITEM_IMG_URL).equals(""))
						icThumbnail.setImageResource(R.drawable.ic_default);
					else {
						// Remote thumbnails are cached in both memory and files; an empty URL
						// shows ic_default instead.
						ImageOptions options = new ImageOptions();
						options.round = 2500;
						options.fileCache = true;
						options.memCache = true;

						aq.id(icThumbnail).image(data.get(ITEM_IMG_URL), options);
					}

					// A press highlights the three labels. Release restores them and opens the
					// detail, while a move only restores them, so a scroll opens nothing.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean ret = false;

							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								((TextView) v.findViewById(R.id.lblTitle)).setTextColor(Color.parseColor("#83C967"));
								((TextView) v.findViewById(R.id.lblInfos)).setTextColor(Color.parseColor("#83C967"));
								((TextView) v.findViewById(R.id.lblNbComment)).setTextColor(Color.parseColor("#83C967"));
								ret = true;
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								((TextView) v.findViewById(R.id.lblTitle)).setTextColor(Color.parseColor("#020202"));
								((TextView) v.findViewById(R.id.lblInfos)).setTextColor(Color.parseColor("#999999"));
								((TextView) v.findViewById(R.id.lblNbComment)).setTextColor(Color.parseColor("#999999"));

								// On home, row p opens p + NB_ARTICLE_IN_SELECTION: row 1, the
								// first article, opens NB_ARTICLE_IN_SELECTION + 1. Other modes
								// open p + 1.
								if (api.equals(C.API_ACCUEIL)) {
									getSuperActivity().showDetailArticle(position + C.NB_ARTICLE_IN_SELECTION, ListArticleFragment.this);
								} else {
									getSuperActivity().showDetailArticle(position + 1, ListArticleFragment.this);
								}
								ret = true;
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								((TextView) v.findViewById(R.id.lblTitle)).setTextColor(Color.parseColor("#020202"));
								((TextView) v.findViewById(R.id.lblInfos)).setTextColor(Color.parseColor("#999999"));
								((TextView) v.findViewById(R.id.lblNbComment)).setTextColor(Color.parseColor("#999999"));
							}

							return ret;
						}
					});

					((TextView) convertView.findViewById(R.id.lblTitle)).setTextColor(Color.parseColor("#020202"));
					((TextView) convertView.findViewById(R.id.lblInfos)).setTextColor(Color.parseColor("#999999"));
					((TextView) convertView.findViewById(R.id.lblNbComment)).setTextColor(Color.parseColor("#999999"));

					// The resting colors are applied again on every bind, so a view recycled
					// during a press shows no highlight.
					v = convertView;
				}
			}
			return v;
		}
	}
}
