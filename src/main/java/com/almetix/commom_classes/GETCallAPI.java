/*
 * Runs an authenticated GET on a background thread and delivers the response body text to the
 * listener on the UI thread, with the same optional progress dialog as the POST task. The first
 * constructor fixes the URL and token and always shows the dialog. The second leaves url null,
 * reads the saved token at construction, and lets the caller turn the dialog off. The parameter
 * list is stored but not added to the request. A failed request yields the initial empty string.
 */
package com.almetix.commom_classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

import com.almetix.R;
import com.almetix.interfac.AsyncTaskCompleteListener;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET request whose URL and bearer value come from the constructor; a task made without a URL
 * gets the first execute() argument and sends the saved token.
 */
public class GETCallAPI extends AsyncTask<String, Void, String>
{
    AsyncTaskCompleteListener callback;
    Context context;
    List<NameValuePair> param;
    String url;
    String token;
    Dialog dialog1;
    SpotsDialog dialog;
    /**
     * The five-argument constructor does not touch this field, so its tasks always show the
     * dialog.
     */
    boolean isShow = true;
    public GETCallAPI(Context context,String url,String token,AsyncTaskCompleteListener callback, List<NameValuePair> param)
    {
        this.context = context;
        this.callback = callback;
        this.param = param;
        this.url = url;
        this.token = token;
    }

    public GETCallAPI(Context context,boolean isShow,AsyncTaskCompleteListener callback, List<NameValuePair> param)
    {
        this.context = context;
        this.callback = callback;
        this.param = param;
        this.isShow = isShow;
        // Read once here, so a token saved after the task is built is not sent.
        this.token = new SaveData(context).get(Keys.TOKEN);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(isShow) {
            dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.custom_progrss);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            dialog1.setCancelable(false);
            dialog1.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpClient hc = new DefaultHttpClient();
        String result = "";
        // A constructor URL takes precedence; params[0] is read only when url is null, so tasks
        // built with a URL may be executed with no arguments.
        HttpGet hp = new HttpGet(url != null ? url : params[0]);
        // The token (given to the first constructor, read by the second) is sent as the bearer token.
        hp.addHeader("Authorization","Bearer "+token);
        try
        {
            // Any status code's body is returned unchanged; only exceptions produce the empty
            // result.
            HttpResponse hr = hc.execute(hp);
            result = EntityUtils.toString(hr.getEntity());

            Log.v("result","result :"+result);
        }
        catch (ClientProtocolException e)
        {
            Log.v("result","result :"+result);
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.v("result","result :"+result);
            e.printStackTrace();
        }

        return  result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(isShow) {
            try {
                if (dialog1 != null && dialog1.isShowing())
                    dialog1.dismiss();
            } catch (Exception e) {e.printStackTrace();}
        }
        Log.d("Response",result);
        // Runs on the UI thread; an empty string signals that the request threw.
        callback.onTaskComplete(result);
    }
}
