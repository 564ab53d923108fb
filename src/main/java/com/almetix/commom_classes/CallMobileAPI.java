/*
 * Posts form-encoded parameters to a URL on a background thread and hands the response body text
 * to a listener on the UI thread. The URL is the first execute() argument, the parameter list
 * comes from the constructor, and the saved token from SaveData is sent as a bearer header. When
 * isShow is true, onPreExecute opens a progress dialog that the user cannot cancel, and
 * onPostExecute closes it before calling the listener. Any IOException during the request leaves
 * the result as the initial empty string, and that value is what the listener receives.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class CallMobileAPI extends AsyncTask<String, Void, String>
{
    AsyncTaskCompleteListener callback;
    Context context;
    List<NameValuePair> param;
    Dialog dialog1;
    SpotsDialog dialog;
    /**
     * Defaults to true, so only the four-argument constructor can run the request without a
     * dialog.
     */
    boolean isShow = true;
    /**
     * Read in doInBackground to build the Authorization header.
     */
    SaveData saveData;
    public CallMobileAPI(Context context,AsyncTaskCompleteListener callback, List<NameValuePair> param)
    {
        this.context = context;
        this.callback = callback;
        this.param = param;
        saveData = new SaveData(context);
    }

    public CallMobileAPI(Context context,boolean isShow,AsyncTaskCompleteListener callback, List<NameValuePair> param)
    {
        this.context = context;
        this.callback = callback;
        this.param = param;
        this.isShow = isShow;
        saveData = new SaveData(context);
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
            dialog1.setCancelable(false);
            // A failure to show the dialog is only logged, so the request still runs.
            try {
                dialog1.show();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpClient hc = new DefaultHttpClient();
        String result = "";
        // Rewrites the platform's default agent string, so an agent beginning "Dalvik/" is sent as
        // "AppClient/" with the rest unchanged; String.replace swaps every occurrence.
        String agent = System.getProperty("http.agent");
        if(agent.contains("Dalvik"))
            agent = agent.replace("Dalvik","AppClient");
        hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, agent);
        // execute() must be given the URL as its first argument.
        HttpPost hp = new HttpPost(params[0]);
        hp.addHeader("Accept","application/json");
        // SaveData.get returns an empty string for a missing key, so with no saved token the
        // header carries only the "Bearer " prefix.
        hp.addHeader("Authorization","Bearer "+saveData.get(Keys.TOKEN));

        try
        {
            // UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException subtype,
            // which is caught below like a network failure.
            hp.setEntity(new UrlEncodedFormEntity(param));
            // The status code is not checked, so an error page's body is returned the same way as
            // a success body.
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
        // Runs on the UI thread after the dialog is closed; the listener must handle an empty
        // string on failure.
        callback.onTaskComplete(result);
    }
}
