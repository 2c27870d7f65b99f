/*
 * Pages through article details in a ViewPager: selection articles come first, then the articles
 * handed to newInstance, each wrapped by compileData in a DetailArticleFragment. Reaching the last
 * page asks the owning ListArticleFragment to load more. Its OnNewArticleLoaded callback replaces
 * lArticles, rebuilds the pages and refreshes the adapter. The callback is attached in
 * onActivityCreated and onStart and detached in onStop. The action bar offers favourite and share
 * actions for the current article. A leftward swipe on the first page goes back, except on a
 * tablet in landscape. If no list fragment was supplied, the activity is finished and
 * KeyUpActivity is started instead.
 */
package fr.cyratro.droidsoft.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.SelectionUtil;
import fr.cyratro.droidsoft.util.VersionUtil;

import java.util.ArrayList;

public class SlidingDetailArticleFragment extends KeyUpFragment {
	private ViewPager viewPager;
	private CustomPagerAdapter pagerAdapter;
	
	/**
	 * Replaced wholesale by the new-article callback; page indices past the selection map into it.
	 */
	private ArrayList<Article> lArticles = new ArrayList<Article>();
	/**
	 * Filled only when the list's API is the home one; otherwise empty, so page index equals the
	 * lArticles index.
	 */
	private ArrayList<Article> lSelection = new ArrayList<Article>();
	/**
	 * One fragment per page, ordered exactly as getCurrentArticle maps indices.
	 */
	private ArrayList<DetailArticleFragment> lFragments = new ArrayList<DetailArticleFragment>();
	
	/**
	 * Zero-based page index.
	 */
	private int initialPosition;
	private ListArticleFragment listArticleFragment;
	/**
	 * Consumed once in onStart, then cleared so later restarts do not reopen comments.
	 */
	private boolean forceToOpenCommentLayout = false;
	/**
	 * Kept so onStart can reattach the same listener after onStop set it to null.
	 */
	private ListArticleFragment.OnNewArticleLoaded newArticleListener;
	
	/**
	 * Menu item IDs; other fragments use them to hide these items.
	 */
	public static final int ID_SHARE = 11;
	public static final int ID_COMMENT = 12;
	public static final int ID_FAVORIS = 13;
	
