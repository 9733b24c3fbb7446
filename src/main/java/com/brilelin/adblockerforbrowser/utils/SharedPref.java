/*
 * Wraps one private SharedPreferences file named adblocker and stores every value as a string; the
 * helpers fix the keys First and OneTimeSync.
 */
package com.brilelin.adblockerforbrowser.utils;

import android.content.Context;

public class SharedPref  {
    private Context _context;
    private final String  SharedPrefileName = "adblocker";

    public SharedPref(Context context) {
        _context = context;
    }
    public void SaveKeyValue(String key , String value) {
        // apply writes in the background, so later reads see the value at once but the disk write
        // comes later.
        _context.getSharedPreferences(SharedPrefileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    public String GetKeyValue(String Key){
        // Gives null when the key was never saved.
        return _context.getSharedPreferences(SharedPrefileName, Context.MODE_PRIVATE).getString(Key ,null);
    }

    public String getIsFirst() {
        return GetKeyValue("First");
    }
    public void saveIsFirst(String value) {
        SaveKeyValue("First" , value);
    }


    public String getOneTimeSync() {
        return GetKeyValue("OneTimeSync");
    }
    public void saveOneTimeSync(String value) {
        SaveKeyValue("OneTimeSync" , value);
    }

}
