/*
 * Static helpers with no state of their own. Strings are looked up through the app-wide context.
 * The progress dialog lives in a shared singleton, so dismissProgressDialog closes whichever
 * dialog showProgressDialog opened, from any screen. constructPicInfo wraps one picture object in
 * a one-element JSON array.
 */
package com.ixrenix.quarora.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers of the quarora widgets: resource strings, distances, snack messages, progress. */
public class ApaasUtils {

    public static String getResourcesString(int resId) {
        return ApplicationContext.requireContext().getString(resId);
    }

    /** The distance in metres between two points given in degrees (haversine, earth radius 6378137 m). */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Rounds to four decimals of a metre. If s * 6378137 is 12.345678, it becomes 123456.78,
        // is rounded to 123457, and is returned as 12.3457.
        return Math.round(s * 6378137.0 * 10000) / 10000.0;
    }

    public static void showSnackMsg(String msg, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        // A context that is not an Activity, such as the application context, opens nothing.
        if (context instanceof Activity) {
            ProgressDialog.Continue.INSTANCE.open((Activity) context, "");
        }
    }

    public static void dismissProgressDialog() {
        ProgressDialog.Continue.INSTANCE.close();
    }

    /** A picture value as the form stores it: [{"source": file name, "datetime": time}]. */
    public static String constructPicInfo(String fileName, Object time) {
        try {
            JSONObject picture = new JSONObject();
            picture.put("source", fileName);
            picture.put("datetime", String.valueOf(time));
            return new JSONArray().put(picture).toString();
        } catch (JSONException e) {
            // If the JSON cannot be built, callers get an empty string instead of an array.
            return "";
        }
    }
}
