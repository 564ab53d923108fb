/*
 * Reports whether the device's active network is Wi-Fi or mobile data, using the
 * ConnectivityManager from the stored context.
 */
package com.almetix.commom_classes;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetReachability
{
    private Context _context;

    public InternetReachability(Context context){
        this._context = context;
    }

    //Check connection
    public boolean isConnected(){
        boolean connected = false;
        try
        {
            ConnectivityManager ConnMgr = (ConnectivityManager)this._context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network getActiveNetworkInfo returns null; the resulting exception is
            // caught, so the method returns false. Other network types, such as Ethernet, also
            // give false.
            if(ConnMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI || ConnMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
                connected = true;
            else
                connected = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Network error");
        }

        return connected;
    }
}
