/*
 * Keeps a static list of selection articles and hands up to C.NB_ARTICLE_IN_SELECTION of them,
 * newest first, to an OnSelectionLoaded callback. getSelection answers from memory when the list
 * is full. Otherwise it refills the list from the SQLite cache and checks whether that cache is
 * full and recent enough. If not, it calls updateSelection, which asks the server for JSON through
 * an HTTPSender, replaces the list and calls back. All three methods read or rewrite the same
 * static list.
 */
package fr.cyratro.droidsoft.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.http.HTTPSender;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.Page;
import fr.cyratro.droidsoft.sqlite.ArticleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SelectionUtil {

    /**
     * Filled from the SQLite cache or the server response, and cleared before each refill.
     */
    private static ArrayList<Article> selection = new ArrayList<>();

    public static void getSelection(Context c, OnSelectionLoaded listener){
        // A full list in memory skips both the database and the network.
        if(selection.size() < C.NB_ARTICLE_IN_SELECTION) {
            selection.clear();
            ArticleAdapter articleAdapter = new ArticleAdapter(c);
            Article[] lArticle = articleAdapter.getCache(c.getString(R.string.menu_la_selection), 0);
            for (Article article : lArticle) {
                selection.add(article);
            }

            // Check selection expiration
            Collections.sort(selection, new Comparator<Article>() {
                @Override
                public int compare(Article lhs, Article rhs) {
                    return DateUtil.manualParseDateToCal(rhs.getDate()).compareTo(DateUtil.manualParseDateToCal(lhs.getDate()));
                }
            });
            // The cache is used only if it holds enough articles and its newest one is younger
            // than the limit: an article dated at time T stays valid while T +
            // C.TIME_IN_MILLI_BEFORE_CACHED_SELECTION_UPDATE is still later than now.
            if(selection.size() >= C.NB_ARTICLE_IN_SELECTION && DateUtil.manualParseDateToCal(selection.get(0).getDate()).getTimeInMillis() + C.TIME_IN_MILLI_BEFORE_CACHED_SELECTION_UPDATE > Calendar.getInstance().getTimeInMillis()){
                listener.onSelectionLoaded(getSelectionOnly());
            }
            else{
                updateSelection(c, listener);
            }
        }
        else{
            listener.onSelectionLoaded(getSelectionOnly());
        }
    }

    /**
     * Retrieve only the selection (4)
     * @return
     */
    public static ArrayList<Article> getSelectionOnly(){
        // For each article, any earlier copy with the same id is removed before the article is
        // added, if there is room. With a limit of 4 and [A,B,A,C,D], this gives [A], [A,B],
        // [B,A], [B,A,C], [B,A,C,D].
        ArrayList<Article> lArticle = new ArrayList<>();
        for(Article article : selection){
            for(Iterator<Article> it = lArticle.iterator(); it.hasNext();){
                Article a = it.next();
                if(a.getId() == article.getId()){
                    it.remove();
                }
            }
            if(lArticle.size() < C.NB_ARTICLE_IN_SELECTION){
                lArticle.add(article);
            }
        }

        Log.v("SELECTION SIZE", "SIZE : " + lArticle.size());
        // Sorted again because removing duplicates can change the order.
        Collections.sort(lArticle, new Comparator<Article>() {
            @Override
            public int compare(Article lhs, Article rhs) {
                return DateUtil.manualParseDateToCal(rhs.getDate()).compareTo(DateUtil.manualParseDateToCal(lhs.getDate()));
            }
        });
        return lArticle;
    }

    public static void updateSelection(Context c, final OnSelectionLoaded listener){

        // Asks for C.NB_ARTICLE_IN_SELECTION posts tagged "hot" from the C.API_LA_SELECTION JSON
        // endpoint.
        HTTPRequest request = new HTTPRequest("https://droidsoft.example/", 1, c);
        request.addGetParameter("json", C.API_LA_SELECTION);
        request.addGetParameter("tag_slug", "hot");
        request.addGetParameter("count", String.valueOf(C.NB_ARTICLE_IN_SELECTION));

        HTTPSender sender = new HTTPSender(request);
        sender.setOnFinish(new HTTPRequest.OnFinish() {
            @Override
            public void onSuccess(String response, HTTPRequest request) {
                // Any exception while parsing or sorting ends here without calling the listener.
                try {
                    Gson gson = new Gson();
                    Page page = gson.fromJson(response, Page.class);
                    // The old list is cleared only once the response has parsed into a Page.
                    selection.clear();
                    for (Article article : page.getPosts()) {
                        selection.add(article);
                    }
                    Collections.sort(selection, new Comparator<Article>() {
                        @Override
                        public int compare(Article left, Article right) {
                            return DateUtil.manualParseDateToCal(right.getDate()).compareTo(DateUtil.manualParseDateToCal(left.getDate()));
                        }
                    });
                    // A response with too few posts still replaces the list, but the listener gets
                    // no callback.
                    if(selection.size() >= C.NB_ARTICLE_IN_SELECTION){
                        listener.onSelectionLoaded(getSelectionOnly());
                    }
                } catch (Exception e) {
                }
            }

            // On failure the listener is never called.
            @Override
            public void onFailed(HTTPRequest request) {

            }
        });
        sender.start();
    }

    public interface OnSelectionLoaded{
        public void onSelectionLoaded(ArrayList<Article> selection);
    }

}