	public static SlidingDetailArticleFragment newInstance(ArrayList<Article> lArticles, int position, ListArticleFragment listArticleFragment, boolean forceToOpenCommentLayout) {
		SlidingDetailArticleFragment fragment = new SlidingDetailArticleFragment();
		
		fragment.lArticles = lArticles;
		// The caller's position is one more than the page index: position 5 opens page 4.
		fragment.initialPosition = position - 1;
		fragment.listArticleFragment = listArticleFragment;
		fragment.forceToOpenCommentLayout = forceToOpenCommentLayout;
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sliding_detail_article, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		
		// In this branch nothing else is initialised, which is why onStart and onStop repeat the
		// null check before touching viewPager.
		if (listArticleFragment == null) {
			getActivity().finish();
			getActivity().startActivity(new Intent(getActivity(), KeyUpActivity.class));
			
		} else {
			if (listArticleFragment != null && listArticleFragment.getApi().equals(C.API_ACCUEIL))
				lSelection = SelectionUtil.getSelectionOnly();
			
			// Opening directly on the last page fires no onPageSelected, so loading is started
			// here, except on the favourites list. With 3 selection and 10 articles the last index is 12.
			if (initialPosition == lArticles.size() + lSelection.size() -1  && listArticleFragment != null && !C.API_FAVORIS.equals(listArticleFragment.getApi()))
					listArticleFragment.loadNewArticle();
			
			if (listArticleFragment != null)
				listArticleFragment.setListener(newArticleListener = new ListArticleFragment.OnNewArticleLoaded() {
					
					@Override
					public void onRequestLaunched() {
						// Shows the activity's loading state while the list fetches more articles.
						getSuperActivity().setLoading(true);
					}
					
					@Override
					public void onNewArticleLoaded(ArrayList<Article> newArticles) {
						// After compileData, notifyDataSetChanged makes getCount see the new size.
						// FragmentPagerAdapter keeps the fragments it already attached for each
						// position, so new instances are only used for pages it has not created
						// yet.
						lArticles = newArticles;
						compileData();
						
						pagerAdapter.notifyDataSetChanged();
						getSuperActivity().setLoading(false);
					}
					
					@Override
					public void onErrorWhileLoadingArticle() {
						// This path posts setLoading(false) through runOnUiThread, whereas the
						// success path calls it directly.
						getSuperActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getSuperActivity().setLoading(false);
							}
						});
					}
				});
			
			setHasOptionsMenu(true);
			
			// Must be assigned before compileData, which reads viewPager.getCurrentItem().
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			
			// Run before the adapter is created so getCount is already correct when setAdapter is
			// called.
			compileData();
			
			pagerAdapter = new CustomPagerAdapter(getChildFragmentManager());
			viewPager.setPageMargin(1);
			viewPager.setPageMarginDrawable(R.color.white);
			viewPager.setAdapter(pagerAdapter);
			// Set before the page listener is attached, so this jump fires no onPageSelected
			// below.
			viewPager.setCurrentItem(initialPosition);
			
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				// Starts as dragging so offsets are recorded from the first scroll event.
				private int mCurrentScrollState = ViewPager.SCROLL_STATE_DRAGGING;
				private ArrayList<Float> lOffSet = new ArrayList<Float>();
				
				private int mCurrentPosition = initialPosition;
				
				@Override
				public void onPageSelected(int position) {
					mCurrentPosition = position;
					
					// The title shows the one-based page number: page index 4 of 13 pages shows
					// "5/13".
					getSuperActivity().setCustomTitle((position + 1) + "/" + lFragments.size());
					updateMenu();
					
					// Loads more on the last index, for example 12 with 3 selection and 10
					// articles, except on the favourites list.
					if (position == lArticles.size() + lSelection.size() - 1 && listArticleFragment != null && !C.API_FAVORIS.equals(listArticleFragment.getApi()))
						listArticleFragment.loadNewArticle();
					
					getSuperActivity().setSlidingDetailArticlePosition(position + 1);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
					// Offsets are recorded only while dragging; settling frames are ignored.
					if (mCurrentScrollState == ViewPager.SCROLL_STATE_DRAGGING) 
						lOffSet.add(positionOffset);
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					mCurrentScrollState = state;
					
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						float avgOffset = 0;
						for (float off : lOffSet) 
							avgOffset += off;
						
						// Average offset of the finished gesture, for example offsets 0.1 and 0.3
						// give 0.2. On page 0 a leftward pull cannot move the pager, so every
						// offset is 0 and the average is 0. With no offsets recorded, 0/0 is NaN,
						// which never equals 0.
						avgOffset = avgOffset / lOffSet.size();
						lOffSet.clear();
						
						// swipe towards the left on the first page
						if (avgOffset == 0 && mCurrentPosition == 0)
								onPageLeftLimit();
					}
				}
				
				private void onPageLeftLimit(){
					// On a tablet in landscape the swipe does nothing; everywhere else it acts as
					// Back.
					if (!VersionUtil.isTablet(getSuperActivity()) || ! VersionUtil.isLandScape(getSuperActivity())) {
						getSuperActivity().onBackPressed();
					}
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (listArticleFragment != null) {
			// Set again after onStop detached it.
			listArticleFragment.setListener(newArticleListener);
			getSuperActivity().setSlidingDetailArticlePosition(viewPager.getCurrentItem() + 1);
			getSuperActivity().setCustomTitle((viewPager.getCurrentItem() + 1) + "/" + lFragments.size());
			
			if (!VersionUtil.isTablet(getSuperActivity()) || ! VersionUtil.isLandScape(getSuperActivity())) {
				getSuperActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// Resource 0 makes the action bar use the theme's default up indicator.
				getSuperActivity().getSupportActionBar().setHomeAsUpIndicator(0);
				getSuperActivity().setMenuNonSlidable();
			}
			
			if (forceToOpenCommentLayout) {
				showComment();
				forceToOpenCommentLayout = false;
			}
		}
	}
	
	@Override
	public void onStop() {
		if (listArticleFragment != null) {
			// Undoes onStart's action-bar changes. The menu becomes slidable again only on phones.
			if (!VersionUtil.isTablet(getSuperActivity()) || ! VersionUtil.isLandScape(getSuperActivity())) {
				getSuperActivity().getSupportActionBar().setIcon(R.drawable.ic_menu);
				getSuperActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				
				if (!VersionUtil.isTablet(getSuperActivity()))
					getSuperActivity().setMenuSlidable();
			}
			
			// Detached so the list fragment no longer calls back into this stopped fragment.
			listArticleFragment.setListener(null);
		}
		
		super.onStop();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Off tablet landscape, the items added by other screens are hidden so that only this
		// fragment's actions remain.
		if (!VersionUtil.isTablet(getSuperActivity()) || ! VersionUtil.isLandScape(getSuperActivity())) {
			try {
				menu.findItem(ListArticleFragment.ID_REFRESH).setVisible(false);
			} catch(Exception e) {}
			
			try {
				menu.findItem(ID_COMMENT).setVisible(false);
			} catch(Exception e) {}
			
			try {
				menu.findItem(ID_FAVORIS).setVisible(false);
			} catch(Exception e) {}
			
			try {
				menu.findItem(ID_SHARE).setVisible(false);
			} catch(Exception e) {}
			
			try {
				menu.findItem(ListCommentFragment.ID_COMMENT).setVisible(false);
			} catch(Exception e) {}
		}
		
		int showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
		if (VersionUtil.isTablet(getSuperActivity()) && VersionUtil.isLandScape(getSuperActivity()))
			showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
		
		// Any exception while resolving the current article or its favourite state lands in the
		// catch, which shows the remove label with the "on" icon. Orders 87 and 89 place favourite
		// before share.
		try {
			if (getSuperActivity().getArticleAdapter().isAFavorite(getCurrentArticle().getId()))
				menu.add(0, ID_FAVORIS, 87, getString(R.string.action_detail_article_retirer_favori)).setIcon(R.drawable.ic_favoris_on).setShowAsAction(showAsAction);
			else
				menu.add(0, ID_FAVORIS, 87, getString(R.string.action_detail_article_ajouter_favori)).setIcon(R.drawable.ic_favoris_off).setShowAsAction(showAsAction);
		} catch(Exception e) {
			menu.add(0, ID_FAVORIS, 87, getString(R.string.action_detail_article_retirer_favori)).setIcon(R.drawable.ic_favoris_on).setShowAsAction(showAsAction);
		}
		
		menu.add(0, ID_SHARE, 89, getString(R.string.action_detail_article_partager)).setIcon(R.drawable.ic_partager).setShowAsAction(showAsAction);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
			case ID_SHARE:
				shareArticle();
				break;
				
			case ID_COMMENT:
				showComment();
				break;
				
			case ID_FAVORIS:
				// Toggles based on the stored state, so the same item adds or removes.
				if (getSuperActivity().getArticleAdapter().isAFavorite(getCurrentArticle().getId()))
					removeFromFavorites();
				else 
					addToFavorites();
				break;
				
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	private void addToFavorites() {
		// The callback refreshes the favourite count and rebuilds the menu so the icon matches the
		// new state.
		getSuperActivity().getArticleAdapter().saveArticle(getCurrentArticle(), true, "", new Runnable() {
			
			@Override
			public void run() {
				getSuperActivity().updateNbFavoris();
				getSuperActivity().supportInvalidateOptionsMenu();
				Toast toast = Toast.makeText(getSuperActivity(), R.string.alert_added_to_favorites, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	private void removeFromFavorites() {
		getSuperActivity().getArticleAdapter().removeFromFavorite(getCurrentArticle(), new Runnable() {
			
			@Override
			public void run() {
				getSuperActivity().updateNbFavoris();
				getSuperActivity().supportInvalidateOptionsMenu();
				Toast toast = Toast.makeText(getSuperActivity(), R.string.alert_removed_from_favorites, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	private void updateMenu() {
		// Rebuilding the menu re-runs onCreateOptionsMenu, which reads the favourite state of the
		// newly selected article.
		getSuperActivity().supportInvalidateOptionsMenu();
	}
	
	public void shareArticle() {
		// Sends the current article's URL as plain text through a chooser, then records the share
		// event with the same URL.
		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getCurrentArticle().getUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Continuer avec"));
        getSuperActivity().trackEvent(C.GA_PARTAGE_ARTICLE, "article", getCurrentArticle().getUrl());
	}
	
	public void showComment() {
		getSuperActivity().showComments(getCurrentArticle(), listArticleFragment);
	}
	
	private Article getCurrentArticle() {
		int position = viewPager.getCurrentItem();
		Article article;
		
		// selection articles come first, then the regular list
		if (position < lSelection.size())
			article = lSelection.get(position);
		
		else {
			position = position - lSelection.size();
			article = lArticles.get(position);
		}
		
		return article;
	}
	
	private void compileData() {
		// Labels count across both lists: with 3 selection and 10 articles, the first selection
		// page is "1/13" and the first regular one is "4/13".
		int position = 0;
		
		lFragments.clear();
		
		for (Article article : lSelection) {
			position++;
			lFragments.add(DetailArticleFragment.newInstance(article, position + "/" + (lArticles.size() + lSelection.size()), listArticleFragment));
		}
		
		for (Article article : lArticles) {
			position++;
			lFragments.add(DetailArticleFragment.newInstance(article, position + "/" + (lArticles.size() + lSelection.size()), listArticleFragment));
		}
		
		// Needs viewPager set, so it must not run before the view lookup in onActivityCreated.
		getSuperActivity().setCustomTitle((viewPager.getCurrentItem() + 1) + "/" + lFragments.size());
	}
	
	//##################################################
	//# CustomPagerAdapter
	//##################################################
	private class CustomPagerAdapter extends FragmentPagerAdapter {

		public CustomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions index straight into lFragments, so compileData must run before the adapter
			// is asked for pages.
			return lFragments.get(position);
		}

		@Override
		public int getCount() {
			return lFragments.size();
		}
	}
}
