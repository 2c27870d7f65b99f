/*
 * Builds and posts a system notification that opens KeyUpActivity with an article ID as an extra.
 * Every call reuses one notification ID and one PendingIntent request code. The only difference
 * between API levels is a large icon, added on Honeycomb and later.
 */
package fr.cyratro.droidsoft.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fr.cyratro.droidsoft.R;
import fr.cyratro.droidsoft.activity.KeyUpActivity;

public class NotificationUtil {

    /**
     * Counts calls to generateNotification for the life of the process, starting at 0.
     */
    public static int NB_NOTIF = 0;

    public static void generateNotification(Context context, String title, String content, String ticker, String articleID) {
        NB_NOTIF++;
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The article ID goes in the "ID" extra; because the PendingIntent is updated in place, a
        // tap always opens the article from the most recent call.
        Intent launchNotificationIntent = new Intent(context, KeyUpActivity.class);
        launchNotificationIntent.putExtra("ID", articleID);

        // update the extras of a pending intent left by an earlier notification
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;

        // Only from Honeycomb on is a large icon decoded, from the same drawable as the small
        // icon; older versions build the same notification without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
            // Auto-cancel removes the notification once tapped, BigTextStyle shows the full
            // content when it is expanded, and the default notification sound plays.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(largeIcon)
                    .build();
        } else
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_notification)
                    .build();

        // The fixed ID 1 makes each new notification replace any earlier one still shown instead
        // of stacking beside it.
        mNotificationManager.notify(1, notification);
    }

}
