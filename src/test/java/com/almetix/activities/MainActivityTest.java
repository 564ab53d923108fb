package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.almetix.AppTest;
import com.almetix.R;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTest {
    Context context = RuntimeEnvironment.getApplication();
    SaveData saveData = new SaveData(context);

    static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void webAppIsLoadedAndHandedTheSavedSignIn() {
        saveData.save("satellizer_token", "token-'1'");
        saveData.save("ngStorage-user", "{\"id\":7,\"email\":\"web@example.com\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(Config.BASE_URL, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        shadow.getWebViewClient().onPageFinished(webView, Config.BASE_URL);
        String handOver = shadow.getLastLoadedUrl();
        assertEquals("javascript:localStorage.setItem('satellizer_token', \"token-'1'\");"
                + "localStorage.setItem('ngStorage-user', \"{\\\"id\\\":7,\\\"email\\\":\\\"web@example.com\\\"}\");"
                + "location.reload();", handOver);
        // The reloaded page finishes too: the sign-in is not handed over again.
        webView.loadUrl("about:blank");
        shadow.getWebViewClient().onPageFinished(webView, Config.BASE_URL);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }

    @Test
    public void locationIsSavedAndTheReportScheduled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 18.52, 73.85));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("18.52", saveData.get("lat"));
        assertEquals("73.85", saveData.get("lng"));
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.97, 77.59));
        idle();
        assertEquals("12.97", saveData.get("lat"));
        assertEquals("77.59", saveData.get("lng"));
    }
}
