/*
 * Refreshes a home-screen widget when a broadcast with the widget update action arrives. It starts
 * a background task that requests one post from the site's JSON API. On success the response is
 * parsed with Gson into a Page, and new widget views are built from the first post's title and
 * date. Four views are wired to WidgetProvider's button intent, the layout opens KeyUpActivity,
 * and the result is handed to WidgetProvider.pushWidgetUpdate.
 */
package fr.cyratro.droidsoft.widget;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.activity.KeyUpActivity;
import fr.cyratro.droidsoft.http.HTTPRequest;
import fr.cyratro.droidsoft.model.Article;
import fr.cyratro.droidsoft.model.DateUtil;
import fr.cyratro.droidsoft.model.Page;
import fr.cyratro.droidsoft.util.C;

public class WidgetIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
            // Each matching broadcast starts a new task, so the network request stays off the main
            // thread.
            new GetData(context).execute();
        }
    }

    private class GetData extends AsyncTask<String, String, String> {

        /**
         * Kept so the response callback can build views and intents.
         */
        Context c = null;

        public GetData(Context c) {
            this.c = c;
        }

        /**
         * Requests the most recent post from the site and hands the response
         * to parseArticles once it arrives.
         * @param jsonData unused
         */
        @Override
        protected String doInBackground(final String... jsonData) {
            HTTPRequest request = new HTTPRequest("https://droidsoft.fr/", 1, c);
            request.addGetParameter("json", C.API_ACCUEIL);
            // A count of 1 on page 1 asks for a single post, which is why parseArticles reads only
            // index 0.
            request.addGetParameter("count", String.valueOf(1));
            request.addGetParameter("page", "1");
            request.setOnFinish(new HTTPRequest.OnFinish() {
                @Override
                public void onSuccess(String response,
                                      final HTTPRequest httpRequest) {
                    parseArticles(c, response);
                }

                @Override
                public void onFailed(final HTTPRequest httpRequest) {
                    // On failure only the URL is printed, and the widget keeps its current
                    // content.
                    System.out.println(httpRequest.getUrl());
                }
            });

            try {
                request.execute();
            } catch (Exception e) {
                Log.e("HTTP", "ERROR");
                e.printStackTrace();
            }
            // The result is unused, because the widget is updated from the success callback.
            return null;
        }


        /**
         * Parses the JSON response into a Page object and updates the widget
         * with the title and date of its first post.
         * @param c the context used to build the widget views
         * @param json the JSON response
         */
        private void parseArticles(final Context c, final String json) {
            Gson jsonGSon = new Gson();
            Page page = jsonGSon.fromJson(json, Page.class);
            Article newArticle = page.getPosts()[0];

            RemoteViews remoteView = new RemoteViews(c.getPackageName(), R.layout.widget_layout);

            remoteView.setOnClickPendingIntent(R.id.sync_button, WidgetProvider.buildButtonPendingIntent(c));
            remoteView.setOnClickPendingIntent(R.id.heading, WidgetProvider.buildButtonPendingIntent(c));
            remoteView.setOnClickPendingIntent(R.id.content, WidgetProvider.buildButtonPendingIntent(c));
            // All four views get the same button intent, so a tap on any of them behaves alike.
            remoteView.setOnClickPendingIntent(R.id.lsync, WidgetProvider.buildButtonPendingIntent(c));

            remoteView.setTextViewText(R.id.heading, newArticle.getTitle());
            // The post's date string is parsed manually into a Calendar, then formatted with the
            // shared formatter in C.
            remoteView.setTextViewText(R.id.content, C.format.format(DateUtil.manualParseDateToCal(newArticle.getDate()).getTime()));

            Intent doneIntent = new Intent(c, KeyUpActivity.class);
            doneIntent.putExtra("DONE_TASK", "DOOOOM");
            // Uses request code 0 and no flags.
            PendingIntent onDoneIntent = PendingIntent.getActivity(c, 0, doneIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.layout, onDoneIntent);

            WidgetProvider.pushWidgetUpdate(c, remoteView);

        }

    }
}
