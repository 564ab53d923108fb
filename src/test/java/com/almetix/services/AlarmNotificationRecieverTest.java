package com.almetix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.almetix.AppTest;
import com.almetix.commom_classes.SaveData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmNotificationRecieverTest extends AppTest {
    Context context = RuntimeEnvironment.getApplication();
    SaveData saveData = new SaveData(context);

    void signIn(String email) throws Exception {
        String password = account(email);
        saveData.save("token", token(email, password));
    }

    @Test
    public void alarmReportsTheSavedLocationAndSchedulesTheNext() throws Exception {
        signIn("alarm@example.com");
        saveData.save("lat", "19.07");
        saveData.save("lng", "72.87");
        saveData.save("location", "Mumbai");
        new AlarmNotificationReciever().onReceive(context, new Intent());
        idle();

        assertEquals("19.07", backend.account("alarm@example.com").location.get("lat"));
        assertEquals("72.87", backend.account("alarm@example.com").location.get("long"));
        assertEquals("Mumbai", backend.account("alarm@example.com").location.get("location_detail"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmNotificationReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noSavedLocationSendsNothing() throws Exception {
        signIn("nolocation@example.com");
        new AlarmNotificationReciever().onReceive(context, new Intent());
        idle();

        assertNull(backend.account("nolocation@example.com").location);
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
