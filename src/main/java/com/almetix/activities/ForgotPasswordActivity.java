/*
 * Lets a user ask for a password reset by email. The screen opens with the email field filled from
 * the caller's "email" extra. The send button runs isValidate and then loadAPI, which posts the
 * trimmed email to the forgot-password endpoint through CallMobileAPI and reads the JSON reply in
 * its completion callback. Views must be bound in onCreate before any handler reads edtEmail.
 */
package com.almetix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends Activity {
    @BindView(R.id.edtEmail)
    EditText edtEmail;

    @BindView(R.id.copyright)
    TextView copyright;

    InternetReachability internet;
    SaveData saveData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        internet = new InternetReachability(this);
        saveData = new SaveData(this);

        // A missing extra gives null, which a TextView shows as empty text, so validation then
        // blocks sending until the user types an email.
        edtEmail.setText(getIntent().getStringExtra("email"));

        // The range ends at the current four-digit year from the device clock, so the line stays
        // current without edits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        String year = dateFormat.format(new Date());
        copyright.setText("Copyright \u00a9 2015-" + year + " Northwind Labs Co. | All Rights Reserved");
    }

    @OnClick(R.id.ivBack)
    public void goBack() {
        finish();
    }

    /**
     * When offline it skips the request and only shows a toast. Otherwise the reply is checked in
     * order: a "data" entry is shown as the message, then the first string of errors.email, then
     * the first string of errors.message. If the reply has neither "data" nor an "errors" object,
     * getJSONObject throws and the exception is only printed, so the user sees no feedback.
     */
    public void loadAPI() {
        if (internet.isConnected()) {
            String api = Config.FORGOT_PASSWORD_API;
            List<NameValuePair> params = new ArrayList<>();
            Log.v("API", "API : " + api);

            params.add(new BasicNameValuePair(Keys.EMAIL, edtEmail.getText().toString().trim()));

            CallMobileAPI callMobileAPI = new CallMobileAPI(this, new AsyncTaskCompleteListener() {
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")){
                                Utils.showDialog(jsonObject.getString("data"), ForgotPasswordActivity.this);
                            }
                            else if (jsonObject.getJSONObject("errors").has("email"))
                                Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("email").getString(0), ForgotPasswordActivity.this);
                            else if (jsonObject.getJSONObject("errors").has("message"))
                                Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), ForgotPasswordActivity.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);

            callMobileAPI.execute(api);

        } else
            Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a dialog that cannot be cancelled; its Ok button dismisses it and closes this screen.
     */
    public void showDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Alert!");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ForgotPasswordActivity.this.finish();
            }
        });
        builder.show();
    }

    @OnClick(R.id.btnSending)
    public void resetPassword() {
        // Validation runs first, so an empty field never reaches the network check or the request.
        if (isValidate()) {
            loadAPI();
        }
    }

    public boolean isValidate() {
        boolean is_validate = true;

        // Trimming makes whitespace-only input, such as "   ", count as empty, so it shows the
        // enter-email toast instead of sending.
        String email = edtEmail.getText().toString().trim();

        if (email.isEmpty()) {
            showToast(getString(R.string.str_enter_email));
            is_validate = false;
        }
        return is_validate;
    }

    public void showToast(String msg) {
        Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
