/*
 * Posts a single high-importance notification that carries a count and opens NavActivity when
 * tapped, but only on Android O (API 26) and later; on older versions notifyCountChange does
 * nothing. Each call builds a new channel, registers it, and posts under the same notification id,
 * so the newest notification replaces the previous one. The static fields keep the channel and
 * manager from the last call. Any exception is logged and swallowed.
 */
package com.talmezo.fluencyflex.gui.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BadgeManager  {

    private static final Logger logger = LoggerFactory.getLogger(BadgeManager.class.getSimpleName());
    /**
     * The id is fixed, so every post replaces the earlier notification instead of adding another.
     */
    static  int notificationId = 1;
    /**
     * The same id is used for the channel and for the builder, so the notification is posted on
     * this channel.
     */
    static  String channelId = "DocumentCount";
    static NotificationManager notificationManager;
    static NotificationChannel mChannel;
    public static void notifyCountChange(int count,Context ctx) {
        try {
            // The channel APIs and the channel-aware Notification.Builder constructor exist only
            // from API 26.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent resultIntent = new Intent(ctx, NavActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the current time cast to int, so each call gets its own
                // PendingIntent. FLAG_ONE_SHOT lets the intent fire only once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_ONE_SHOT);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mChannel = new NotificationChannel(channelId, "Document Count", NotificationManager.IMPORTANCE_HIGH);
                String ctx_desc = ctx.getString(R.string.strings_badge_manager);
                mChannel.setDescription(ctx_desc);
                mChannel.setShowBadge(true);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                Notification.Builder builder = new Notification.Builder(ctx, channelId)
                        .setSmallIcon(R.drawable.icon_about_flex)
                        .setContentTitle("")
                        .setContentText(ctx_desc)
                        .setAutoCancel(true)
                        .setNumber(count + 1)
                        .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                        .setSound(alarmSound, AudioManager.STREAM_NOTIFICATION)
                        .setCategory(Notification.CATEGORY_RECOMMENDATION)
                        .setContentIntent(resultPendingIntent);
                notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                // Registering again with an id that already exists does not create a second
                // channel.
                notificationManager.createNotificationChannel(mChannel);
                notificationManager.notify(notificationId, builder.build());
            }
        }catch(Exception e){
            logger.error("Error somehow in notification:", e);
        }
    }

}
