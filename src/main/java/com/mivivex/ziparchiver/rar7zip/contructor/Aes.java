/*
 * Static helpers for Android context work: a network check, a single shared toast, and lookups
 * that turn a resource name into its identifier. Most lookups go through Resources.getIdentifier.
 * The styleable and attr lookups instead reflect over the app's generated R class: they walk its
 * nested classes to the one whose simple name matches the type, then read the matching public
 * static field.
 */
package com.mivivex.ziparchiver.rar7zip.contructor;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class Aes {
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both checks are needed because getActiveNetworkInfo returns null when no network is
        // active, so isConnected only runs on a non-null result.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    /**
     * Shared across calls, so a new toast cancels one still showing before replacing it.
     */
    private static Toast myToast;
    public static void showToast(Context mContext, String text)
    {
        if(myToast != null)
        {
            myToast.cancel();
        }else {
            myToast = new Toast(mContext);
        }

        myToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        myToast.show();
    }
    public static int getStyleAble(Context context, String name)
    {
        return (int) getResourceId(context, name, "styleable");
    }
    public static int[] getStyleableArray(Context context, String name)
    {
        // A styleable entry can be an int index or an int[] of attribute ids, so one reflective
        // lookup serves both and the caller picks the cast.
        return (int[]) getResourceId(context, name, "styleable");
    }
    public static int getAttr(Context context, String name)
    {
        return (int) getResourceId(context, name, "attr");
    }
    // Reads a field of the given inner class of the app's generated R class by reflection.
    private static Object getResourceId(Context context, String resName, String type)
    {
        // If R is not under the getPackageName package, Class.forName throws, the catch prints it,
        // and null is returned.
        String className = context.getPackageName() + ".R";
        try
        {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals(type))
                {
                    for (Field field : childClass.getFields())
                    {
                        String fieldName = field.getName();
                        if (fieldName.equals(resName)) {
                            System.out.println(fieldName);
                            // Static fields are read with a null receiver.
                            return field.get(null);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static int getBool(Context context, String name)
    {
        Resources rs = context.getResources();
        // getIdentifier returns 0 when no bool resource by that name exists; the id is returned,
        // not the boolean value.
        int resId = rs.getIdentifier(name, "bool", context.getPackageName());
        return resId;
    }

    public static int findViewId(Context context, String nameId){
        return context.getResources().getIdentifier(nameId, "id", context.getPackageName());
    }

    public static int getIdLayout(Context context, String nameLayout){
        return context.getResources().getIdentifier(nameLayout, "layout", context.getPackageName());
    }
}
