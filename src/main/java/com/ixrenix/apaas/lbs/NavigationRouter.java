/*
 * Shows a list dialog whose first three positions start navigation to a given latitude, longitude
 * and address in Baidu Map, AMap or Google Maps. showNavigationDialog builds the dialog, and its
 * selection callback maps positions 0, 1 and 2 to jumpBaiduMap, jumpAmap and jumpGoogle, then
 * dismisses it. Each jump method first scans installed packages through isAvilible. If the app is
 * present, it fires a navigation intent; if not, it shows a toast and opens that app's market
 * page. The single instance from getInstance holds the last dialog in mMaterialDialog, and the
 * next call checks it so that dialogs do not stack.
 */
package com.ixrenix.apaas.lbs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Shows a dialog to start navigation in an external map app.
 * </p>
 */
public class NavigationRouter {

    /**
     * The last dialog built. It is shared by every caller of the single instance, and later calls
     * use it to tell whether a dialog is still showing on the same context.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * content supplies the item labels, but the callback acts on position alone, so labels must
     * come in Baidu, AMap, Google order; any position past 2 only dismisses the dialog.
     */
    public void showNavigationDialog(WeakReference<Context> activityWeakReference, String title, List content, final String latitude,
                                     final String longitude, final String address) {
        // A dialog still showing on the same screen is not shown twice; one left on another screen
        // does not block.
        if ((mMaterialDialog == null || !mMaterialDialog.isShowing() || mMaterialDialog.getBuilder().getContext() != activityWeakReference.get())
                && activityWeakReference.get() != null) {
            // The context given here is the one a later call compares against through
            // getBuilder().getContext().
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activityWeakReference.get());

            builder.title(title);
            builder.titleGravity(GravityEnum.CENTER);
            builder.titleColor(Color.parseColor("#000000"));

            // Set select items
            builder.items(content);
            // Dismissed manually in the callback
            builder.autoDismiss(false);
            // Set dialog widget color
            builder.widgetColor(Color.RED);

            // Each launch uses the clicked view's context, not the weak reference passed in.
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    switch (position) {
                        case 0: {
                            // Baidu Map
                            jumpBaiduMap(itemView.getContext(), latitude, longitude, address);
                            break;
                        }
                        case 1:
                            // Gao De Map
                            jumpAmap(itemView.getContext(), latitude, longitude, address);
                            break;
                        case 2:
                            // Google Map
                            jumpGoogle(itemView.getContext(), latitude, longitude);
                            break;
                    }
                    // Needed because autoDismiss is off. It runs after every selection, including
                    // positions that start no app.
                    dialog.dismiss();
                }
            });

            // Overwrites the previous reference, so only the newest dialog is tracked.
            mMaterialDialog = builder.build();
            mMaterialDialog.show();
        }
    }

    /**
     * Checks whether an app is installed.
     * @param packageName package name of the app
     * @return
     */
    private boolean isAvilible(Context con, String packageName) {

        // Fetches every installed package and copies the names into a list, then does a linear
        // contains. A null package list yields false.
        PackageManager packageManager = con.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Starts navigation in Baidu Map, or opens the market if it is not installed.
     *
     * @param con
     * @param mLatitude
     * @param mLongitude
     */
    private void jumpBaiduMap(Context con, String mLatitude, String mLongitude, String address) {
        if(isAvilible(con,"com.baidu.BaiduMap")) {
            try {
                // Parses an intent: URI that fixes scheme bdapp and the Baidu package, with fixed
                // region and src values. Coordinates and address are joined raw, so lat 39.9, lon
                // 116.4 and address A give destination=latlng:39.9,116.4|name:A.
                Intent intent = Intent
                        .getIntent("intent://map/direction?" +
                                "destination=latlng:"
                                + mLatitude + "," + mLongitude + "|name:" + address +
                                "&mode=driving&" +
                                "region=北京&" +
                                "src=新疆和田#Intent;" +
                                "scheme=bdapp;package=com.baidu.BaiduMap;end");
                con.startActivity(intent);
            } catch (URISyntaxException e) {
                // Only a malformed URI is caught here; an ActivityNotFoundException from
                // startActivity in this branch propagates to the caller.
                Log.e("intent", e.getMessage());
            }
        } else {
            try {
                // The message comes from resources and goes through translate. If no market app
                // can open the link, a second toast reports it.
                Toast.makeText(con,MultiLanguageKt.translate(con.getString(R.string.baidu_map_not_install)),Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                con.startActivity(it);
            }catch (ActivityNotFoundException e){
                Toast.makeText(con,"no activity",Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts navigation in AMap, or opens the market if it is not installed.
     *
     * @param con
     * @param mLatitude
     * @param mLongitude
     */
    private void jumpAmap(Context con, String mLatitude, String mLongitude, String address) {
        if (isAvilible(con, "com.autonavi.minimap")) {
            try {
                Intent intent = Intent.getIntent("androidamap://navi?" +
                        "sourceApplication=amap&" +
                        "poiname=" + address +
                        "&lat=" + mLatitude +
                        "&lon=" + mLongitude +
                        "&dev=0");
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                con.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Toast.makeText(con, MultiLanguageKt.translate(con.getString(R.string.amap_map_not_install)), Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                con.startActivity(it);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(con, "no activity", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts navigation in Google Maps, or opens the market if it is not installed.
     *
     * @param con
     * @param mLatitude
     * @param mLongitude
     */
    private void jumpGoogle(Context con, String mLatitude, String mLongitude) {
        // Google Maps takes only coordinates; the address is not used in this branch.
        if (isAvilible(con, "com.google.android.apps.maps")) {
            try {
                // With lat 39.9 and lon 116.4, the result is google.navigation:q=39.9,116.4.
                // setPackage limits resolution to Google Maps, and the broad catch covers any
                // launch failure.
                Uri mUri = Uri.parse("google.navigation:q=" + mLatitude + "," + mLongitude);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                mIntent.setPackage("com.google.android.apps.maps");
                con.startActivity(mIntent);
            } catch (Exception e) {
                Log.e("intent", e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                // Unlike the other two branches, this message is a fixed string and is not passed
                // through translate.
                Toast.makeText(con, "您尚未安装谷歌地图", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                con.startActivity(it);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(con, "no activity", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the instance on the first call, because the holder class is initialized only then
     * and JVM class initialization runs once.
     */
    public static NavigationRouter getInstance() {
        return NavigationRouterFactory.INSTANCE;
    }

    private static class NavigationRouterFactory {
        private static final NavigationRouter INSTANCE = new NavigationRouter();
    }
}
