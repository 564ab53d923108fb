/*
 * Broadcast receiver that re-arms its own alarm each time it fires and reports the saved device
 * location to a server. onReceive builds the connectivity checker and stored-data helper, calls
 * scheduleAlarms, then calls updateLocationAPI only when token, latitude and longitude are all
 * non-empty. updateLocationAPI sends nothing while offline; otherwise it posts the saved
 * coordinates and location text and ignores the reply.
 */
package com.almetix.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almetix.commom_classes.CallMobileAPI;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.InternetReachability;
import com.almetix.commom_classes.Keys;
import com.almetix.commom_classes.SaveData;
import com.almetix.interfac.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlarmNotificationReciever extends BroadcastReceiver {
    /**
     * Both fields are set in onReceive and read by updateLocationAPI, so that method must run
     * after onReceive.
     */
    SaveData saveData;
    InternetReachability internet;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Alarm", "Ringing........");

        internet = new InternetReachability(context);
        saveData = new SaveData(context);
        // Re-arming happens before the token check, so the alarm keeps cycling even when no
        // location is sent.
        scheduleAlarms(context);

        Log.e("user Location", "......" + saveData.get("lat") + "  " + saveData.get("lng"));
        Log.e("user ID", "......" + ("".equals(saveData.get("token")) ? "none" : "present"));

        // Location is only sent when a token and coordinates are stored
        if (!saveData.get(Keys.TOKEN).equals("") &&
                !saveData.get("lat").equals("") && !saveData.get("lng").equals("")) {
            updateLocationAPI(context);
        }

    }

    public void scheduleAlarms(Context mContext) {
        Intent alarmIntent = new Intent(mContext, AlarmNotificationReciever.class);
        // Request code 0 and an identical intent make every call target the same alarm, so
        // AlarmManager replaces the earlier one rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, alarmIntent, 0);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // set the current time, then delay the first trigger
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, 4);
        calendar.add(Calendar.SECOND, 59);
        // Example: a ring at 10:00:00 sets the first trigger near 10:04:59, repeating daily; since
        // each ring replaces the alarm, the next delivery comes roughly five minutes later.
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }


    //UPDATE LOCATION
    public void updateLocationAPI(Context context) {

        if (internet.isConnected()) {
            String api = Config.LOCATION_API;
            // The server reply is not used.
            AsyncTaskCompleteListener mCallback = new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {

                }
            };

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("lat", saveData.get("lat")));
            // The stored key lng is sent under the name long; location_detail is sent even when
            // empty.
            pairs.add(new BasicNameValuePair("long", saveData.get("lng")));
            pairs.add(new BasicNameValuePair("location_detail", saveData.get("location")));


            Log.v("API", "API : " + api);
            Log.v("API", "API : " + pairs);


            CallMobileAPI callMobileAPI = new CallMobileAPI(context, false, mCallback, pairs);
            callMobileAPI.execute(api);
        }
    }
}
