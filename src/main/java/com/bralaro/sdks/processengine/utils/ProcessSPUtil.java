/*
 * Stores and reads clean-time and link values in app-private SharedPreferences. The "process" file
 * holds the last clean timestamp, the GP link and a package name cut from that link. The
 * "speed_up_url" file holds a single url value. Readers return 0 or null when nothing has been
 * stored.
 */
package com.bralaro.sdks.processengine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralaro.sdks.game.BralaRoSDK;

/**
 * Every method gets its context from BralaRoSDK's current activity and writes with commit(), so
 * writes are synchronous.
 */
public final class ProcessSPUtil
{
    private static final String PROCESS = "process";
    private static final String KEY_GP_LINK = "key_gp_link";
    private static final String KEY_GP_PKNAME = "key_gp_pkname";
    /**
     * Read by ProcessCleanerTool for its 10-second throttle and written when its scan finishes.
     */
    private static final String KEY_CLEAN_TIME = "Key_clean_time";

    public static void setCleanTime(long time)
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences(PROCESS, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_CLEAN_TIME, time).commit();
    }

    public static long getCleanTime()
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences(PROCESS, Context.MODE_PRIVATE);
        return sp.getLong(KEY_CLEAN_TIME, 0);
    }

    /**
     * The full link is always saved. The package-name key is updated only when the link contains
     * "id=" with a non-empty value after it; otherwise an earlier name stays.
     */
    public static void setGPLink(String gpLink)
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences(PROCESS, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_GP_LINK, gpLink).commit();
        // Extract the package name from the "id=" query parameter
        if (!TextUtils.isEmpty(gpLink) && gpLink.contains("id="))
        {
            // Keeps everything after the first "id=" up to the first "&", trimmed; e.g.
            // "x?id=com.a.b&hl=en" gives "com.a.b".
            String pkName = gpLink.substring(gpLink.indexOf("id=") + 3);
            if (pkName.contains("&"))
            {
                pkName = pkName.substring(0, pkName.indexOf("&"));
            }

            if (!TextUtils.isEmpty(pkName))
            {
                sp.edit().putString(KEY_GP_PKNAME, pkName.trim()).commit();
            }
        }
    }

    public static void setSpeedUpLink(String urlString)
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences("speed_up_url", Context.MODE_PRIVATE);
        // A null or empty string removes the key, so getSpeedUpLink then returns null.
        if ((null != urlString) && (0 != urlString.length()))
        {
            sp.edit().putString("url", urlString).commit();
        }
        else
        {
            sp.edit().remove("url").commit();
        }
    }

    public static String getSpeedUpLink()
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences("speed_up_url", Context.MODE_PRIVATE);
        return sp.getString("url", null);
    }

    public static String getGPLink()
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences(PROCESS, Context.MODE_PRIVATE);
        return sp.getString(KEY_GP_LINK, null);
    }

    public static String getGPLinkPkName()
    {
    	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
    	
        SharedPreferences sp = context.getSharedPreferences(PROCESS, Context.MODE_PRIVATE);
        return sp.getString(KEY_GP_PKNAME, null);
    }
}
