/*
 * Lists an article's comments and lets the user post a new comment or reply through
 * DialogPostComment. compileData turns the article's comments into string maps in lDatas, which
 * ListCommentAdapter renders row by row. refresh re-fetches the post over HTTP and rebuilds the
 * list. onStart and onStop switch the host activity into and out of comment mode and adjust its
 * action bar, except on tablets in landscape.
 */
package fr.cyratro.droidsoft.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.activity.DialogPostComment;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.http.HTTPSender;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.Comment;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.PostCommentResponse;
import fr.cyratro.droidsoft.util.C;
import fr.cyratro.droidsoft.util.Fonts;
import fr.cyratro.droidsoft.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListCommentFragment extends KeyUpFragment {

	private Article article;


	/**
	 * The same list instance is shared by the adapter and the click listener. compileData clears
	 * and refills it in place, so the adapter never needs replacing.
	 */
	private ArrayList<HashMap<String, String>> lDatas = new ArrayList<HashMap<String,String>>();
	private ListView listView;
	private static final String ITEM_AUTHOR = "author";
	private static final String ITEM_DATE = "date";
	private static final String ITEM_CONTENT = "content";
	private ListCommentAdapter adapter;
	private ListArticleFragment parentFragment;
	
	/**
	 * This is the menu item ID for "comment". Other fragments' items are hidden by their own IDs
	 * in onCreateOptionsMenu.
	 */
	public static final int ID_COMMENT = 21;
	/**
	 * The request code is passed to the activity's startActivityForResult, so the result is
	 * delivered to the activity, not to this fragment.
	 */
	public static final int REQUEST_COMMENT = 41;
	private LinearLayout layoutNoComments;
	
	public static ListCommentFragment newInstance(Article article, ListArticleFragment parent) {
		ListCommentFragment f = new ListCommentFragment();
		f.setArticle(article);
		f.title = article.getTitle();
		f.parentFragment = parent;
		
		return f;
	}
	
	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_comment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// parentFragment is set only by newInstance. When it is null, the app restarts at
		// KeyUpActivity and none of the setup below runs.
		if (parentFragment == null) {
			getActivity().finish();
			getActivity().startActivity(new Intent(getActivity(), KeyUpActivity.class));
		} else {

		
		try {
			getSuperActivity().trackEvent(C.GA_LISTE_COMMENTAIRES, "nom", article.getUrl());
		} catch (Exception e) {
			Log.e("ListCommentFragment", "NullPointerException");
		}
		
		setHasOptionsMenu(true);
		
		listView = (ListView)findViewById(R.id.listComments);
		layoutNoComments = (LinearLayout)findViewById(R.id.layout_no_comments);
		Fonts.setBoldFont(getSuperActivity(), ((TextView)findViewById(R.id.lblNoCommentsTitle)));

		adapter = new ListCommentAdapter(getSuperActivity(), lDatas, R.layout.line_comment, new String[] { ITEM_AUTHOR, ITEM_DATE, ITEM_CONTENT }, new int[] { R.id.lblCommentAuthor, R.id.lblCommentInfos, R.id.lblCommentText });
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A reply carries the tapped row's displayed author name as its "parent" extra.
				comment(lDatas.get(position).get(ITEM_AUTHOR));
			}
		});
	
		
		compileData();
		}
	}
	
	
	@Override
	public void onStart() {

		getSuperActivity().setHasOpenComment(true);
		getSuperActivity().setMenuNonSlidable();
		
		// Action bar changes apply only on phones or in portrait. On a landscape tablet both panes
		// stay visible and the bar is left as it is.
		if (!VersionUtil.isTablet(getSuperActivity()) || !VersionUtil.isLandScape(getSuperActivity())) {
			getSuperActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSuperActivity().getSupportActionBar().setHomeButtonEnabled(true);
			getSuperActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
		}
		
		// A fragment rebuilt by the system has no article; onActivityCreated has already restarted the app.
		if (article != null) {
			setTitle(article.getTitle());
		}
		super.onStart();
	}
	
	
	@Override
	public void onStop() {
		getSuperActivity().setHasOpenComment(false);
		
		if (!VersionUtil.isTablet(getSuperActivity()) || !VersionUtil.isLandScape(getSuperActivity())) {
			getSuperActivity().getSupportActionBar().setHomeAsUpIndicator(0);
			getSuperActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSuperActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		// On landscape tablets the parent list is asked to show its ad view again. Any exception
		// from it is ignored.
		if (VersionUtil.isTablet(getSuperActivity()) && VersionUtil.isLandScape(getSuperActivity()) && parentFragment != null) {
			try {
				parentFragment.forceToShowAdView();
			} catch (Exception e) {}
		}
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// findItem returns null for an item not in the menu. Each hide is wrapped on its own, so a
		// missing item skips only that line.
		if (!VersionUtil.isTablet(getSuperActivity()) || !VersionUtil.isLandScape(getSuperActivity())) {
			try {
				menu.findItem(ListArticleFragment.ID_REFRESH).setVisible(false);
			} catch (Exception ex) {}
			try {
				menu.findItem(SlidingDetailArticleFragment.ID_COMMENT).setVisible(false);
			} catch (Exception ex) {} 
			try {
				menu.findItem(SlidingDetailArticleFragment.ID_FAVORIS).setVisible(false);
			} catch (Exception ex) {} 
			try {
				menu.findItem(SlidingDetailArticleFragment.ID_SHARE).setVisible(false);
			} catch (Exception ex) {}
			try  {
				menu.findItem(ID_COMMENT).setVisible(false);
			} catch (Exception ex) {}
		}
		
		// The comment action is added after the hiding above, so it stays visible in every layout.
		menu.add(1, ID_COMMENT, 79, getString(R.string.action_liste_commentaires_commenter)).setIcon(R.drawable.ic_post_comment).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_COMMENT:
			comment(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void refresh() {
		
		HTTPRequest request = new HTTPRequest("https://api.example/", 1, getSuperActivity());
		// The request asks for the post by ID. A successful reply is parsed as a
		// PostCommentResponse whose post replaces the current article.
		request.addGetParameter("json", "get_post");
		request.addGetParameter("post_id", String.valueOf(article.getId()));
		HTTPSender sender = new HTTPSender(request);
		sender.setOnStart(new HTTPRequest.OnStart() {
			@Override
			public void onStart(HTTPRequest request) {
				getSuperActivity().setLoading(true);
			}
		});
		sender.setOnFinish(new HTTPRequest.OnFinish() {
			@Override
			public void onSuccess(String response, HTTPRequest request) {
				try {
					// If parsing fails, the raw response is logged and the list is rebuilt from
					// the previous article.
					setArticle(new Gson().fromJson(response, PostCommentResponse.class).getPost());
				} catch (Exception e) {
					Log.e("LIST COMMENT", response);
					e.printStackTrace();
				}
				// compileData calls getString and getResources, so it runs only while the fragment
				// is still attached.
				if (isAdded()) {
					compileData();
				}
			}
			
			@Override
			public void onFailed(HTTPRequest request) {
				Log.e("HTTP", "FAIL");
				// On success compileData clears the loading indicator, so failure must clear it
				// here.
				getSuperActivity().setLoading(false);
			}
		});
		sender.start();
	}
	
	private class ListCommentAdapter extends SimpleAdapter {

		private LayoutInflater inflater = (LayoutInflater)getSuperActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ListCommentAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read straight from lDatas by position, and each call inflates a new row and
			// sets its fonts before filling the three labels.
			HashMap<String,String> data = lDatas.get(position);
			
			View view = inflater.inflate(R.layout.line_comment, null);
			TextView lblAuthor = ((TextView)view.findViewById(R.id.lblCommentAuthor));
			TextView lblCommentInfos = ((TextView)view.findViewById(R.id.lblCommentInfos));
			TextView lblCommentText = ((TextView)view.findViewById(R.id.lblCommentText));
			Fonts.setRegularFont(getSuperActivity(), lblAuthor);
			Fonts.setRegularFont(getSuperActivity(), lblCommentInfos);
			Fonts.setRegularFont(getSuperActivity(), lblCommentText);
			lblAuthor.setText(data.get(ITEM_AUTHOR));
			lblCommentInfos.setText(data.get(ITEM_DATE));
			lblCommentText.setText(data.get(ITEM_CONTENT));
			
			return view;
		}
	}

	/**
	 * A null parent starts a top-level comment. Otherwise the "parent" extra is set, and the post
	 * ID is always sent as a string.
	 */
	private void comment(String parent) {
		Intent i = new Intent(getSuperActivity(), DialogPostComment.class);
		i.putExtra("postID", String.valueOf(article.getId()));
		if (parent != null) {
			i.putExtra("parent", parent);
		}
		getSuperActivity().startActivityForResult(i, REQUEST_COMMENT);
		getSuperActivity().trackEvent(C.GA_POPUP_COMMENTAIRE, "nom", article.getUrl());
	}
	
	private void compileData() {
		// The title is the count plus the lowercased "comment" string, with "s" added above one.
		// For example, 1 gives "1 comment" and 3 gives "3 comments".
		title = article.getComment_count()+" "+getString(R.string.comment).toLowerCase()+(article.getComment_count()>1?"s":"");
		// With a zero count, the empty-state layout and its tap-to-comment icon are shown instead
		// of the list background.
		if (article.getComment_count() == 0) {
			layoutNoComments.setVisibility(View.VISIBLE);
			layoutNoComments.findViewById(R.id.ic_no_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					comment(null);
				}});
			findViewById(R.id.layout_comment).setBackgroundResource(R.drawable.bg_default);
		} else {
			findViewById(R.id.layout_comment).setBackgroundColor(getResources().getColor(R.color.color_bg_home));
			layoutNoComments.setVisibility(View.GONE);
		}
		lDatas.clear();
		for (Comment comment:article.getComments()) {
			HashMap<String, String> data = new HashMap<String, String>();
			// The registered author's name is used when present; otherwise the comment's own name
			// field is used.
			if (comment.getAuthor() != null) {
				data.put(ITEM_AUTHOR, comment.getAuthor().getName());
			} else {
				data.put(ITEM_AUTHOR, comment.getName());
			}
			data.put(ITEM_DATE, C.format.format(DateUtil.manualParseDateToCal(comment.getDate()).getTime()));
			String content = Html.fromHtml(comment.getContent()).toString();
			// A reply is prefixed with its parent's author, so a reply to comment 12 by Name reads
			// "@Name : text". A parent ID of 0 means a top-level comment.
			if (comment.getParent() > 0) {
				content = getParentComment(comment.getParent())+content;
			}
			data.put(ITEM_CONTENT, content);
			lDatas.add(data);
		}
		adapter.notifyDataSetChanged();
		getSuperActivity().setLoading(false);
	}

	/**
	 * This is a linear search over the article's comments. An ID that matches none gives "", so
	 * the reply shows without a prefix.
	 */
	private String getParentComment(int id) {
		for (Comment comment:article.getComments()) {
			if (comment.getId() == id) {
				String parentComment = "@";
				if (comment.getAuthor() != null) {
					parentComment += comment.getAuthor().getName();
				} else {
					parentComment += comment.getName();
				}
				return parentComment+" : ";
			}
		}
		return "";
	}

}
