/*
 * Shows the web app in a WebView, hands it the saved sign-in, records the device position and
 * schedules AlarmNotificationReciever's alarms. onCreate loads Config.BASE_URL. The first
 * onPageFinished writes satellizer_token and ngStorage-user from SaveData into the page's
 * localStorage and reloads. With fine-location permission it applies the last known fix from
 * network and GPS and asks both for updates. Each fix is saved as lat, lng and an address line
 * under location, and onDestroy removes the listener.
 */
package com.almetix.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almetix.R;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.SaveData;
import com.almetix.services.AlarmNotificationReciever;

import java.util.List;

import org.json.JSONObject;

/**
 * The signed-in screen: shows the web app, handing it the sign-in that was saved, keeps the
 * device's location saved for the location report, and starts that report.
 */
public class MainActivity extends Activity implements LocationListener {
    WebView webView;
    SaveData saveData;
    LocationManager locationManager;
    /**
     * Set on the first finished page; the reload fires onPageFinished again, and this flag keeps
     * that from injecting and reloading in a loop.
     */
    boolean isSignInHandedOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        saveData = new SaveData(this);

        webView = findViewById(R.id.webView);
        // JavaScript runs the javascript: URL below, and DOM storage turns on the localStorage it
        // writes to.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The web app reads its sign-in from localStorage, so it is written there once
                // and the page reloaded to start signed in.
                if (!isSignInHandedOver) {
                    isSignInHandedOver = true;
                    // JSONObject.quote turns each saved value into a double-quoted string with
                    // quotes and backslashes escaped, e.g. ab"c becomes "ab\"c", so the value
                    // cannot end the script early.
                    view.loadUrl("javascript:localStorage.setItem('satellizer_token', " + JSONObject.quote(saveData.get("satellizer_token")) + ");"
                            + "localStorage.setItem('ngStorage-user', " + JSONObject.quote(saveData.get("ngStorage-user")) + ");"
                            + "location.reload();");
                }
            }
        });
        webView.loadUrl(Config.BASE_URL);

        // Without the permission no LocationManager is fetched and the field stays null, which
        // onDestroy checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> enabled = locationManager.getProviders(true);
            // Network is handled before GPS, so if both have a last fix, GPS's is applied second
            // and stays saved.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (enabled.contains(provider)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null)
                        onLocationChanged(last);
                    // At most one update about every 60 seconds, with a minimum distance of 0 so
                    // the device need not move.
                    locationManager.requestLocationUpdates(provider, 60000, 0, this);
                }
            }
        }

        // Runs on every onCreate, whether or not location permission was granted.
        new AlarmNotificationReciever().scheduleAlarms(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored as decimal text, e.g. latitude 48.5 is saved as "48.5".
        saveData.save("lat", String.valueOf(location.getLatitude()));
        saveData.save("lng", String.valueOf(location.getLongitude()));
        // Starting empty means location is overwritten with an empty value when no address is
        // found, not left with an older one.
        String detail = "";
        try {
            // Asks for at most one result and uses that address's first line.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                detail = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            // A failed lookup is only logged; lat and lng are already saved, and location is saved
            // below.
            e.printStackTrace();
        }
        saveData.save("location", detail);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the permission was missing at onCreate, so there is nothing to remove.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }
}
