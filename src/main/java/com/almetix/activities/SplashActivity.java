/*
 * Shows the splash layout for a fixed delay, then asks for fine and coarse location permission.
 * Once both are granted it routes the user: straight to LoginActivity if no token is stored,
 * otherwise through a login request that replays the email and password saved by an earlier
 * sign-in. On success the reply leads to MainActivity or RegisterActivity, depending on whether a
 * box is returned. A 400 opens RegisterEmailActivity in code mode, and any other error or
 * unreadable reply opens LoginActivity. SaveData supplies the stored credentials and receives the
 * fresh token.
 */
package com.almetix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.almetix.R;
import com.almetix.commom_classes.CallMobileAPI;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.Functions;
import com.almetix.commom_classes.InternetReachability;
import com.almetix.commom_classes.Keys;
import com.almetix.commom_classes.SaveData;
import com.almetix.commom_classes.Utils;
import com.almetix.interfac.AsyncTaskCompleteListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Delay before the permission request starts, in milliseconds: 2000 ms gives two seconds of
     * splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    InternetReachability internet;
    SaveData saveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        saveData = new SaveData(SplashActivity.this);
        internet = new InternetReachability(SplashActivity.this);

        // The Handler is created on the main thread in onCreate, so askPermissions runs there
        // after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                askPermissions();

            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Automatic login with the credentials stored by RegisterEmailActivity.getToken; called only
     * when a token is already stored and permissions are granted.
     */
    public void loadAPI() {
        if (internet.isConnected()) {
            String API;
            API = Config.LOGIN_API;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + API);
            nameValuePairs.add(new BasicNameValuePair(Keys.EMAIL, saveData.get(Keys.EMAIL)));
            nameValuePairs.add(new BasicNameValuePair(Keys.PASSWORD, saveData.get(Keys.PASSWORD)));
            nameValuePairs.add(new BasicNameValuePair(Keys.DEVICE_ID, saveData.get("fcm_token")));
            CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A 400 is treated as an unverified account, so RegisterEmailActivity
                        // opens directly in code mode with the stored email prefilled. The
                        // getJSONArray call throws if "errors.message" is missing, which sends the
                        // user to LoginActivity through the catch instead.
                        if (jsonObject.has("status_code") && jsonObject.getInt("status_code") == 400) {
                            jsonObject.getJSONObject("errors").getJSONArray("message");
                            startActivity(new Intent(SplashActivity.this, RegisterEmailActivity.class).putExtra("verification", true).putExtra("email", saveData.get(Keys.EMAIL)));
                            finish();
                        } else if (jsonObject.getString("errors").equals("false")) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject(Keys.DATA);
                            // Only the token, its copy under "satellizer_token" and the user JSON
                            // are refreshed; the stored email and password stay as they were.
                            saveData.save(Keys.TOKEN, jsonObjectData.getString(Keys.TOKEN));
                            saveData.save("satellizer_token", jsonObjectData.getString(Keys.TOKEN));
                            saveData.save("ngStorage-user", jsonObjectData.getJSONObject("user").toString());
                            // A missing or non-object "box" throws and routes to RegisterActivity;
                            // otherwise the slug is stored and MainActivity opens.
                            try {
                                jsonObjectData.getJSONObject("box");
                                saveData.save("box", "true");
                                saveData.save(Keys.SLUG, jsonObjectData.getJSONObject("box").getString(Keys.SLUG));
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                                finish();
                            }


                        } else if (jsonObject.getJSONObject("errors").has("email")) {
                            // Email or message errors mean the stored credentials were rejected,
                            // so the user goes to the manual login screen.
                            jsonObject.getJSONObject("errors").getJSONArray("email");
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();

                        } else if (jsonObject.getJSONObject("errors").has("message")) {
                            jsonObject.getJSONObject("errors").getJSONArray("message");
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }

                    } catch (JSONException e) {
                        // An unparsable reply, or one lacking a field a branch reads, also falls
                        // back to LoginActivity, so the splash does not stay up after such a
                        // reply.
                        e.printStackTrace();
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }, nameValuePairs);
            mAuthTask.execute(API);
        } else {
            // Without a connection only a toast is shown and nothing else is scheduled, so the
            // splash stays on screen.
            Toast.makeText(SplashActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Non-cancelable prompt offering Resend Code, which calls resendCode, or Cancel, which only
     * closes it.
     */
    public void resendDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Resend Code", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resendCode();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Asks the server to resend the code to the stored email. On success RegisterEmailActivity
     * opens in code mode, and this screen stays open because finish is not called.
     */
    public void resendCode() {
        if (internet.isConnected()) {
            String API;
            API = Config.RESEND_CODE_API;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + API);
            nameValuePairs.add(new BasicNameValuePair(Keys.EMAIL, saveData.get(Keys.EMAIL)));
            CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("errors").equals("false")) {
                            startActivity(new Intent(SplashActivity.this, RegisterEmailActivity.class).putExtra("verification", true).putExtra("email", saveData.get(Keys.EMAIL)));
                        } else if (jsonObject.getJSONObject("errors").has("email")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), SplashActivity.this);
                        } else if (jsonObject.getJSONObject("errors").has("message")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), SplashActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs);
            mAuthTask.execute(API);
        } else {
            Toast.makeText(SplashActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests both location permissions through Dexter; onSameThread delivers the callbacks on
     * the calling thread.
     */
    public void askPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    // An empty stored token means there was no earlier successful login, so the
                    // user goes to LoginActivity without a network call.
                    if (saveData.get(Keys.TOKEN).equals("")) {
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        loadAPI();
                    }
                } // check for permanent denial of any permission
                // A permanent denial hands over to Functions.showSettingsDialog. Any other refusal
                // calls askPermissions again, so the request repeats until both permissions are
                // granted or one is permanently denied. When all are granted, neither branch runs.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    Functions.showSettingsDialog(SplashActivity.this);
                } else if (!report.areAllPermissionsGranted()) {
                    // denied for now: ask again
                    askPermissions();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(
                    List<PermissionRequest> permissions,
                    PermissionToken token) {
                // Continuing without showing a rationale lets the system prompt appear again at
                // once.
                token.continuePermissionRequest();
            }


        }).onSameThread().check();
    }
}
