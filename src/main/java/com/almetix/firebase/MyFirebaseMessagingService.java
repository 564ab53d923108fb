/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is stored under
 * "fcm_token" through SaveData. Each incoming message's "body" data value is posted as a
 * notification that opens SplashActivity when tapped. On Android O and later the notification is
 * posted through channel "0", which is registered before posting. Older releases use a builder
 * without a channel, with big-text style and the primary colour. Both branches use notification ID
 * 2, so a new message replaces one still on screen rather than adding another.
 */
package com.almetix.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.almetix.R;
import com.almetix.activities.SplashActivity;
import com.almetix.commom_classes.SaveData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token: " + token);
        // Stored under a literal key that is not in Keys, so readers must use the same string.
        new SaveData(this).save("fcm_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "Notification Message DATA: " + remoteMessage.getData());

        // A message without a "body" entry still posts a notification, with null text.
        if (remoteMessage.getData() != null)
        {
            try
            {
                // Exceptions while building or posting are caught and logged, so one bad message
                // does not crash the service.
                showDefaultNotification(remoteMessage.getData().get("body"));

            }
            catch (Exception e){e.printStackTrace();}
        }
    }

   public void showDefaultNotification(String message)
   {
       // Both locals start as null, so the null checks below always pass and the channel is
       // rebuilt on every call.
       NotificationChannel mChannel = null;
       NotificationManager notifManager = null;
       String channelid = "0";
       // Shared by both branches, so each new notification replaces the previous one.
       int notificationID = 2;

       if (notifManager == null) {
           notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
       }

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
       {

           Intent intent = new Intent(this, SplashActivity.class);
           int importance = NotificationManager.IMPORTANCE_HIGH;
           AudioAttributes attributes = new AudioAttributes.Builder()
                   .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                   .setUsage(AudioAttributes.USAGE_ALARM)
                   .build();
           if (mChannel == null)
           {

               // Registering an existing channel ID updates its name and description but keeps its
               // importance and other settings, so a later importance change needs a new channel
               // ID.
               mChannel = new NotificationChannel(channelid,
                       getString(R.string.app_name),
                       importance);
               // The channel description in system settings becomes the latest message text.
               mChannel.setDescription(message);
               mChannel.enableVibration(true);
               mChannel.setShowBadge(true);
               notifManager.createNotificationChannel(mChannel);

           }
           NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelid);

           // The same request code and FLAG_UPDATE_CURRENT reuse a single PendingIntent, updating
           // it each time instead of creating a new one.
           PendingIntent pendingIntent = PendingIntent.getActivity(this, 1251, intent,
                   PendingIntent.FLAG_UPDATE_CURRENT);
           // Auto-cancel removes the notification when the user taps it.
           mBuilder.setContentTitle(getString(R.string.app_name))
                   .setSmallIcon(R.mipmap.app_icon)
                   .setContentText(message)
                   .setAutoCancel(true)
                   .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                           R.mipmap.app_icon))
                   .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                   .setContentIntent(pendingIntent);
           mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
           Notification notification = mBuilder.build();
           notifManager.notify(notificationID, notification);

       }else {

           Intent intent = new Intent(this, SplashActivity.class);
           PendingIntent pendingIntent = PendingIntent.getActivity(this, 1251, intent, PendingIntent.FLAG_UPDATE_CURRENT);
           // Builder without a channel ID, used only below Android O, where channels do not exist;
           // BigTextStyle lets long messages expand.
           NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                   .setContentTitle(getString(R.string.app_name))
                   .setContentText(message)
                   .setAutoCancel(true)
                   .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                   .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                   .setSmallIcon(R.mipmap.app_icon)
                   .setContentIntent(pendingIntent)
                   .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(getString(R.string.app_name))
                           .bigText(message));
           Notification notification = notificationBuilder.build();
           NotificationManager notificationManager =
                   (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
           // Same ID as the O-and-later branch, so a newer message replaces the older one.
           notificationManager.notify(notificationID /* ID of notification */, notification);
       }
   }
}
