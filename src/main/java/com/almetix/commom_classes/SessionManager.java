/*
 * Builds maps of user data: the no-argument getdata returns a new empty map, and the other returns
 * one holding the given user under "username". The stored context is not read here.
 */
package com.almetix.commom_classes;

import android.content.Context;

import java.util.HashMap;

public class SessionManager
{

    Context _context;
    public SessionManager(Context context)
    {
        this._context = context;
    }

    public HashMap<String, String> getdata()
    {
        HashMap<String, String> data = null;

        data = new HashMap<String, String>();

        return data;
    }

    public HashMap<String, String> getdata(String user)
    {
        HashMap<String, String> data = null;

        try {
            data = new HashMap<String, String>();
            // Same key string as Keys.USERNAME.
            data.put("username", user);
        }
        catch (Exception e){}

        return data;
    }
}
