/*
 * Shows grouped track points on an AMap map as markers and connecting lines, with a tab strip on
 * top that toggles each group and a bottom form panel for the tapped point. TrackViewBuilder
 * collects the template array and callbacks, and the constructor inflates the layout, sets up the
 * map and asks for a location. After that, refresh takes a map of TrackTemplateBean keyed by data
 * key and, for each TemplateData in template order, adds markers and optionally a line, then fits
 * the camera. Marker icons and the form's FormViewModel are looked up in pointTemplateMap by data
 * key plus point type, so setPointTemplateMap has to run before refresh or any tap. The selected
 * marker is kept as the tag of the bottom container, and currentMarks holds that marker's group so
 * slides and swipes step through it in order.
 */
package com.ixrenix.quarora.track.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.quarora.track.bean.PointTemplate;
import com.ixrenix.quarora.track.bean.TemplateData;
import com.ixrenix.quarora.track.bean.TrackTemplateBean;
import com.ixrenix.quarora.track.bean.TrackTemplateBean.TrackPointBean;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic only to satisfy FormViewBehavior; refresh casts the incoming value to Map<String,
 * TrackTemplateBean>, so K must be String and V TrackTemplateBean at runtime.
 */
public class TrackMapView<K, V> extends LinearLayout implements FormViewBehavior<Map<K, V>>, OnLocationResultListener {

    /**
     * Owns the map's lifecycle: onCreate and onResume run in initMap, and onDestroy runs only when
     * the owner calls this class's onDestroy.
     */
    private TextureMapView aMapView = null;
    /**
     * Taken from aMapView in initMap; the location callback and every drawing method depend on it
     * being set.
     */
    private AMap aMap = null;

    private OnLocationListener onLocationListener;
    private OnMarkerFocus onMarkerFocus;
    /**
     * Group definitions from the builder, in display and drawing order; when null or empty,
     * initTopLayout and refreshView return without doing anything.
     */
    private TemplateData[] template;

    /**
     * Keys are the data key with the point type appended, for example "visit" + "2" gives
     * "visit2"; addMarks and changeMarker build keys the same way.
     */
    private HashMap<String, PointTemplate> pointTemplateMap;

    /**
     * Markers of the group whose point was last opened in the form, in the order addMarks created
     * them, with any start and end markers at the tail; it stays empty until the first such tap.
     */
    private List<Marker> currentMarks = new ArrayList<>();
    /**
     * addMarks appends the position of each visible point marker here, and zoomToAllPoints fits
     * them all; nothing in this class removes entries.
     */
    private List<LatLng> latLngList = new ArrayList<>();//方便缩放到窗体的经纬度集合
    /**
     * Cleared after the first location result, so only that result triggers zoomToAllPoints.
     */
    private boolean isFirstLoc = true; //是否首次定位的标志
    /**
     * Null until the first onLocationResult; until then the location button ignores clicks and
     * zoomToAllPoints fits only the points.
     */
    private LatLng currentLoction;//记录当前位置

    /**
     * Set by refresh; tab clicks look up beans by data key here, and each bean also holds the
     * markers and polyline drawn for it.
     */
    private Map<String, TrackTemplateBean> templateBeanMap;

    /**
     * Its tag holds the marker whose form is shown; changeMarker sets it, and the slide handlers
     * and getCurrentMarker read it.
     */
    private BottomDynamicView formViewContainer;
    private RelativeLayout bottomLayout;
    private TextView leftSlide, rightSlide;//左右滑动按钮

    private TrackViewDelegate delegate;

    /**
     * changeMarker calls this after each tap or slide that lands on a point with a FormViewModel,
     * so the form can be filled before the panel is shown.
     */
    public interface TrackViewDelegate {
        void onBindView(BottomDynamicView container, TrackPointBean pointBean, FormViewModel formViewModel);
    }

    /**
     * onSuccess fires on every location result, not only the first; onFailed fires on every
     * failure report.
     */
    public interface OnLocationListener {
        void onSuccess();
        void onFailed();
    }

    /**
     * changeMarker reports the tapped point's session first, then its row, whether or not a form
     * is shown.
     */
    public interface OnMarkerFocus {
        void onSessionTouch(int session);
        void onRowTouch(int row);
    }

    /**
     * Only collects values; create passes this builder to the constructor, which copies each field
     * once, so later setter calls have no effect on a view already created.
     */
    public static class TrackViewBuilder {
        private Context context;
        private OnLocationListener onLocationListener;
        private OnMarkerFocus onMarkerFocus;
        private TrackViewDelegate delegate;
        private TemplateData[] template;

        public TrackViewBuilder(Context mContext) {
            this.context = mContext;
        }

        TemplateData[] getTemplate() {
            return template;
        }

