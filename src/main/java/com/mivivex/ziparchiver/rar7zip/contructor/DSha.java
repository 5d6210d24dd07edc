/*
 * Stores ad configuration in the private SharedPreferences file named by tagName and parses it
 * back into objects. Setters write raw strings or a flag with apply, which updates the in-memory
 * values at once and writes to disk later. Getters fall back to an empty string or false.
 * getFullOb turns the stored full-ad JSON into an Fbas, and getNtOb turns the native-ad JSON into
 * an NtOb. Both return null when the stored text is empty or malformed, because JSONObject throws
 * and the JSONException is caught.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DSha {
    /**
     * Lazily created; the context passed on the first getInstance call is the one kept for all
     * later calls.
     */
    private static DSha instance;
    private Context context;
    private static String tagName = "tag-newcontent";
    public DSha(Context context) {
        this.context = context;
    }

    public static DSha getInstance(Context context) {
        if (instance == null) {
            instance = new DSha(context);
        }
        return instance;
    }


    public String getFullAds() {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        return preferences.getString("full_ads", "");
    }

    public void setFullAds(String full) {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("full_ads", full);
        LogCenter.log("setFullAds :" + full);
        editor.apply();
    }

    public Fbas getFullOb() {
        String ads = getFullAds();
        try {
            JSONObject jsonObject = new JSONObject(ads);
            Fbas config = new Fbas();

            // getJSONObject throws when a key is missing, so both splash and full_xen must be
            // present or the whole parse yields null. Inside each, absent keys just leave that ObA
            // field unset.
            JSONObject objSplash = jsonObject.getJSONObject("splash");
            ObA splash = new ObA();
            if (objSplash.has("type_ads")) {
                String type_ads = objSplash.getString("type_ads");
                splash.setType_ads(type_ads);
            }
            if (objSplash.has("type_net")) {
                String type_net = objSplash.getString("type_net");
                splash.setType_net(type_net);
            }
            if (objSplash.has("id")) {
                String id = objSplash.getString("id");
                splash.setId(id);
            }
            // org.json getBoolean also accepts the strings true and false.
            if (objSplash.has("is_show")) {
                boolean is_show = objSplash.getBoolean("is_show");
                splash.setIs_show(is_show);
            }

            config.setSplash(splash);


            JSONObject objFullXen = jsonObject.getJSONObject("full_xen");
            ObA full_xen = new ObA();
            if (objFullXen.has("type_ads")) {
                String type_ads = objFullXen.getString("type_ads");
                full_xen.setType_ads(type_ads);
            }
            if (objFullXen.has("type_net")) {
                String type_net = objFullXen.getString("type_net");
                full_xen.setType_net(type_net);
            }
            if (objFullXen.has("id")) {
                String id = objFullXen.getString("id");
                full_xen.setId(id);
            }
            if (objFullXen.has("is_show")) {
                boolean is_show = objFullXen.getBoolean("is_show");
                full_xen.setIs_show(is_show);
            }

            config.setFull_xen(full_xen);

            // iron is optional at the top level; without it getIron returns null.
            if (jsonObject.has("iron")) {
                String iron = jsonObject.getString("iron");
                config.setIron(iron);
            }
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean getShowAds() {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return preferences.getBoolean("show_ads_app", false);
    }

    public void setShowAds(boolean show) {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_ads_app", show);
        LogCenter.log("setShowAds " + show);
        editor.apply();
    }

    public String getNtAds() {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        return preferences.getString("nt_ads", "");
    }

    public void setNtAds(String nt) {
        SharedPreferences preferences = context.getSharedPreferences(tagName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nt_ads", nt);
        LogCenter.log("setNtAds :" + nt);
        editor.apply();
    }

    public NtOb getNtOb() {
        String ads = getNtAds();
        try {
            JSONObject jsonObject = new JSONObject(ads);
            NtOb nativeAdConfig = new NtOb();
            // Example: an object with type x and id y sets both fields; an empty object still
            // returns an NtOb with neither set.
            if (jsonObject.has("type")) {
                String type = jsonObject.getString("type");
                nativeAdConfig.setType(type);
            }
            if (jsonObject.has("id")) {
                String id = jsonObject.getString("id");
                nativeAdConfig.setId(id);
            }
            return nativeAdConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
