/*
 * Drives a two-mode email sign-up screen: in email mode the user submits an address to request a
 * one-time code, and in code mode the user submits that code, which is verified and then used as
 * the password for a login. The boolean isVerificationCode picks the mode. Button handlers and
 * server replies both flip it, and the matching views are shown or hidden with it. Every server
 * call goes through CallMobileAPI with a completion listener that parses the JSON reply and
 * branches on its "errors" field. A successful login stores the token and user data in SaveData
 * and moves on to the main or registration screen.
 */
package com.almetix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.almetix.R;
import com.almetix.commom_classes.CallMobileAPI;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.InternetReachability;
import com.almetix.commom_classes.Keys;
import com.almetix.commom_classes.SaveData;
import com.almetix.commom_classes.Utils;
import com.almetix.interfac.AsyncTaskCompleteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterEmailActivity extends Activity {
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.edtCode)
    EditText edtCode;
    @BindView(R.id.copyright)
    TextView copyright;
    /**
     * Checked before every request; with no connection no request is sent and only a message is
     * shown.
     */
    InternetReachability internet;
    /**
     * Key-value store for the session; getToken reads the "fcm_token" device id from it and writes
     * the token, email, code and user JSON into it.
     */
    SaveData saveData;
    @BindView(R.id.txt_resend_code)
    TextView txt_resend_code;
    String email;
    /**
     * True while the screen is in code-entry mode; registerEmail uses it to choose between
     * verifying a code and requesting one, and goBack uses it to step back to email mode instead
     * of closing.
     */
    boolean isVerificationCode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        ButterKnife.bind(this);
        internet = new InternetReachability(this);
        saveData = new SaveData(this);
        // An intent carrying a "verification" extra prefills the address; SplashActivity sends
        // true together with the stored email. Only a true value switches straight into code mode
        // with the email field hidden, while false stays in email mode but still shows the resend
        // link.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("verification")) {
                txt_resend_code.setVisibility(View.VISIBLE);
                isVerificationCode = getIntent().getBooleanExtra("verification", false);
                edtEmail.setText(getIntent().getStringExtra("email"));
                if (isVerificationCode) {
                    isVerificationCode = true;
                    edtEmail.setVisibility(View.GONE);
                    txt_resend_code.setVisibility(View.VISIBLE);
                    edtCode.setVisibility(View.VISIBLE);
                }
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String year = dateFormat.format(new Date());
        copyright.setText("Copyright © 2015-" + year + " Acme Apps Inc. | All Rights Reserved");
    }

    /**
     * From code mode, Back returns to email mode and keeps the typed address so the user can
     * correct it; only from email mode does it close the screen.
     */
    @OnClick(R.id.lay_back)
    public void goBack() {
        if (isVerificationCode) {
            isVerificationCode = false;
            edtEmail.setVisibility(View.VISIBLE);
            txt_resend_code.setVisibility(View.GONE);
            edtCode.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Requests a code for the trimmed address; registerEmail calls it only after the address
     * passed the empty and pattern checks.
     */
    public void loadAPI() {
        if (internet.isConnected()) {
            String API;
            API = Config.SEND_OTP_API;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + API);
            nameValuePairs.add(new BasicNameValuePair(Keys.EMAIL, edtEmail.getText().toString().trim()));
            CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // An existing but unverified account is found by searching the raw reply
                        // text for "Unverified", ahead of the structured checks. Its first
                        // "errors.message" entry is shown and the screen switches to code mode so
                        // the code already sent can be entered.
                        if (result.contains("Unverified")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                            isVerificationCode = true;
                            edtEmail.setVisibility(View.GONE);
                            txt_resend_code.setVisibility(View.VISIBLE);
                            edtCode.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getString("errors").equals("false")) {
                            Utils.showDialog(jsonObject.getString(Keys.DATA), RegisterEmailActivity.this);
                            isVerificationCode = true;
                            edtEmail.setVisibility(View.GONE);
                            txt_resend_code.setVisibility(View.VISIBLE);
                            edtCode.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getJSONObject("errors").has("email")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), RegisterEmailActivity.this);
                        } else if (jsonObject.getJSONObject("errors").has("message")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs);
            mAuthTask.execute(API);
        } else {
            Toast.makeText(RegisterEmailActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-cancelable dialog, so only a button closes it; choosing Resend Code logs in again
     * through getToken with the current email and code.
     */
    public void showDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("Resend Code", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getToken();

            }
        });
        builder.show();

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Non-cancelable alert whose OK button triggers resendCode, which checks the email field again
     * before sending.
     */
    public void showAlert(String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resendCode();
            }
        });
        builder.show();
        builder.show();

    }

    public void verificationAPI() {
        if (internet.isConnected()) {
            String API;
            API = Config.CODE_VERIFICATION_API;
            try {
                API += URLEncoder.encode(edtEmail.getText().toString().trim(), "utf-8") + "/" + URLEncoder.encode(edtCode.getText().toString().trim(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The full URL carries the verification code, so only the base is logged
            Log.v("API", "API : " + Config.CODE_VERIFICATION_API);
            CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any "data" key counts as success: its text is toasted, and getToken logs
                        // in with the same email and with the code as password.
                        if (jsonObject.has("data")) {
                            Toast.makeText(RegisterEmailActivity.this, jsonObject.getString(Keys.DATA), Toast.LENGTH_SHORT).show();
                            getToken();
                        } else if (jsonObject.getJSONObject("errors").has("email")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), RegisterEmailActivity.this);
                            // Clearing the code lets the user type it again while staying in code
                            // mode.
                            edtCode.setText("");
                        } else if (jsonObject.getJSONObject("errors").has("message")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                            edtCode.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs);
            mAuthTask.execute(API);
        } else {
            Utils.showDialog(getResources().getString(R.string.str_no_internet), RegisterEmailActivity.this);
        }
    }

    /**
     * Plain non-cancelable alert whose only button just closes it.
     */
    public void showUnverifyMessage(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Bound to the resend link and also reached from showAlert. It repeats registerEmail's email
     * checks because in code mode the hidden email field still holds the address to resend to.
     */
    @OnClick(R.id.txt_resend_code)
    public void resendCode() {
        if (edtEmail.getText().toString().trim().isEmpty()) {
            showToast(getString(R.string.str_enter_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
            showToast(getString(R.string.str_invalid_email));
        } else {
            if (internet.isConnected()) {
                String API;
                API = Config.RESEND_CODE_API;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Log.v("API", "API : " + API);
                nameValuePairs.add(new BasicNameValuePair(Keys.EMAIL, edtEmail.getText().toString().trim()));
                CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the screen enters code mode with no message; the resend
                            // link's visibility is not touched here, so it keeps whatever state it
                            // had.
                            if (jsonObject.getString("errors").equals("false")) {
                                isVerificationCode = true;
                                edtEmail.setVisibility(View.GONE);
                                edtCode.setVisibility(View.VISIBLE);
                            } else if (jsonObject.getJSONObject("errors").has("email")) {
                                Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), RegisterEmailActivity.this);
                            } else if (jsonObject.getJSONObject("errors").has("message")) {
                                Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                            } else if (jsonObject.getJSONObject("errors").has("data")) {
                                if (jsonObject.getString("data").contains("Success")) {
                                    Utils.showDialog(jsonObject.getString("data"), RegisterEmailActivity.this);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, nameValuePairs);
                mAuthTask.execute(API);
            } else {
                Utils.showDialog(getResources().getString(R.string.str_no_internet), RegisterEmailActivity.this);
            }
        }
    }

    /**
     * Logs in with the email, the entered code as password and the stored "fcm_token" as device
     * id. It runs after a successful verification or from the Resend Code button of showDialog.
     */
    public void getToken() {
        if (internet.isConnected()) {
            String API;
            API = Config.LOGIN_API;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + API);
            nameValuePairs.add(new BasicNameValuePair(Keys.EMAIL, edtEmail.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair(Keys.PASSWORD, edtCode.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair(Keys.DEVICE_ID, saveData.get("fcm_token")));
            CallMobileAPI mAuthTask = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A status_code of 400 is checked first and shows the first
                        // "errors.message" entry; a reply without status_code goes straight to the
                        // errors checks.
                        if (jsonObject.has("status_code") && jsonObject.getInt("status_code") == 400) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                        } else if (jsonObject.getString("errors").equals("false")) {
                            // The token is saved under both Keys.TOKEN and "satellizer_token", and
                            // the user object is saved as JSON text under "ngStorage-user". The
                            // email and code saved here are what SplashActivity later sends to log
                            // in automatically.
                            JSONObject jsonObjectData = jsonObject.getJSONObject(Keys.DATA);
                            saveData.save(Keys.TOKEN, jsonObjectData.getString(Keys.TOKEN));
                            saveData.save(Keys.EMAIL, edtEmail.getText().toString().trim());
                            saveData.save(Keys.PASSWORD, edtCode.getText().toString().trim());
                            saveData.save("satellizer_token", jsonObjectData.getString(Keys.TOKEN));
                            saveData.save("ngStorage-user", jsonObjectData.getJSONObject("user").toString());
                            // The "box" lookup doubles as a test, because getJSONObject throws
                            // when the key is missing or is not an object. An account without a
                            // box goes to RegisterActivity in the catch; one with a box stores its
                            // slug and opens MainActivity.
                            try {
                                jsonObjectData.getJSONObject("box");
                                saveData.save("box", "true");
                                saveData.save(Keys.SLUG, jsonObjectData.getJSONObject("box").getString(Keys.SLUG));
                                startActivity(new Intent(RegisterEmailActivity.this, MainActivity.class));
                                // finishAffinity closes this screen and the activities beneath it
                                // with the same affinity, so Back from MainActivity does not lead
                                // back into sign-up.
                                finishAffinity();
                            } catch (Exception e) {
                                e.printStackTrace();
                                startActivity(new Intent(RegisterEmailActivity.this, RegisterActivity.class));
                                finish();
                            }


                        } else if (jsonObject.getJSONObject("errors").has("email")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), RegisterEmailActivity.this);

                        } else if (jsonObject.getJSONObject("errors").has("message")) {
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterEmailActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs);
            mAuthTask.execute(API);
        } else {
            Utils.showDialog(getResources().getString(R.string.str_no_internet), RegisterEmailActivity.this);
        }
    }

    /**
     * The login link just closes this screen, returning to whatever started it.
     */
    @OnClick(R.id.lay_login)
    public void login() {
        finish();
    }

    /**
     * The single action button. In code mode it needs a non-empty code and calls verificationAPI.
     * In email mode it needs a non-empty address matching Patterns.EMAIL_ADDRESS before calling
     * loadAPI.
     */
    @OnClick(R.id.btn_register)
    public void registerEmail() {
        if (isVerificationCode) {
            if (edtCode.getText().toString().trim().isEmpty()) {
                showToast(getString(R.string.str_enter_code));
            } else {
                verificationAPI();
            }
        } else {
            if (edtEmail.getText().toString().trim().isEmpty()) {
                showToast(getString(R.string.str_enter_email));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
                showToast(getString(R.string.str_invalid_email));
            } else {
                loadAPI();
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(RegisterEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wrapping the base context with Calligraphy lets this screen's views use the fonts configured
     * for it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
}
