/*
 * Signs a user in and routes them according to the server's reply. onCreate restores the saved
 * email and makes sure a push token is stored. The login button validates the fields, then loadAPI
 * posts the email, the password and that token. On success it stores the auth token and user data
 * in SaveData, then opens the main screen, or the registration screen when no box is returned.
 * Unverified accounts go to RegisterEmailActivity in verification mode, and resendCode asks the
 * server for a new code before doing the same.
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity {
    @BindView(R.id.edtUsername)
    EditText edtUsername;

    @BindView(R.id.edtPassword)
    EditText edtPassword;

    @BindView(R.id.copyright)
    TextView copyright;

    InternetReachability internet;
    SaveData saveData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(LoginActivity.this);
        internet = new InternetReachability(LoginActivity.this);
        saveData = new SaveData(LoginActivity.this);
        Log.e("userAgent", "userAgent == " + userAgent);
        // The Firebase token is fetched only when none is saved yet, so later launches reuse the
        // stored value that loadAPI sends as the device id.
        if (saveData.get("fcm_token").equals("")) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            saveData.save("fcm_token", refreshedToken);
        }
        // Prefills the username with the email that the last successful login saved in loadAPI.
        edtUsername.setText(saveData.get(Keys.EMAIL));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String year = dateFormat.format(new Date());
        copyright.setText("Copyright \u00a9 2015-" + year + " Northwind Labs Co. | All Rights Reserved");
    }


    /**
     * Fields are trimmed before sending, and the same trimmed values are saved on success, so the
     * stored email matches what the server accepted.
     */
    public void loadAPI() {
        if (internet.isConnected()) {
            String api = Config.LOGIN_API;
            List<NameValuePair> params = new ArrayList<>();
            Log.v("API", "API : " + api);

            params.add(new BasicNameValuePair(Keys.EMAIL, edtUsername.getText().toString().trim()));
            params.add(new BasicNameValuePair(Keys.PASSWORD, edtPassword.getText().toString().trim()));
            params.add(new BasicNameValuePair(Keys.DEVICE_ID, saveData.get("fcm_token")));

            CallMobileAPI callMobileAPI = new CallMobileAPI(LoginActivity.this, new AsyncTaskCompleteListener() {
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // The 400 status is checked before "errors" is read as text; this branch
                        // treats the reply as an account that still needs email verification.
                        if (jsonObject.has("status_code") && jsonObject.getInt("status_code") == 400) {
                            // The value is discarded. The call only matters because it throws
                            // JSONException when errors.message is missing, which skips the
                            // navigation below.
                            jsonObject.getJSONObject("errors").getJSONArray("message");
                            startActivity(new Intent(LoginActivity.this, RegisterEmailActivity.class).putExtra("verification", true).putExtra("email", edtUsername.getText().toString().trim()));
                        } else if (jsonObject.getString("errors").equals("false")) {
                            JSONObject data = jsonObject.getJSONObject(Keys.DATA);
                            saveData.save(Keys.TOKEN, data.getString(Keys.TOKEN));
                            saveData.save(Keys.EMAIL, edtUsername.getText().toString().trim());
                            saveData.save(Keys.PASSWORD, edtPassword.getText().toString().trim());

                            // The same token is stored again under a second key, and the user
                            // object is saved as JSON text.
                            saveData.save("satellizer_token", data.getString(Keys.TOKEN));
                            saveData.save("ngStorage-user",data.getJSONObject("user").toString());

                                try {
                                    // getJSONObject throws when "box" is absent or is not an
                                    // object, so the catch below also serves as the no-box branch.
                                    data.getJSONObject("box");
                                    saveData.save("box", "true");
                                    saveData.save(Keys.SLUG, data.getJSONObject("box").getString(Keys.SLUG));
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    LoginActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Login is not finished on this path, so backing out of
                                    // registration returns to this screen.
                                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                                }

                        } else if (jsonObject.getJSONObject("errors").has("email"))
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), LoginActivity.this);
                        else if (jsonObject.getJSONObject("errors").has("message"))
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), LoginActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);

            callMobileAPI.execute(api);

        } else
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
    }

    /**
     * Field initialisers run when the activity is constructed, so this empty string is the value
     * that onCreate logs.
     */
    String userAgent = "";

    @OnClick(R.id.btnLogin)
    public void doLogin() {
        if (isValidate()) {
            loadAPI();
        }
    }

    @OnClick(R.id.btnForgotPassword)
    public void doForgotPassword() {
        // The email is passed untrimmed and only prefills the next screen's field; that screen
        // trims it before validating and sending.
        startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class).putExtra("email", edtUsername.getText().toString()));
    }


    @OnClick(R.id.btnCreateAccount)
    public void doCreateAccount() {
        // Opens registration with no extras, unlike the verification path, which sets
        // "verification" and "email".
        startActivity(new Intent(LoginActivity.this, RegisterEmailActivity.class));
    }

    /**
     * Checks stop at the first failure and show a single toast. For example, "bob@" is not empty
     * but fails the email pattern, so only the invalid-email toast appears and the password is
     * never checked.
     */
    public boolean isValidate() {
        boolean is_validate = false;
        String username = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();

        if (username.isEmpty()) {
            showToast(getString(R.string.str_enter_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            showToast(getString(R.string.str_invalid_email));
        } else if (password.isEmpty()) {
            showToast(getString(R.string.str_enter_password));
        } else {
            is_validate = true;
        }
        return is_validate;
    }

    public void showToast(String msg) {
        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must pick a button: Resend Code
     * dismisses it and calls resendCode, and Cancel only dismisses it.
     */
    public void resendDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Resend Code", new DialogInterface.OnClickListener() {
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
     * Posts only the trimmed email. On success it opens RegisterEmailActivity in verification mode
     * and finishes this screen, so back does not return here. Error replies show the first
     * errors.email or errors.message entry, and a reply without an "errors" key throws and is only
     * printed.
     */
    public void resendCode() {
        if (internet.isConnected()) {
            String api = Config.RESEND_CODE_API;
            List<NameValuePair> params = new ArrayList<>();
            Log.v("API", "API : " + api);

            params.add(new BasicNameValuePair(Keys.EMAIL, edtUsername.getText().toString().trim()));


            CallMobileAPI callMobileAPI = new CallMobileAPI(LoginActivity.this, new AsyncTaskCompleteListener() {
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("errors").equals("false")) {
                            startActivity(new Intent(LoginActivity.this, RegisterEmailActivity.class).putExtra("verification", true).putExtra("email", edtUsername.getText().toString().trim()));
                            finish();
                        } else if (jsonObject.getJSONObject("errors").has("email"))
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), LoginActivity.this);
                        else if (jsonObject.getJSONObject("errors").has("message"))
                            Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), LoginActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);

            callMobileAPI.execute(api);

        } else
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
    }
}
