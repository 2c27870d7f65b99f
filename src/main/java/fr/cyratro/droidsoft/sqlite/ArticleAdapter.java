/*
 * Keeps articles in a local SQLite "article" table that serves both as a per-feed cache and as a
 * favorites list. Cache rows are tagged by their api value, favorites by favori = 1. Reads run
 * synchronously on the caller's thread and rebuild Article objects through parseCursor. Writes run
 * on an ExecutorThread and report back through a Handler. Comments are stored and loaded through
 * CommentaireAdapter, keyed by article ID.
 */
package fr.cyratro.droidsoft.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.Attachment;
import fr.cyratro.droidsoft.model.Author;
import fr.cyratro.droidsoft.model.Category;
import fr.cyratro.droidsoft.model.Comment;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.Images;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ArticleAdapter {

    /**
     * Codes ExecutorThread posts to its Handler; the Handlers built in this class act only on
     * ON_FINISH.
     */
    private static final int ON_START = 0;
    private static final int ON_FINISH = 1;
    private static final int ON_ERROR = -1;

    private SQLiteDatabase db;
    private Context context;

    /**
     * The context is kept so each write and each parsed row can build a CommentaireAdapter.
     */
    public ArticleAdapter(Context context) {
        db = DBOpenHelper.getDatabase(context);
        this.context = context;
    }

    /**
     * Returns the first matching row as an Article, or null when none exists; the save methods use
     * this to choose between insert and update.
     */
    public Article getArticleWithId(int id) {
        String query = "SELECT * FROM article WHERE _id = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        Article article;
        if (cursor.moveToFirst()) {
            article = parseCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
            article = null;
        }
        return article;
    }

    /**
     * Counts rows flagged as favorites; gives 0 if the cursor has no row.
     */
    public int getFavoriteCount() {
        String query = "SELECT COUNT(*) FROM article WHERE favori = 1;";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            int favCount = cursor.getInt(0);
            cursor.close();
            return favCount;
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * True only when a row with this ID exists and has favori = 1.
     */
    public boolean isAFavorite(int postID) {
        String query = "SELECT COUNT(*) FROM article WHERE favori = 1 AND _id = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(postID)});
        if (cursor.moveToFirst()) {
            int favCount = cursor.getInt(0);
            cursor.close();
            if (favCount > 0)
                return true;
            else return false;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Logs the title of every row, each rebuilt through parseCursor, which also loads that row's
     * comments.
     */
    public void test() {
        String query = "SELECT * FROM article;";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (int i=1; i<=cursor.getCount(); i++) {
                Log.v("DB", parseCursor(cursor).getTitle());
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * page is 1-based with 10 rows per page, newest first by the stored millisecond date. For page
     * 3 the offset is (3-1)*10 = 20, so rows 21 to 30 are returned.
     */
    public Article[] getCache(String api, int page) {
        ArrayList<Article> results = new ArrayList<>();
        String query = "SELECT * FROM article WHERE api = ? ORDER BY date DESC LIMIT "+((page-1)*10)+", 10;";
        Cursor cursor = db.rawQuery(query, new String[]{api});
        if (cursor.moveToFirst()) {
            // moveToFirst already points at row one, so the loop reads the current row and then
            // advances, getCount() times in all.
            for (int i=1; i<=cursor.getCount(); i++) {
                results.add(parseCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Copies the list into an array; no matching rows give an empty array, never null.
        Article[] array = new Article[results.size()];
        for (int i=0; i<results.size(); i++) {
            array[i] = results.get(i);
        }
        return array;
    }

    public int getCacheCount(String api) {
        String query = "SELECT COUNT(*) FROM article WHERE api = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{api});
        if (cursor.moveToFirst()) {
            int cacheCount = cursor.getInt(0);
            cursor.close();
            return cacheCount;
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * Same 10-row paging as getCache, but no ORDER BY is given, so the row order is whatever
     * SQLite returns.
     */
    public Article[] getFavorisWithPage(int page) {
        ArrayList<Article> results = new ArrayList<>();
        String query = "SELECT * FROM article WHERE favori = 1 LIMIT "+((page-1)*10)+", 10;";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (int i=1; i<=cursor.getCount(); i++) {
                results.add(parseCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Article[] array = new Article[results.size()];
        for (int i=0; i<results.size(); i++) {
            array[i] = results.get(i);
        }
        return array;
    }

    public void saveArticle(final Article article, final boolean favori, final String api, final Runnable onFinish) {
        // The handler binds to the calling thread's Looper, so onFinish runs there. ExecutorThread
        // sends ON_FINISH only when the write completed.
        new ExecutorThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ON_FINISH:
                        if (onFinish != null)
                            onFinish.run();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // Left empty when any link in the attachment chain is missing, including an empty
                // attachments array; every such exception is dropped.
                String imgUrl = "";
                try { imgUrl = article.getAttachments()[0].getImages().getMedium().getUrl(); } catch (Exception e) { }
                values.put("_id", article.getId());
                // Html.fromHtml turns the title and excerpt into plain text, while contenu keeps
                // the raw content.
                values.put("titre", Html.fromHtml(article.getTitle()).toString());
                values.put("auteur", article.getAuthor().getName());
                values.put("image", imgUrl);
                String categorie = "";
                boolean first = true;
                // Categories are joined with ", ", e.g. titles "News" and "Tech" give "News,
                // Tech"; parseCursor later returns this whole text as one category.
                for (Category category : article.getCategories()) {
                    if (first)
                        first = false;
                    else categorie += ", ";
                    categorie += category.getTitle();
                }
                values.put("categorie", categorie);
                // A malformed date makes manualParseDateToCal throw; ExecutorThread catches it and
                // posts ON_ERROR, so nothing is written and onFinish does not run.
                Calendar cal = DateUtil.manualParseDateToCal(article.getDate());
                Log.v(article.getDate(), " = "+cal.getTimeInMillis());
                values.put("date", cal.getTimeInMillis());
                values.put("contenu", article.getContent());
                values.put("excerpt", Html.fromHtml(article.getExcerpt()).toString());
                // A favorite save sets favori but leaves api out; a cache save sets api but leaves
                // favori out. On update, the column not written keeps its stored value.
                if (favori) {
                    values.put("favori", 1);
                } else values.put("api", api);
                // Update writes only the columns put in values; every other column of the existing
                // row is left as it was.
                if (getArticleWithId(article.getId()) == null) {
                    // not in db
                    db.insert("article", null, values);
                } else {
                    db.update("article", values, "_id= ?", new String[]{String.valueOf(article.getId())});
                }
                // Comments are saved on the same worker thread, after the article row.
                new CommentaireAdapter(context).saveComments(article.getComments(), article.getId());
            }
        }).start();
    }

    /**
     * Rewrites the article with favori = 0 rather than deleting it, so the row stays as cache data
     * and clearCache can remove it later. The api column is not written.
     */
    public void removeFromFavorite(final Article exFavorite, final Runnable onFinish) {
        new ExecutorThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ON_FINISH:
                        if (onFinish != null)
                            onFinish.run();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                String categorie = "";
                boolean first = true;
                for (Category category : exFavorite.getCategories()) {
                    if (first)
                        first = false;
                    else categorie += ", ";
                    categorie += category.getTitle();
                }
                String imgUrl = "";
                try {
                    imgUrl = exFavorite.getAttachments()[0].getImages().getMedium().getUrl();
                } catch (Exception e) { }
                values.put("_id", exFavorite.getId());
                values.put("titre", Html.fromHtml(exFavorite.getTitle()).toString());
                values.put("categorie", categorie);
                values.put("auteur", exFavorite.getAuthor().getName());
                values.put("image", imgUrl);
                // Parsed through the shared formatter; on a ParseException the date column is left
                // out, so an existing row keeps its old date and a new row gets none.
                try {
                    Date date = DateUtil.format.parse(exFavorite.getDate());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    values.put("date", cal.getTimeInMillis());
                } catch (ParseException e) {}
                values.put("contenu", exFavorite.getContent());
                values.put("excerpt", Html.fromHtml(exFavorite.getExcerpt()).toString());
                values.put("favori", 0);
                if (getArticleWithId(exFavorite.getId()) == null) {
                    // not in db
                    db.insert("article", null, values);
                } else {
                    db.update("article", values, "_id= ?", new String[]{String.valueOf(exFavorite.getId())});
                }
                new CommentaireAdapter(context).saveComments(exFavorite.getComments(), exFavorite.getId());
            }
        }).start();
    }

    /**
     * Deletes non-favorite rows except those tagged "get_recent_posts" or the localized selection
     * label. A row whose api is NULL is kept too, because comparing NULL with <> yields NULL, not
     * true.
     */
    public void clearCategoriesCache(Context c) {
        Log.v("CACHE", "CATEG CACHE CLEARED");
        db.execSQL("DELETE FROM article WHERE favori = 0 AND api <> \"get_recent_posts\" AND api <> \""+c.getString(R.string.menu_la_selection)+"\";");
    }

    /**
     * Removes every row with favori = 0; favorites stay.
     */
    public void clearCache() {
        Log.v("CACHE", "ALL CACHE CLEARED");
        db.execSQL("DELETE FROM article WHERE favori = 0;");
    }

    /**
     * Rebuilds an Article from the cursor's current row without moving the cursor. The date comes
     * back as text in the DateUtil pattern from the stored milliseconds.
     */
    private Article parseCursor(Cursor cursor) {
        Article article = new Article();
        article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        article.setTitle(cursor.getString(cursor.getColumnIndex("titre")));
        Category categorie = new Category();
        categorie.setTitle(cursor.getString(cursor.getColumnIndex("categorie")));
        article.setCategories(new Category[]{categorie});
        long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        article.setDate(DateUtil.format.format(cal.getTime()));
        Author auteur = new Author();
        auteur.setName(cursor.getString(cursor.getColumnIndex("auteur")));
        article.setAuthor(auteur);
        // One attachment is rebuilt, and all four image sizes share the stored URL with a
        // placeholder size of 1 by 1, so the medium-image lookup used when saving still finds it.
        Attachment attachment = new Attachment();
        Images.Image image = new Images.Image();
        image.setUrl(cursor.getString(cursor.getColumnIndex("image")));
        image.setWidth(1);
        image.setHeight(1);
        Images images = new Images();
        images.setFull(image);
        images.setLarge(image);
        images.setMedium(image);
        images.setThumbnail(image);
        attachment.setImages(images);
        article.setAttachments(new Attachment[]{attachment});
        article.setContent(cursor.getString(cursor.getColumnIndex("contenu")));
        article.setExcerpt(cursor.getString(cursor.getColumnIndex("excerpt")));
        // Comments are loaded by the row's _id, and the comment count is set from how many were
        // found.
        Comment[] comments = new CommentaireAdapter(context).getCommentsWithArticleId(cursor.getInt(cursor.getColumnIndex("_id")));
        article.setComments(comments);
        article.setComment_count(comments.length);
        return article;
    }

    /**
     * Posts ON_START, runs the task, then posts ON_FINISH if it completed, or ON_ERROR with the
     * exception if it threw.
     */
    private static class ExecutorThread extends Thread {

        /**
         * The Handler that receives the messages and the task to run on this thread.
         */
        private Handler handler;
        private Runnable whatToDo;

        public ExecutorThread(Handler handler, Runnable whatToDo) {
            this.handler = handler;
            this.whatToDo = whatToDo;
        }

        @Override
        public void run() {
            // ON_START is posted first. ON_FINISH follows only when the task returns normally; any
            // exception it throws is posted as ON_ERROR with the exception in msg.obj.
            handler.sendEmptyMessage(ON_START);
            try {
                whatToDo.run();
                handler.sendEmptyMessage(ON_FINISH);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = ON_ERROR;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        }

    }

}
