/*
 * Gives flycode scripts location features, with positioning and distance math handed to the
 * LocationOperation from getOperation(). The two distance methods read "lat" and "lng" from an
 * array of maps and return results at once. currentLocation asks for a fix asynchronously, then
 * returns to the flycode thread captured at call time before it calls any script callback.
 * sortStoreListAsc writes a distance into each store map in place, sorts the list by it, and then
 * rewrites each value as a display string with a unit.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation;
import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered under the name LocationImp. Each script-visible method carries its own annotation
 * name, and sortStoreListAsc has none.
 */
@FlyCodeAnnotation(name = "LocationImp")
public class LocationImp extends UIFlyCodeObject<LocationOperation> {

    public LocationImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * 计算当前位置到各个坐标点的距离（米），坐标无效时为 0
     */
    @FlyCodeAnnotation(name = "metersCurrentBetweenMapPoints")
    public long[] metersCurrentBetweenMapPoints(Object locationObject) {
        // Any argument that is not an object array, including null, gives an empty array instead
        // of an error.
        if(!(locationObject instanceof Object[]))
            return new long[0];
        Object[] objects = (Object[]) locationObject;
        long[] result = new long[objects.length];
        for(int i=0;i<objects.length;i++) {
            // Each element is cast to a map and each coordinate is unboxed as a Double, so a
            // non-map element or a non-Double value throws ClassCastException, which is not caught
            // here.
            Map<String, Double> map = (Map<String, Double>) objects[i];
            double lat = map.get("lat") == null ? 0d : map.get("lat");
            double lng = map.get("lng") == null ? 0d : map.get("lng");
            // Only strictly positive coordinates are measured. For example, {lat: 31.2, lng: -0.1}
            // or a missing "lng" leaves 0 at that index, so result positions still match the input
            // order.
            if(lat > 0 && lng > 0) {
                long meter = getOperation().getDistanceWithCurrentLocation(lat,lng);
                result[i] = meter;
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * 获取当前位置在成功的时候 回调
     *
     * @param successCallback
     * @param failCallback
     * @param onCompletion
     */
    @FlyCodeAnnotation(name = "currentLocation")
    public void currentLocation(final FCValue successCallback, final FCValue failCallback, final FCValue onCompletion) {
        // The escape handle must be taken on the calling flycode thread before the request starts.
        // The location callback may arrive on another thread, and it uses this handle to get back
        // before any FCValue is touched.
        final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
        getOperation().location(new CurrentLocationCallback() {
            @Override
            public void currentLocation(final int result,final double lat, final double lng, final double accuracy,
                                        final String adress,final  String errmsg,final  String city,final  String cityCode,
                                        final  String province,final  String district) {
                escapeThread.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback(){
                    @Override
                    public void run(UIFlyCodeOperation currentOperation) {
                        try {
                            // A result code of 1 counts as success. Every other code goes to
                            // failCallback together with errmsg.
                            if(result == 1) {
                                if (successCallback !=null && successCallback.isFunctionValue()) {
                                    // Success arguments come in this order: lat, lng, address,
                                    // accuracy, city, cityCode, province, district. Address comes
                                    // before accuracy here.
                                    successCallback.callFunction(new Object[]{lat, lng, adress,accuracy,city,cityCode,province,district});
                                }
                            } else {
                                if (failCallback !=null && failCallback.isFunctionValue())
                                    failCallback.callFunction(new Object[]{result, errmsg});
                            }
                            // onCompletion runs after the success or fail callback for every
                            // result code and receives (result, location map or null, errmsg).
                            if (onCompletion !=null && onCompletion.isFunctionValue())  {
                                Map<String, String> location = null;
                                if (result == 1) {
                                    location = new HashMap<>();
                                    // Numbers are stored as strings, so a lat of 31.2 becomes
                                    // "31.2".
                                    location.put("lat", String.valueOf(lat));
                                    location.put("lng", String.valueOf(lng));
                                    location.put("address", adress);
                                    location.put("accuracy", String.valueOf(accuracy));
                                    location.put("city",city);
                                    location.put("cityCode",cityCode);
                                    location.put("province",province);
                                    location.put("district",district);
                                }
                                onCompletion.callFunction(new Object[]{result, location, errmsg});
                            }
                        } catch (Exception e) {
                            // An exception from any script callback is printed and swallowed. If
                            // successCallback throws, onCompletion is skipped for that fix.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 计算从当前位置到多个位置之间的距离
     */
    @FlyCodeAnnotation(name = "metersDistanceBetweenMapPoints")
    public List metersDistanceBetweenMapPoints(Object locationObjects) {
        // When the argument is not an array, the empty list is still passed to the operation, so
        // the caller gets the operation's answer for zero points.
        List<double[]> points = new ArrayList<>();
        if(!(locationObjects instanceof Object[])) {
            return getOperation().getPointsDistanceWithCurrentLocation(points);
        }
        Object[] objects = (Object[]) locationObjects;
        for(Object object: objects) {
            Map<String, Double> map = (Map<String, Double>) object;
            double lat = 0d;
            double lng = 0d;
            // Missing or NaN coordinates become 0. Unlike metersCurrentBetweenMapPoints, zero and
            // negative values are still forwarded as points.
            try {
                lat = map.get("lat") == null || Double.isNaN(map.get("lat")) ? 0d: map.get("lat");
                lng = map.get("lng") == null || Double.isNaN(map.get("lng")) ? 0d: map.get("lng");;
            }catch (Exception e){
                // The catch covers a null element or a non-Double value. The coordinate that
                // failed, and lng if lat failed, stays 0, and the point is still added.
                e.printStackTrace();
            }
            // Every input element adds exactly one point, so the list passed on has as many
            // entries as the input array.
            double[] location = new double[]{lat,lng};
            points.add(location);
        }
        return getOperation().getPointsDistanceWithCurrentLocation(points);
    }

    /**
     * 计算与缓存位置之间的距离，单位米（取整）
     * @param lat
     * @param lon
     * @return
     */
    private double getPointsDistance(double lat, double lon) {
        // The cached-location distance is cut to a long and widened back to double, so 1234.9
        // becomes 1234.0.
        return (long) getOperation().getDistanceWithCacheLocation(lat, lon);
    }

    /**
     * 根据距离当前位置距离进行升序排序
     */
    public List<Map<String, String>> sortStoreListAsc(List<Map<String,String>> storelist){

        // Holds one entry per store in storelist order, so index i in the fill loop below refers
        // to the same store in both lists.
        List<HashMap<String,String>> meterList = new ArrayList<>();
        //获取经纬度坐标点
        if(null!=storelist&&storelist.size()>0) {
            for (Map<String, String> storemap : storelist) {
                //获取门店的坐标点
                HashMap<String, String> meterData = new HashMap<>();
                // Only the "latitude" and "longitude" keys are copied. Every other store field is
                // ignored when measuring.
                Set<String> keys = storemap.keySet();
                //查询的业务门店，门店信息必须包含如下名称
                for (String key : keys) {
                    if (key.equals("latitude")) {
                        meterData.put("latitude",storemap.get(key));
                    }
                    if (key.equals("longitude")) {
                        meterData.put("longitude", storemap.get(key));
                    }
                }

                //计算米
                if(meterData.size()>0) {
                    // Both strings must be non-empty before parsing. A non-numeric string throws
                    // NumberFormatException, which is caught below and leaves that store without a
                    // "meter" entry.
                    if (!TextUtils.isEmpty(meterData.get("latitude")) && !TextUtils.isEmpty(meterData.get("longitude"))) {
                        try {
                            double distance = getPointsDistance(Double.valueOf(meterData.get("latitude")), Double.valueOf(meterData.get("longitude")));
                            //坐标有效，添加到集合中
                            meterData.put("meter", String.valueOf(distance));

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The entry is added even when no distance was computed, which keeps meterList
                // aligned with storelist.
                meterList.add(meterData);
            }
        }

        //将meter放到门店对象中

        for (int i=0;i<storelist.size();i++){
            // A store without a computed distance gets "10000000" so it sorts after measured
            // stores. A measured "1234.0" is re-parsed and stays "1234.0".
            String meter= meterList.size()>0&&meterList.get(i).get("meter")!=null?"" + Double.valueOf(meterList.get(i).get("meter")):"10000000";
            // The caller's maps are changed in place, so they must be mutable. An unmodifiable map
            // throws UnsupportedOperationException here.
            storelist.get(i).put("meter",meter);
        }

        // Sorts the caller's list itself. Collections.sort is stable, so stores at equal distances
        // keep their input order.
        Collections.sort(storelist, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> storemap1, Map<String, String> storemap2) {
                if(storemap1!=null&&storemap2!=null) {
                    double meter1;
                    double meter2;
                    try{
                        String s1 = storemap1.get("meter");
                        String s2 = storemap2.get("meter");
                        meter1 = Double.valueOf(s1);
                        meter2 = Double.valueOf(s2);
                    }catch (Exception e){
                        e.printStackTrace();
                        // A missing or unparseable meter compares as equal to anything, so it does
                        // not move relative to its neighbour in that comparison.
                        return 0;
                    }

                    // Only the sign of the difference is used, so 1234.0 against 800.0 gives 1 and
                    // puts the nearer store first.
                    double m = meter1 - meter2;
                    if (m > 0) {
                        return 1;
                    } else if (m < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }else {
                    return 0;
                }
            }

        });

        //将米替换为KM
        for (int i=0;i<storelist.size();i++){
            Map<String,String> storemap= storelist.get(i);
            if(storemap.get("meter")!= null ) {
                double meter = Double.valueOf(storemap.get("meter"));
                // Only values strictly above 1000 switch to km. For example, 1234.0 becomes
                // "1.234km", exactly 1000.0 becomes "1000.0m", and the 10000000 placeholder
                // becomes "10000.0km".
                if (meter > 1000) {
                    storemap.put("meter", meter / 1000 + "km");
                } else {
                    storemap.put("meter", meter + "m");
                }
            }
        }
        // Returns the same list object the caller passed in, now sorted and with "meter"
        // rewritten.
        return storelist;
    }
}
