package com.ixrenix.quarora.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the quarora screens and widgets: app strings, the distance between two
 * coordinates, a snack message, one shared progress dialog and the value of a single photo.
 */
public class ApaasUtils {
    private static final double EARTH_RADIUS = 6378137.0;
    private static LifecycleProgressDialog progressDialog;

    public static String getResourcesString(int resId) {
        return ApplicationContext.getContext().getString(resId);
    }

    /** Great-circle distance in metres between two latitude/longitude pairs. */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    public static void showSnackMsg(String msg, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new LifecycleProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The value of one uploaded photo, in the form the photo controls send: [{source, datetime}]. */
    public static String constructPicInfo(String fileName, Object time) {
        Map<String, Object> pic = new HashMap<>();
        pic.put("source", fileName);
        pic.put("datetime", time == null ? "" : String.valueOf(time));
        return new Gson().toJson(Collections.singletonList(pic));
    }
}
