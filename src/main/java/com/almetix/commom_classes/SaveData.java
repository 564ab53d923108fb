/*
 * Wraps one private SharedPreferences file named "shpot" with a single editor that every write
 * reuses. Each write commits synchronously before returning. For a missing key, get returns an
 * empty string and getFloat returns 0, so isExist is the only way to tell a missing key from a
 * stored default.
 */
package com.almetix.commom_classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveData
{
    private Context _context;
    private SharedPreferences shared;
    private SharedPreferences.Editor edit;
    private String SHARED_NAME = "shpot";

    public SaveData(Context c)
    {
        this._context  = c;
        // Mode 0 is Context.MODE_PRIVATE.
        shared = _context.getSharedPreferences(SHARED_NAME, 0);
        // Created once and shared by every write method; each write commits its own change.
        edit = shared.edit();
    }

    public String getSharedName()
    {
        return SHARED_NAME;
    }

    public void save(String key, String value)
    {
       edit.putString(key, value);
       edit.commit();
    }

    public void saveFloat(String key, float value)
    {
        edit.putFloat(key, value);
        edit.commit();
    }

    public String get(String key)
    {
        return shared.getString(key, "");
    }

    public float getFloat(String key)
    {
        return shared.getFloat(key, 0);
    }

    public boolean isExist(String key)
    {
        return  shared.contains(key);
    }

    public void remove(String key)
    {
        edit.remove(key);
        edit.commit();
    }

    public void clear()
    {
        edit.clear();
        edit.apply();
        edit.commit();
    }
}