        public TrackViewBuilder setTemplate(TemplateData[] template) {
            this.template = template;
            return this;
        }

        public TrackViewBuilder setOnLocationListener(OnLocationListener onLocationListener) {
            this.onLocationListener = onLocationListener;
            return this;
        }

        public TrackViewBuilder setOnMarkerFocus(OnMarkerFocus onMarkerFocus) {
            this.onMarkerFocus = onMarkerFocus;
            return this;
        }

        public TrackViewBuilder setDelegate(TrackViewDelegate delegate) {
            this.delegate = delegate;
            return this;
        }

        /**
         * Returns the raw type, so callers pick K and V, or none, at assignment.
         */
        public TrackMapView create() {
            return new TrackMapView<>(context, this);
        }
    }


    /**
     * template is copied before initView because initTopLayout reads it; initMap runs before
     * initLocation so that aMap is set before a location result can call zoomToAllPoints.
     */
    public TrackMapView(Context context, TrackViewBuilder builder) {
        super(context);
        template = builder.getTemplate();
        onLocationListener = builder.onLocationListener;
        onMarkerFocus = builder.onMarkerFocus;
        this.delegate = builder.delegate;
        initView(context);
        initMap();
		initLocation();
    }

    private void initView(Context context) {
        // Inflates straight into this LinearLayout, so the returned view is this view and the
        // lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_track_view, this);
        aMapView = view.findViewById(R.id.amap_track);
        bottomLayout = view.findViewById(R.id.bottom_layout_rl);
        leftSlide = view.findViewById(R.id.left_slide);
        rightSlide = view.findViewById(R.id.right_slide);
        formViewContainer = view.findViewById(R.id.form_track_map_dynamicview);
        // isLeft moves to the previous marker in currentMarks and the other direction moves to the
        // next; each step flips the panel, rebinds it through slidedUpdate and then sets which
        // slide buttons show.
        formViewContainer.setOnSlideListener(new BottomDynamicView.OnSlideListener() {
            @Override
            public void onSlide(boolean isLeft) {
                // Nothing has been tapped yet, so there is no group to step through.
                if (currentMarks.isEmpty()) {
                    return;
                }
                // indexOf gives -1 if the tag is not in the list; a left swipe then does nothing
                // and a right swipe goes to index 0.
                Marker currentMarkCache = (Marker) formViewContainer.getTag();
                int index = currentMarks.indexOf(currentMarkCache);
                if (isLeft) {
                    // Stops at the first marker, so the index never goes below 0.
                    if (index > 0) {
                        // Turns the panel from 180 to 360 degrees over 1000 ms; the right
                        // direction turns from 180 back to 0.
                        ObjectAnimator.ofFloat(formViewContainer, "rotationY", 180f, 180f + 180f).setDuration(1000).start();
                        int preIndex = index - 1;
                        Marker preMark = currentMarks.get(preIndex);
                        slidedUpdate(currentMarkCache, preMark);
                        // For three or more markers the left button hides on the first, the right
                        // hides on the last, and both show in between; with 4 markers, preIndex 0
                        // gives left hidden and right shown.
                        if (currentMarks.size() >= 3) {
                            if (preIndex <= 0) {//第一个
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            } else if (preIndex >= currentMarks.size() - 1) { // 最后一个
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            } else { //中间一个
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (preIndex == 0) { // 第一个索引
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                            if (preIndex == 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        }
                    }
                } else {
                    // Stops at the last marker, so nextIndex never passes size - 1.
                    if (index < currentMarks.size() - 1) {
                        ObjectAnimator.ofFloat(formViewContainer, "rotationY", 180f, 0f).setDuration(1000).start();
                        int nextIndex = index + 1;
                        Marker nextMark = currentMarks.get(nextIndex);
                        slidedUpdate(currentMarkCache, nextMark);
                        if (currentMarks.size() >= 3) {
                            if (nextIndex <= 0) {//第一个
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            } else if (nextIndex >= currentMarks.size() - 1) { // 最后一个
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            } else { //中间一个
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                        } else if (currentMarks.size() == 2) {
                            if (nextIndex == 0) { // 第一个索引
                                leftSlide.setVisibility(GONE);
                                rightSlide.setVisibility(VISIBLE);
                            }
                            if (nextIndex == 1) {
                                leftSlide.setVisibility(VISIBLE);
                                rightSlide.setVisibility(GONE);
                            }
                        } else if (currentMarks.size() == 1) {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        } else {
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(GONE);
                        }
                    }

                }
            }
        });

        // Same step as a left swipe, including the first-marker stop and the button rules.
        leftSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMarks.isEmpty()) {
                    return;
                }
                Marker currentMarkCache = (Marker) formViewContainer.getTag();
                int index = currentMarks.indexOf(currentMarkCache);
                if (index > 0) {
                    ObjectAnimator.ofFloat(formViewContainer, "rotationY", 180f, 180f + 180f).setDuration(1000).start();
                    int preIndex = index - 1;
                    Marker preMark = currentMarks.get(preIndex);
                    slidedUpdate(currentMarkCache, preMark);
                    if (currentMarks.size() >= 3) {
                        if (preIndex <= 0) {//第一个
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        } else if (preIndex >= currentMarks.size() - 1) { // 最后一个
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        } else { //中间一个
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                    } else if (currentMarks.size() == 2) {
                        if (preIndex == 0) { // 第一个索引
                            leftSlide.setVisibility(GONE);
                            rightSlide.setVisibility(VISIBLE);
                        }
                        if (preIndex == 1) {
                            leftSlide.setVisibility(VISIBLE);
                            rightSlide.setVisibility(GONE);
                        }
                    } else if (currentMarks.size() == 1) {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    } else {
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(GONE);
                    }
                }
            }
        });

        // Steps to index + 1 without its own upper bound check; it expects this button to be
        // hidden on the last marker, as the visibility rules below and in changeMarker arrange.
        rightSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMarks.isEmpty()) {
                    return;
                }
                //上一次选中的marker
                Marker currentMarkCache = (Marker) formViewContainer.getTag();
                int index = currentMarks.indexOf(currentMarkCache);
                ObjectAnimator.ofFloat(formViewContainer, "rotationY", 180f, 0f).setDuration(1000).start();
                int nextIndex = index + 1;
                Marker nextMark = currentMarks.get(nextIndex);
                slidedUpdate(currentMarkCache, nextMark);
                if (currentMarks.size() >= 3) {
                    if (nextIndex <= 0) {//第一个
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(VISIBLE);
                    } else if (nextIndex >= currentMarks.size() - 1) { // 最后一个
                        leftSlide.setVisibility(VISIBLE);
                        rightSlide.setVisibility(GONE);
                    } else { //中间一个
                        leftSlide.setVisibility(VISIBLE);
                        rightSlide.setVisibility(VISIBLE);
                    }
                } else if (currentMarks.size() == 2) {
                    if (nextIndex == 0) { // 第一个索引
                        leftSlide.setVisibility(GONE);
                        rightSlide.setVisibility(VISIBLE);
                    }
                    if (nextIndex == 1) {
                        leftSlide.setVisibility(VISIBLE);
                        rightSlide.setVisibility(GONE);
                    }
                } else if (currentMarks.size() == 1) {
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(GONE);
                } else {
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(GONE);
                }

            }
        });


        // Centres the camera on the last known location at zoom level 20, with no tilt and north
        // up.
        ImageButton btnLocation = view.findViewById(R.id.btn_location);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLoction == null) {
                    return;
                }
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                        CameraPosition(currentLoction, 20, 0, 0));
                aMap.moveCamera(cameraUpdate);
            }
        });
        // Runs last in initView because it reads template, which the constructor has already set.
        initTopLayout();
    }

    /**
     * Hides the old marker's info window, then changeMarker shows the new one, rebinds the form,
     * moves the container tag and resets the buttons; the camera then pans to the new marker at
     * the current zoom and setToTop draws it above the others.
     */
    private void slidedUpdate(Marker currentMarkCache, Marker marker) {

        Object obj = marker.getObject();
        // Start and end markers from addMarks carry no object, so stepping onto one changes
        // nothing, including the stored tag.
        if (obj == null) {
            return;
        }
        currentMarkCache.hideInfoWindow();
        changeMarker(marker);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                CameraPosition(marker.getPosition(), aMap.getCameraPosition().zoom, 0, 0));
        aMap.moveCamera(cameraUpdate);
        marker.setToTop();
    }


    /**
     * topLayout
     */
    private void initTopLayout() {
        // Adds one tab per template whose tophidden is not "1"; each tab toggles its group's
        // markers and line on the map.
        if (template == null || template.length <= 0) {
            return;
        }
        LinearLayout top_linear = findViewById(R.id.layout_track_tab_room);
        for (TemplateData temp : template) {
            if (temp.getTophidden() != null && temp.getTophidden().equals("1")) {
                continue;
            }
            String tempDatakey = temp.getDatakey();
            // attachToRoot must be false here because the tab is added at the end of the loop,
            // after its own layout params are set.
            ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_track_item_tab, top_linear, false/*此时的false代表attachToRoot, 此参数一定要填false*/);
            // Each tab is half the screen width, so two tabs fill the width.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置新布局的大小
            view.setLayoutParams(lp);

            // The click handler reads this data key back to find the group's bean.
            view.setTag(tempDatakey);

            ImageView topIcon = view.findViewById(R.id.img_top_icon);
            int resid = getLineIconID(temp.getIcon());
            topIcon.setImageResource(resid);

            TextView topTitle = view.findViewById(R.id.tv_top_title);
            topTitle.setText(temp.getTitle());

            TextView topCount = view.findViewById(R.id.tv_top_count);
            // Starts each count at zero with the translated unit; setTopCount changes it later.
            topCount.setText(": 0" + MultiLanguageKt.translate("家"));
            // Tagged with the title so setTopCount can find it with findViewWithTag, which returns
            // the first view whose tag matches; titles therefore need to differ from each other
            // and from any data key.
            topCount.setTag(temp.getTitle());

            // If the group has markers on the map, removes them and its line, hiding the panel if
            // it shows one of them; otherwise draws them again.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks before the first refresh do nothing.
                    if (templateBeanMap == null) {
                        return;
                    }

                    String tag = (String) v.getTag();
                    TrackTemplateBean trackTemplateBean = templateBeanMap.get(tag);

                    // Groups with no points do nothing, so their tab never toggles.
                    if (trackTemplateBean == null || trackTemplateBean.getTrackPoints() == null || trackTemplateBean.getTrackPoints().isEmpty()) {
                        return;
                    }

                    List<Marker> mmarkList = trackTemplateBean.getMarkerList();
                    if (mmarkList != null && mmarkList.size() > 0) {
                        for (Marker marker : mmarkList) {
                            Marker currentMarker = (Marker) formViewContainer.getTag();
                            if (currentMarker != null && currentMarker.equals(marker)) {
                                bottomLayout.setVisibility(View.GONE);
                            }
                            marker.destroy();
                        }
                        Polyline polyline = trackTemplateBean.getPolyline();
                        if (polyline != null) {
                            polyline.remove();
                        }
                        // An empty list sends the next click to the redraw branch.
                        mmarkList.clear();
                    } else {
                        // Redraws with a null line type, so the line comes back as a plain
                        // coloured line and linehidden is not checked.
                        addMarks(trackTemplateBean);
                        addPolyline(trackTemplateBean, null);
                    }
                }
            });
            top_linear.addView(view);
        }

    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Passed no saved state and resumed at once, because this view runs the map's lifecycle
        // itself; only the matching onDestroy is exposed to the owner.
        aMapView.onCreate(null);
        aMapView.onResume();
        aMap = aMapView.getMap();
        // Info windows come from InfoPopupWindow, which shows the marker's snippet.
        aMap.setInfoWindowAdapter(new InfoPopupWindow(getContext()));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 10 * 1000 * 60 is 600000 ms, so the interval is ten minutes.
        myLocationStyle.interval(10 * 1000 * 60); //设置连续定位模式下的定位间隔
        myLocationStyle.strokeWidth(0);//设置圆形的边框粗细
        // A fully transparent border and fill hide the accuracy circle and leave just the dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        myLocationStyle.showMyLocation(true);//显示定位蓝点
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //设置相关属性
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
        uiSettings.setCompassEnabled(true);//指南针
        uiSettings.setScaleControlsEnabled(true);//比例尺

        initMapClickEvent();
    }

    /**
     * 初始化定位
     * //开启定位
     */
    private void initLocation() {
        // Consecutive mode is off; results come back to this view through onLocationResult or
        // onLbsFailedWithDetail.
        LbsOption option = new LbsOption().setConsecutiveMode(false);
		QuaroraLBSService.INSTANCE.doLocation(getContext(), option, this);
    }

    /**
     * Replaces the listener and asks again; after the first result isFirstLoc is false, so a new
     * result updates the location without moving the camera.
     */
    public void doLocation(OnLocationListener listener) {
        onLocationListener = listener;
        initLocation();
    }

    /**
     * 事件
     */
    private void initMapClickEvent() {
        // Hides the panel and the info window but keeps the container tag, so getCurrentMarker
        // still returns the last selected marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            // 点击地图时隐藏底部详情和信息窗
            @Override
            public void onMapClick(LatLng latLng) {
                bottomLayout.setVisibility(View.GONE);
                Marker currentMarkCache = (Marker) formViewContainer.getTag();

                if (currentMarkCache != null) {

                    currentMarkCache.hideInfoWindow();

                }

            }

        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // 定义 Marker 点击事件监听
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(final Marker mk) {
                changeMarker(mk);
                return true;
            }

        });
    }

    /**
     * Opens a point: shows its info window, and when its template has a FormViewModel loads the
     * group into currentMarks, binds the form, shows the panel and sets the slide buttons; the
     * focus callbacks then fire in all cases.
     */
    private void changeMarker(Marker mk) {


        Object obj = mk.getObject();
        // Markers without an object, the start and end markers and the hidden markers from
        // addMarks, do not react to taps.
        if (obj == null) {
            return;
        }
        TrackPointBean pointBean = (TrackPointBean) obj;

        // Title and snippet both get the customer name, shortened to fit the screen width; the
        // info window shows the snippet.
        mk.setTitle(converStringByMobileWidth(pointBean.getCustomerName(), getContext()));
        mk.setSnippet(converStringByMobileWidth(pointBean.getCustomerName(), getContext()));
        mk.showInfoWindow();


        /******************** 只要一点击就请求显示表单详情 ********************/

        FormViewModel formViewModel = pointTemplateMap.get(pointBean.getDataKey() + pointBean.getType()).getFormViewModel();

        // Only templates found under data key plus point type that carry a FormViewModel open the
        // panel; without one, currentMarks, the tag and the buttons keep their earlier values.
        if (formViewModel != null) {
            // Replaces, not extends, the list, so slides stay within the tapped marker's group,
            // start and end markers included.
            currentMarks.clear();
            currentMarks.addAll(templateBeanMap.get(pointBean.getDataKey()).getMarkerList());
            formViewContainer.setMatchContent(true);

            // The delegate binds before the tag is set and the panel is made visible, so it works
            // on a panel that is still hidden.
            if (delegate != null) {
                delegate.onBindView(formViewContainer, pointBean, formViewModel);
            }

            formViewContainer.setTag(mk);
            bottomLayout.setVisibility(View.VISIBLE);

            // With 5 markers and the tapped one at index 4, the left button shows and the right
            // one hides.
            int index = currentMarks.indexOf(mk);
            if (currentMarks.size() >= 3) {
                if (index <= 0) {//第一个
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                } else if (index >= currentMarks.size() - 1) { // 最后一个
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(GONE);
                } else { //中间一个
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(VISIBLE);
                }

            } else if (currentMarks.size() == 2) {
                if (index == 0) { // 第一个索引
                    leftSlide.setVisibility(GONE);
                    rightSlide.setVisibility(VISIBLE);
                }
                if (index == 1) {
                    leftSlide.setVisibility(VISIBLE);
                    rightSlide.setVisibility(GONE);
                }
            } else if (currentMarks.size() == 1) {
                leftSlide.setVisibility(GONE);
                rightSlide.setVisibility(GONE);
            } else {
                leftSlide.setVisibility(GONE);
                rightSlide.setVisibility(GONE);
            }
        }

        // Called even when no form opened, for example when the point's template has no
        // FormViewModel.
        if (onMarkerFocus != null) {
            int mSession = pointBean.getSession();
            onMarkerFocus.onSessionTouch(mSession);
            int mRow = pointBean.getRow();
            onMarkerFocus.onRowTouch(mRow);
        }
    }

    /**
     * @param str       输入的字符
     * @param mtTextCtx 上下文
     * @return 返回过滤后的内容
     */
    private String converStringByMobileWidth(String str, Context mtTextCtx) {
        //屏幕的宽度
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Measures the text with a throwaway TextView at text size 15 and shortens it in
        // proportion when it is wider than the screen.
        TextView tv = new TextView(mtTextCtx);
        tv.setTextSize(15);
        //测量文本的宽度
        int mCurrentStrWidth = (int) tv.getPaint().measureText(str);
        //可截取的最大长度
        int mMaxLength = str.length() - 1;
        //文本的宽度大于屏幕宽度的时候做处理
        if (mCurrentStrWidth > mScreenWidth) {
            // With a 1080 px screen, a 1440 px text and 25 characters, mMaxLength is 24 and 1080 *
            // 24 / 1440 gives 18, so the first 18 characters are kept and an ellipsis added; an
            // empty string measures 0 and is returned as is.
            int mResidueLength = mScreenWidth * mMaxLength / mCurrentStrWidth;
            if (mMaxLength > mResidueLength) {
                str = str.substring(0, mResidueLength) + "…";
            }
        }
        return str;
    }


    /**
     * Keeps a reference to the incoming map and draws it; markers and lines from an earlier
     * refresh are not removed here, which is what clearAllPointAndLine does.
     */
    @Override
    public void refresh(FormViewData<Map<K, V>> data) {
        templateBeanMap = (Map<String, TrackTemplateBean>) data.getValue();
        refreshView(templateBeanMap);
    }

    /**
     * 刷新View
     */
    private void refreshView(Map<String, TrackTemplateBean> templateMap) {
        // 防空处理，不然会出空指针或数组异常的
        if (templateMap == null || templateMap.size() == 0) return;
        // addMarks reads the bean without a null check, so each template's data key is expected to
        // be present in the map.
        if (template == null || template.length == 0) return;

        for (TemplateData temp : template) {
            TrackTemplateBean trackTemplateBean = templateMap.get(temp.getDatakey());

            //打点
            addMarks(trackTemplateBean);
            // The line is drawn when linehidden is empty or "0"; any other value keeps markers
            // only.
            if (TextUtils.isEmpty(temp.getLinehidden()) || temp.getLinehidden().equals("0")) {
                //画线
                addPolyline(trackTemplateBean, temp.getNavilinetype());
            }
        }
        //缩放到所有点
        zoomToAllPoints();
    }

    /**
     * 重置界面topView上的数值
     */
    public void resetView() {
        // Hides the panel and sets each tab's count back to 0; markers and lines stay.
        bottomLayout.setVisibility(View.GONE);
        if (template == null || template.length <= 0) {
            return;
        }
        for (TemplateData temp : template) {
            setTopCount(temp.getTitle(), "0");
        }
    }


    /**
     * Hides only the panel; the selected marker stays in the container tag.
     */
    public void hintBottom() {
        bottomLayout.setVisibility(View.GONE);
    }


    /**
     * Matches by substring, so for data key "visit" a key such as "visit_count" supplies the
     * count; its value must be a String, and template must be set, as there is no null check here.
     */
    public void setTopData(Map<String, Object> topData) {
        if (topData.isEmpty()) return;
        for (TemplateData temp : template) {
            String temKey = getContainsKey(temp.getDatakey(), topData);
            if (temKey != null) {
                String tagCount = (String) topData.get(temKey);
                setTopCount(temp.getTitle(), tagCount);
            }
        }
    }

    /**
     * Returns the first key, in the map's iteration order, that contains the given key, or null
     * when none does.
     */
    private String getContainsKey(String key, Map<String, Object> topData) {
        for (String s : topData.keySet()) {
            if (s.contains(key)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Finds the count by its title tag and writes the whole number part with the unit; any
     * exception, such as a tagged view that is not a TextView or a null count, is printed and
     * ignored.
     */
    private void setTopCount(String tag, String count) {
        try {
            TextView tv = findViewWithTag(tag);
            if (tv != null) tv.setText(": " + convertNum(count) + MultiLanguageKt.translate("家"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Destroys every drawn marker and line and empties the group map; the panel, currentMarks, the
     * container tag and latLngList are left as they are.
     */
    public void clearAllPointAndLine() {
        if (templateBeanMap == null || templateBeanMap.isEmpty()) {
            return;
        }
        // 清除已有的数据
        for (Map.Entry<String, TrackTemplateBean> entry : templateBeanMap.entrySet()) {
            TrackTemplateBean trackTemplate = entry.getValue();
            List<Marker> mmarkList = trackTemplate.getMarkerList();
            //清理已有的marker
            if (mmarkList != null && !mmarkList.isEmpty()) {
                for (Marker marker : mmarkList) {
                    marker.destroy();
                }
                // Lines are removed only for groups that still had markers; a group emptied by its
                // tab has already had its line removed.
                Polyline polyline = trackTemplate.getPolyline();
                //清理已有的轨迹线
                if (polyline != null) {
                    polyline.remove();
                }
            }
        }

        templateBeanMap.clear();
    }


    /**
     * Adds a marker per point with a position; points whose template or template icon is missing
     * get a hidden marker that is kept out of the list and the bounds, and start and end markers
     * are added after the points.
     */
    private void addMarks(TrackTemplateBean trackTemplateBean) {
        List<TrackPointBean> trackPoints = trackTemplateBean.getTrackPoints();
        if (trackPoints == null || trackPoints.isEmpty()) {
            return;
        }
        List<Marker> mmarkList = new ArrayList<>(trackPoints.size());
        for (int index = 0; index < trackPoints.size(); index++) {
            TrackPointBean pointBean = trackPoints.get(index);
            if (pointBean.getLatLng() == null) {
                continue;
            }
            MarkerOptions mOptions = new MarkerOptions();
            // Point markers sit at z 1, above the start and end markers at z 0.
            mOptions.zIndex(1f);
            mOptions.position(pointBean.getLatLng());
            PointTemplate pointTemplate = pointTemplateMap.get(trackTemplateBean.getDataKey() + pointBean.getType());
            if (pointTemplate == null || TextUtils.isEmpty(pointTemplate.getPointIcon())) {
                Marker markerView = aMap.addMarker(mOptions);
                markerView.setVisible(false);
                continue;
            } else {
                // A point's own icon id overrides the template icon; "2" becomes "point_blue", and
                // any id outside "1" to "3" becomes "point_red".
                String pointIcon = TextUtils.isEmpty(pointBean.getPointIcon()) ? pointTemplate.getPointIcon() : getPointIconById(pointBean.getPointIcon()); // 优先显示数据的
                mOptions.icon(getMarkIconId(pointTemplate.isAttendance(), pointIcon, trackTemplateBean.getColor(),pointBean.getSeq()));
            }

            Marker markerView = aMap.addMarker(mOptions);
            // The bean on the marker is what changeMarker reads; markers without it ignore taps.
            markerView.setObject(pointBean);
            mmarkList.add(markerView);
            latLngList.add(pointBean.getLatLng());
        }

        // getBorderIconID returns -1 for names it does not know, which leaves out that end marker.
        int startId = getBorderIconID(trackTemplateBean.getStartIcon());
        int endId = getBorderIconID(trackTemplateBean.getEndIcon());
        if (startId != -1) {
            MarkerOptions mStartOptions = new MarkerOptions();
            mStartOptions.zIndex(0f);
            mStartOptions.anchor(0.5f, 0.5f);
            mStartOptions.position(trackPoints.get(0).getLatLng());
            mStartOptions.icon(BitmapDescriptorFactory.fromResource(startId));
            mmarkList.add(aMap.addMarker(mStartOptions));
        }
        // With a single point only the start marker is drawn, so the two never overlap.
        if (endId != -1 && trackPoints.size() > 1) {
            MarkerOptions mEndOptions = new MarkerOptions();
            mEndOptions.zIndex(0f);
            mEndOptions.anchor(0.5f, 0.5f);
            mEndOptions.position(trackPoints.get(trackPoints.size() - 1).getLatLng());
            mEndOptions.icon(BitmapDescriptorFactory.fromResource(endId));
            mmarkList.add(aMap.addMarker(mEndOptions));
        }
        // Replaces the group's list, which the tab toggle and clearAllPointAndLine later use to
        // find and remove these markers.
        trackTemplateBean.setMarkerList(mmarkList);
    }

    /**
     * Renders a 33 x 47 dp TextView with the point icon as background into a bitmap; for
     * non-attendance points it shows the sequence number, in the group colour, which must be a
     * value Color.parseColor accepts, such as "#FF8800".
     */
    private BitmapDescriptor getMarkIconId(boolean attendance, String type, String color, String seq) {

        TextView markerIcon = new TextView(getContext());
        markerIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dp2px(33), DisplayUtil.dp2px(47)));
        markerIcon.setPadding(0, DisplayUtil.dp2px(5), 0, 0);
        markerIcon.setBackgroundResource(getPointIconID(type));
        //不是考勤端内容，工作端需要显示点下的数字
        if (!attendance) {
            if (!TextUtils.isEmpty(seq)) {
                String showSeq = convertNum(seq);
                markerIcon.setText(showSeq);
            }
        }
        markerIcon.setTextColor(Color.parseColor(color));
        markerIcon.setTextSize(14f);
        markerIcon.setSingleLine();
        markerIcon.setEllipsize(TextUtils.TruncateAt.END);
        markerIcon.setGravity(Gravity.CENTER_HORIZONTAL);
        return BitmapDescriptorFactory.fromView(markerIcon);
    }

    /**
     * Drops the part from the first dot onward, so "3.0" becomes "3"; the dot check runs first, so
     * ".5" becomes an empty string, and only an exact empty input becomes "0".
     */
    private String convertNum(String seq) {
        if (seq.contains(".")) {
            return seq.substring(0, seq.indexOf("."));
        }
        if("".equals(seq)){
            return "0";
        }
        return seq;
    }

    /**
     * Needs at least two points, but points without a position are skipped, so fewer may reach the
     * line; walk lines use the texture at width 16, others a solid group colour at width 14.
     */
    private void addPolyline(TrackTemplateBean trackTemplateBean, String navilinetype) {
        List<TrackPointBean> trackPoints = trackTemplateBean.getTrackPoints();
        if (trackPoints == null || trackPoints.size() < 2) {
            return;
        }
        List<LatLng> lines = new ArrayList<>(trackPoints.size());
        for (TrackPointBean trackPointBean : trackPoints) {
            if (trackPointBean.getLatLng() == null) {
                continue;
            }
            lines.add(trackPointBean.getLatLng());
        }
        Polyline polyline;
        if (StringUtil.isNotBlank(navilinetype) && navilinetype.equals("walk")) {//如果是步行路线
            polyline = aMap.addPolyline(new PolylineOptions().
                    addAll(lines).width(16).geodesic(false).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.line_texture)).setUseTexture(true));
        } else {
            polyline = aMap.addPolyline(new PolylineOptions().
                    addAll(lines).width(14).geodesic(false).color(Color.parseColor(trackTemplateBean.getColor())));
        }
        // Stored on the bean so the tab toggle and clearAllPointAndLine can remove it.
        trackTemplateBean.setPolyline(polyline);
    }

    /**
     * Fits the current location, once known, and all collected points with 100 px padding.
     */
    private void zoomToAllPoints() {
        // With no location and no points there is nothing to fit.
        if (currentLoction == null && latLngList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (currentLoction != null) {
            b.include(currentLoction);
        }
        for (LatLng point : latLngList) {
            b.include(point);
        }
        LatLngBounds bounds = b.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


    /**
     * 获取屏幕的宽度
     */
    private int getScreenWidth(Context context) {
        // Raw pixel width of the display, used to size the tabs.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Needed before refresh or any marker tap, since addMarks and changeMarker look up templates
     * here.
     */
    public void setPointTemplateMap(HashMap<String, PointTemplate> pointTemplateMap) {
        this.pointTemplateMap = pointTemplateMap;
    }

    /**
     * Every result updates the location and calls onSuccess; only the first also fits the camera.
     */
    @Override
    public void onLocationResult(LocationValue locationInfo) {
        currentLoction = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        if (isFirstLoc) {
            zoomToAllPoints();
            isFirstLoc = false;
            if (onLocationListener != null) {
                onLocationListener.onSuccess();
            }
        } else {
            if (onLocationListener != null) {
                onLocationListener.onSuccess();
            }
        }

    }

    /**
     * The code and reason are not passed on, and the last known location stays.
     */
    @Override
    public void onLbsFailedWithDetail(LocErrorDesc code, String reason) {

        if (onLocationListener != null) {
            onLocationListener.onFailed();
        }
    }

    /**
     * Maps a tab icon name to a drawable, using orange for unknown names; a null name throws, as a
     * Java switch on a null String does.
     */
    private int getLineIconID(String lineIcon) {
        switch (lineIcon) {
            case "lineicon_orange":
                return R.drawable.lineicon_orange;
            case "lineicon_blue":
                return R.drawable.lineicon_blue;
            case "pointicon_red":
                return R.drawable.lineicon_red;
            case "pointicon_yellow":
                return R.drawable.lineicon_yellow;
        }
        return R.drawable.lineicon_orange;
    }

    /**
     * Maps a marker icon name to a drawable, using pointicon_orange for unknown names; a null name
     * throws as well.
     */
    private int getPointIconID(String pointIcon) {
        switch (pointIcon) {
            case "pointicon_orange":
                return R.drawable.pointicon_orange;
            case "pointicon_blue":
                return R.drawable.pointicon_blue;
            case "pointicon_red":
                return R.drawable.lineicon_red;
            case "pointicon_yellow":
                return R.drawable.lineicon_yellow;
            case "point_blue":
                return R.drawable.point_blue;
            case "point_blue_gray":
                return R.drawable.point_blue_gray;
            case "point_yellow":
                return R.drawable.point_yellow;
            case "point_red":
                return R.drawable.point_red;
            case "pointicon_sign":// 考勤
                return R.drawable.pointicon_sign;

        }
        return R.drawable.pointicon_orange;
    }

    /**
     * Turns a point's numeric icon id into an icon name for getPointIconID.
     */
    private String getPointIconById(String pointIcon) {
        switch (pointIcon) {
            case "1":
                return "point_yellow";
            case "2":
                return "point_blue";
            case "3":
                return "point_blue_gray";
        }
        return "point_red";
    }

    /**
     * Only the two names below give a drawable; -1 tells addMarks to skip that end marker.
     */
    private int getBorderIconID(String borderIcon) {
        switch (borderIcon) {
            case "pointicon_start":
                return R.drawable.pointicon_start;
            case "pointicon_end":
                return R.drawable.pointicon_end;
        }
        return -1;
    }

    /**
     * 自定义显示标记的popupwindow
     */
    private static class InfoPopupWindow implements AMap.InfoWindowAdapter {
        private Context context;
        public InfoPopupWindow(Context context) {
            this.context = context;
        }
        /**
         * Builds a new view for each call: the snippet in centred dark text on the info window
         * background.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundResource(R.drawable.icon_infowinow);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setLayoutParams(lParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#040404"));
            textView.setText(marker.getSnippet());
            layout.addView(textView);
            return layout;
        }

        /**
         * Returns null because getInfoWindow already supplies the whole window.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Null until the first location result.
     */
    public LatLng getCurrentLocation() {
        return currentLoction;
    }

    /**
     * Returns the marker last opened in the panel, even after a map click has hidden the panel.
     */
    public Marker getCurrentMarker() {
        if (formViewContainer.getTag() == null) {
            return null;
        }
        return (Marker) formViewContainer.getTag();
    }

    public void setDelegate(TrackViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Start and scan events need no handling here.
     */
    @Override
    public void onLocationStart() {

    }

    @Override
    public void onLocationScan(boolean success) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Read-only mode has no effect on this view.
     */
    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * The owner has to call this to release the map view created in initMap.
     */
    public void onDestroy() {
        aMapView.onDestroy();
    }
}
