/*
 * Runs a map-based address picker screen with a keyword box, a list of suggestion tips and a list
 * of nearby points, and hands the chosen location to the static callback before finishing. The
 * intent extras set the start state: a full location is drawn and searched at once, and an
 * address-only or missing one either locates the device or just shows the map. Tip and point
 * searches share one CountDownTimer that delays each request by 200 ms and cancels any pending
 * one, so a newer search replaces one not yet sent. Picking a tip moves the map and starts a point
 * search. Picking a point, or tapping the centre-address line, reports the result and closes the
 * screen.
 */
package com.ixrenix.apaas.widget.view.address;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.NavigationRouter;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener;
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener;
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener;
import com.ixrenix.apaas.lbs.location.LocationPoiValue;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.map.QuaroraMapView;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil;
import com.ixrenix.apaas.widget.view.FormBaseEditText;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.apaas.widget.view.input.TextInputCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is kept in fields that the view listeners set up in init read and write. The map
 * view receives its lifecycle calls from this activity's lifecycle methods.
 */
public class AddressPickerActivity extends NavigationActivity {

    /**
     * Hidden at the end of init and made visible whenever a single location is drawn or picked; a
     * tip search result hides it again.
     */
    private QuaroraMapView viewMap;
    private FormListView<LocationPoiValue> listPoi;
    private FormListView<LocationValue> listTips;
    private LinearLayout reLocBtn;
    private ImageView imgPath;
    /**
     * Current selection; the route button reads it, and it is replaced by locating, long press, or
     * picking a tip or point. It may be null until one of those runs.
     */
    private LocationValue locationValue;
    /**
     * One-shot flag set when a point is picked; the next textDidChange consumes it and clears it,
     * and that change starts no search.
     */
    private volatile boolean isChangePoint = false;
    private TextView middleAddressText;
    /**
     * Prepended to every text shown in the centre-address line; translated once when the class
     * loads.
     */
    private static final String MIDDLE_ADDRESS_PREFIX = MultiLanguageKt.translate("中心位置:");
    /**
     * Static, so it is shared by every instance; onDestroy sets it to null unless the screen is
     * recreated, so a caller must assign it again before each launch.
     */
    public static AddressPickerCallback callback;
    private LinearLayout titleLayout;
    private TextView guidelinesText;
    private FormBaseEditText editContent;
    /**
     * Location behind the centre-address line; tapping that line returns exactly this value
     * through onMiddleOrClearConfirm.
     */
    private LocationValue middleAddressPoi; //中心位置
    private boolean isAutoLocate = false; // 是否是进行定位后返回地址
    /**
     * Index of the last picked point row; -1 until a row is picked.
     */
    int selectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before anything else here, because it sets the content view and looks up
        // every view that the code below uses.
        super.onCreate(savedInstanceState);

        // A "naviTitle" extra replaces the default title; either one goes through translate.
        String naviTitle = getIntent().getStringExtra("naviTitle");
        if(naviTitle != null){
            init(MultiLanguageKt.translate(naviTitle));
        }else{
            init(MultiLanguageKt.translate("地址输入"));
        }

        // The tips list starts hidden and appears only once a tip search returns results.
        listTips.setVisibility(View.GONE);
        // May be null when the extra is absent; the branch below handles that case.
        locationValue = (LocationValue) getIntent().getSerializableExtra("locationValue");

        // The label is always set, but only the full-address branch attaches a click handler;
        // without one the button is greyed.
        navigationBar.setRightButton(MultiLanguageKt.translate("清除地址"));

        /**
         * 当locationValue为空，或locationValue.isAddressOnly为true时
         * 即为无详细地址的情况下，isAutoLocate为true时做定位，否则只显示地图；
         * 有详细地址时直接进行检索
         * */
        isAutoLocate = getIntent().getBooleanExtra("isAutoLocate", false);
        if (locationValue == null || locationValue.isAddressOnly()) {
            navigationBar.setRightButtonColor(Color.GRAY);
            if(isAutoLocate){
                locateAndSearch();
            }else{
                showInitMapLoc();
            }
        } else {
            initValue();
            // Clearing reports null through onMiddleOrClearConfirm. The timer is cancelled first
            // so that a queued search cannot fire after finish.
            navigationBar.setRightButton(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (callback != null) {
                        callback.onMiddleOrClearConfirm(null);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Runs one location request with default LbsOption; a null result leaves the screen as it is,
     * otherwise initValue searches around the new point. The relocation button also calls this.
     */
    private void locateAndSearch() {
        LbsOption lbsOption = new LbsOption();
        QuaroraLBSService.INSTANCE.doLocation(this, lbsOption, (LocationValue it) -> {
            locationValue = it;
            if (locationValue == null) {
                return;
            }
            initValue();
        });
    }

    /**
     * Shows the bare map with the point list hidden; the null check guards against running before
     * init has found the map view.
     */
    private void showInitMapLoc() {
        if (viewMap == null) return;
        viewMap.setVisibility(View.VISIBLE);
        listPoi.setVisibility(View.GONE);
    }

    /**
     * Requires a non-null locationValue. An address-only value has no point to draw, so it only
     * fills the centre line and runs a tip search on the address. A full value is drawn and then
     * drives a point search by its poi name, or by its address when the name is empty.
     */
    private void initValue() {
        if (locationValue.isAddressOnly()) {
            middleAddressText.setText(MIDDLE_ADDRESS_PREFIX + MultiLanguageKt.translate(locationValue.getAddress()));
            middleAddressPoi = locationValue;
            doTipsSearch(middleAddressPoi.getAddress());
            return;
        }
        initLocationValue(locationValue);
        doPoiSearchByAddressOrByPoiName(locationValue);
    }

    /**
     * Wires every listener before any data arrives; the map ends hidden, and the later callers
     * decide when it shows.
     */
    private void init(String title) {
        getNavigationBar().setTitle(title);
        setContentView(R.layout.layout_addresswindow_view);

        titleLayout = findViewById(R.id.formview_address_title_layout);
        imgPath = findViewById(R.id.address_path);

        titleLayout.setVisibility(View.GONE);

        editContent = ((FormBaseEditText) findViewById(R.id.address_window_content));
        editContent.setEms(16);
        // The field initializer for valueChangeListener runs during construction, so it is already
        // non-null when onCreate reaches this line.
        editContent.setCallback(valueChangeListener);

        //关键词输入框：获得焦点后进行搜索
        editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Guards against a null Editable before converting it to a keyword.
                    if (editContent.getText() == null)
                        return;
                    String keyWord = editContent.getText().toString();
                    doTipsSearch(keyWord);
                }
            }
        });

        guidelinesText = findViewById(R.id.address_middle_position_guidelines);
        guidelinesText.setText(MultiLanguageKt.translate("路线"));
        middleAddressText = findViewById(R.id.address_middle_position_now);
        // Returns middleAddressPoi through onMiddleOrClearConfirm and closes the screen. The map
        // and list updates before finish run in any case.
        middleAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listTips.setVisibility(View.GONE);
                viewMap.clear();
                viewMap.setVisibility(View.VISIBLE);
                viewMap.showOverLay(middleAddressPoi);
                locationValue = middleAddressPoi;
                listPoi.refreshList();
                isChangePoint = true;
                setLocationValue(locationValue);

                // setLocationValue has just queued a tip search on the shared timer; cancelling it
                // here stops that search from firing after the screen closes.
                if (timer != null) {
                    timer.cancel();
                }
                if (callback != null) {
                    callback.onMiddleOrClearConfirm(locationValue);
                }
                finish();
            }
        });

        //地图初始化
        viewMap = findViewById(R.id.address_window_mapview);

        // 长按地图事件
        viewMap.setOnMapLongClickListener(new OnMapLongClickListener() {
            @Override
            public void onLongClick(View view, LocationValue locationValue) {
                AddressPickerActivity.this.middleAddressText.setText(MIDDLE_ADDRESS_PREFIX + MultiLanguageKt.translate(locationValue.getAddress()));
                if (TextUtils.isEmpty(locationValue.getProvince())) {
                    QuaroraLBSService.INSTANCE.getGeoInfo(getApplicationContext(), locationValue.getLatitude(), locationValue.getLongitude(),  (LocationValue it) -> {
                                // Each empty field is filled from the geocode result and non-empty
                                // fields are kept. Province and city are filled before district
                                // because the district line strips them.
                                locationValue.setAddress(TextUtils.isEmpty(locationValue.getAddress()) ? it.getAddress() : locationValue.getAddress());
                                locationValue.setCity(TextUtils.isEmpty(locationValue.getCity()) ? it.getCity() : locationValue.getCity());
                                locationValue.setCityCode(TextUtils.isEmpty(locationValue.getCityCode()) ? it.getCityCode() : locationValue.getCityCode());
                                locationValue.setCountry(TextUtils.isEmpty(locationValue.getCountry()) ? it.getCountry() : locationValue.getCountry());
                                locationValue.setDetailaddr(TextUtils.isEmpty(locationValue.getDetailaddr()) ? it.getDetailaddr() : locationValue.getDetailaddr());
                                locationValue.setPoiname(TextUtils.isEmpty(locationValue.getPoiname()) ? it.getPoiname() : locationValue.getPoiname());
                                locationValue.setProvince(TextUtils.isEmpty(locationValue.getProvince()) ? it.getProvince() : locationValue.getProvince());
                                // A non-empty district has the province and city names removed.
                                // For example, "GuangdongGuangzhouTianhe" with province
                                // "Guangdong" and city "Guangzhou" becomes "Tianhe".
                                locationValue.setDistrict(TextUtils.isEmpty(locationValue.getDistrict()) ? it.getDistrict() : locationValue.getDistrict().replace(locationValue.getProvince(), "").replace(locationValue.getCity(), ""));
                                middleAddressPoi = locationValue;
                                doPoiSearchByAddressOrByPoiName(locationValue);
                                AddressPickerActivity.this.locationValue = locationValue;
                            });
                    // The search and the selection update happen inside the geocode callback, so
                    // the synchronous path below must not run as well.
                    return;
                }
                middleAddressPoi = locationValue;
                doPoiSearchByAddressOrByPoiName(locationValue);
                AddressPickerActivity.this.locationValue = locationValue;
            }
        });
        //重定位按钮事件
        reLocBtn = ((LinearLayout) findViewById(R.id.address_relocation_btn));
        reLocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-locates the device and searches again, replacing the current selection when a
                // location comes back.
                locateAndSearch();
            }
        });

        //导航按钮事件
        imgPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the current selection; with none, a snackbar is shown and no dialog
                // opens.
                if (locationValue == null) {
                    Snackbar.make(v, MultiLanguageKt.translate("目前没有选定目标地址，无法导航"), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                List<String> menuItems = new ArrayList<>();
                menuItems.add(MultiLanguageKt.translate(getString(R.string.baidu_map)));
                menuItems.add(MultiLanguageKt.translate(getString(R.string.amap_map)));
                // Two menu entries from string resources. The context is wrapped in a
                // WeakReference, and the coordinates are passed as strings with the address.
                NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(v.getContext()), MultiLanguageKt.translate(getString(R.string.navigation_select)), menuItems,
                        String.valueOf(locationValue.getLatitude()), String.valueOf(locationValue.getLongitude()), locationValue.getAddress());
            }
        });

        //Poi列表：选中后回调并关闭页面
        listPoi = ((FormListView) findViewById(R.id.address_window_poilistview));
        listPoi.setDelegate(new FormListView.FormListViewDelegate<LocationPoiValue>() {
            @Override
            public void fillItemView(LinearLayout convertViewContainer) {
                LayoutInflater layoutInflater = LayoutInflater.from(convertViewContainer.getContext());
                //noinspection ConstantConditions
                layoutInflater.inflate(R.layout.item_address_poi, convertViewContainer);
            }

            @Override
            public void fillItemData(View itemView, LinearLayout convertViewContainer, LocationPoiValue data, int position) {
                TextView textNumber = convertViewContainer.findViewById(R.id.itemview_address_poicount);
                TextView textTitle = convertViewContainer.findViewById(R.id.itemview_address_poititle);
                TextView textDetail = convertViewContainer.findViewById(R.id.itemview_address_poidetail);
                TextView textGuidelines = convertViewContainer.findViewById(R.id.itemview_address_guidelines);
                ImageView imgGoto = convertViewContainer.findViewById(R.id.itemview_address_goto);

                //★只显示1-20的索引数字
                if ((position + 1) <= 20){
                    textNumber.setVisibility(View.VISIBLE);
                    // The number is one-based, so position 0 shows "1.".
                    textNumber.setText((position + 1) + ".");
                }
                textTitle.setText(data.getTitle());
                textDetail.setText(data.getPoint().getAddress());

                //路线
                textGuidelines.setText(MultiLanguageKt.translate("路线"));

                // The route icon in each row routes to this row's point.
                imgGoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local shadows the field, so this button routes to the row's own
                        // point and not to the current selection.
                        LocationValue locationValue = data.getPoint();
                        if (locationValue == null) {
                            Snackbar.make(v, MultiLanguageKt.translate("目前没有选定目标地址，无法导航"), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        List<String> menuItems = new ArrayList<>();
                        menuItems.add(MultiLanguageKt.translate(getString(R.string.baidu_map)));
                        menuItems.add(MultiLanguageKt.translate(getString(R.string.amap_map)));
                        NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(v.getContext()), MultiLanguageKt.translate(getString(R.string.navigation_select)), menuItems,
                                String.valueOf(locationValue.getLatitude()), String.valueOf(locationValue.getLongitude()), locationValue.getAddress());
                    }
                });
            }

            @Override
            public boolean updateIsCheck(LocationPoiValue data, int position) {
                // No row is ever drawn as checked; picking a row closes the screen instead.
                return false;
            }

            @Override
            public void renderItemView(LinearLayout convertView, int position) {

            }

            @Override
            public void onItemClickEvent(LocationPoiValue data, int position) {
                listTips.setVisibility(View.GONE);
                viewMap.clear();
                viewMap.setVisibility(View.VISIBLE);
                viewMap.showOverLay(data.getPoint());

                LocationValue item = data.getPoint();
                locationValue = item;
                listPoi.refreshList();
                selectPosition = position;
                // setLocationValue changes no text, so the flag stays set until the next
                // textDidChange, which it then silences.
                isChangePoint = true;
                setLocationValue(data.getPoint());

                //地名补全
                if(TextUtils.isEmpty(locationValue.getProvince())){
                    // Only city, poi name, province and district are filled here. District is
                    // stripped of province and city, as in the long-press handler.
                    QuaroraLBSService.INSTANCE.getGeoInfo(getApplicationContext(), locationValue.getLatitude(), locationValue.getLongitude(), (LocationValue it) -> {
                                locationValue.setCity(TextUtils.isEmpty(locationValue.getCity()) ? it.getCity() : locationValue.getCity());
                                locationValue.setPoiname(TextUtils.isEmpty(locationValue.getPoiname()) ? it.getPoiname() : locationValue.getPoiname());
                                locationValue.setProvince(TextUtils.isEmpty(locationValue.getProvince()) ? it.getProvince() : locationValue.getProvince());
                                locationValue.setDistrict(TextUtils.isEmpty(locationValue.getDistrict()) ? it.getDistrict() : locationValue.getDistrict().replace(locationValue.getProvince(), "").replace(locationValue.getCity(), ""));

                                // Cancels the tip search that setLocationValue queued so it cannot
                                // fire after finish.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (callback != null) {
                                    callback.onConfirm(locationValue);
                                }
                                finish();
                            });
                    return;
                }

                // Same cancel, confirm and finish sequence as the geocode path, used when the
                // province is already known.
                if(timer != null){
                    timer.cancel();
                }
                if (callback != null) {
                    callback.onConfirm(locationValue);
                }
                finish();
            }
        });

        //Tips列表：选中后显示地点
        listTips = ((FormListView) findViewById(R.id.address_window_listview));
        // Tip rows show the poi name over the address.
        listTips.setDelegate(new FormListView.FormListViewDelegate<LocationValue>() {
            @Override
            public void fillItemView(LinearLayout convertViewContainer) {
                LayoutInflater layoutInflater = LayoutInflater.from(convertViewContainer.getContext());
                //noinspection ConstantConditions
                layoutInflater.inflate(R.layout.item_address_tips, convertViewContainer);
            }

            @Override
            public void fillItemData(View itemView, LinearLayout convertViewContainer, LocationValue data, int position) {
                TextView textTitle = convertViewContainer.findViewById(R.id.itemview_address_tips_title);
                TextView textDetail = convertViewContainer.findViewById(R.id.itemview_address_tips_detail);
                textTitle.setText(data.getPoiname());
                textDetail.setText(data.getAddress());
            }

            @Override
            public boolean updateIsCheck(LocationValue data, int position) {
                // Tip rows are never shown as checked.
                return false;
            }

            @Override
            public void renderItemView(LinearLayout convertView, int position) {

            }

            @Override
            public void onItemClickEvent(LocationValue data, int position) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);

                listTips.setVisibility(View.GONE);
                viewMap.clear();
                viewMap.setVisibility(View.VISIBLE);
                viewMap.showOverLay(data);
                locationValue = data;
                editContent.setText(data.getPoiname());
                // Clearing focus means a later tap on the box gains focus again, and the focus
                // listener then repeats a tip search for the current text.
                editContent.clearFocus();
                // The centre line joins address and poi name through RemoveDuplicateUtil, as
                // setLocationValue does for its tip search.
                middleAddressText.setText(MIDDLE_ADDRESS_PREFIX + MultiLanguageKt.translate(RemoveDuplicateUtil.INSTANCE.removeDuplicate(locationValue.getAddress(), locationValue.getPoiname())));
                middleAddressPoi = data;

                if(TextUtils.isEmpty(locationValue.getProvince())){
                    QuaroraLBSService.INSTANCE.getGeoInfo(getApplicationContext(), locationValue.getLatitude(), locationValue.getLongitude(), (LocationValue it) -> {
                                locationValue.setCity(TextUtils.isEmpty(locationValue.getCity()) ? it.getCity() : locationValue.getCity());
                                locationValue.setPoiname(TextUtils.isEmpty(locationValue.getPoiname()) ? it.getPoiname() : locationValue.getPoiname());
                                locationValue.setProvince(TextUtils.isEmpty(locationValue.getProvince()) ? it.getProvince() : locationValue.getProvince());
                                locationValue.setDistrict(TextUtils.isEmpty(locationValue.getDistrict()) ? it.getDistrict() : locationValue.getDistrict().replace(locationValue.getProvince(), "").replace(locationValue.getCity(), ""));

                                if (timer != null) {
                                    timer.cancel();
                                }

                                // Any tip search still pending is cancelled here. doPoiSearch
                                // would replace it anyway, because it cancels the shared timer
                                // too.
                                doPoiSearchByAddressOrByPoiName(locationValue);
                            });
                    return;
                }

                if(timer != null){
                    timer.cancel();
                }
                // Synchronous path for a tip whose province is already filled.
                doPoiSearchByAddressOrByPoiName(locationValue);
            }
        });

        viewMap.setVisibility(View.GONE);
    }

    /**
     * Draws a single location and makes it the centre line without starting a search; the keyboard
     * is hidden first so the map is not covered.
     */
    private void initLocationValue(LocationValue locationValue) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        viewMap.clear();
        viewMap.setVisibility(View.VISIBLE);
        viewMap.showOverLay(locationValue);
        middleAddressText.setText(MIDDLE_ADDRESS_PREFIX + MultiLanguageKt.translate(locationValue.getAddress()));
        middleAddressPoi = locationValue;
    }

    /**
     * Draws the location before the null check, so a null value leaves the map cleared. Otherwise
     * it becomes the centre point and queues a tip search.
     */
    private void setLocationValue(LocationValue locationValue) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        viewMap.clear();
        viewMap.setVisibility(View.VISIBLE);
        viewMap.showOverLay(locationValue);

        if(locationValue == null){
            return;
        }

        // Without a poi name the address alone is the keyword; otherwise RemoveDuplicateUtil
        // builds it from address and poi name.
        if (locationValue.getPoiname() == null) {
            middleAddressPoi = locationValue;
            doTipsSearch(locationValue.getAddress());
        } else {
            middleAddressPoi = locationValue;
            doTipsSearch(RemoveDuplicateUtil.INSTANCE.removeDuplicate(locationValue.getAddress(), locationValue.getPoiname()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static callback on every exit but a recreation (e.g. on rotation) keeps it
        // from outliving this screen; the location service is stopped along with the map.
        if (!isChangingConfigurations()) callback = null;
        QuaroraLBSService.INSTANCE.stop();
        viewMap.onDestroy();
    }

    /**
     * Receives each text change from the keyword box and turns it into a delayed tip search.
     */
    TextInputCallback valueChangeListener = new TextInputCallback() {
        public void textDidChange(String value) {

            // 由选点引起的文字变化不触发检索
            if (isChangePoint) {
                isChangePoint = false;
                return;
            }
            // Empty text starts no search, so the tips list keeps what it last showed.
            if (!value.isEmpty()) {
                doTipsSearch(value);
            }
        }
    };

    /**
     * Shared by tip and point searches; at most one search is pending, and starting either kind
     * cancels the other. It is null until the first search.
     */
    CountDownTimer timer;

    /**
     * Delays the tip search by 200 ms and restarts the delay on each call. Typing "a", "ab" and
     * "abc" less than 200 ms apart sends only "abc". Results show the tips list and hide the map.
     */
    private void doTipsSearch(String keyWord) {
        if (timer != null) { //取消上一次尚未执行的检索
            timer.cancel();
        }

        timer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                QuaroraLBSService.INSTANCE.doTipSearch(AddressPickerActivity.this, keyWord, new OnTipSearchListener() {
                    public void onResult(List<LocationValue> dataArray) {
                        listTips.refresh(new FormViewData(dataArray));
                        listTips.setVisibility(View.VISIBLE);
                        viewMap.setVisibility(View.GONE);
                    }

                    public void onFailed(String failReason) {
                        // On failure the list is emptied and hidden, so stale tips from an earlier
                        // keyword are not left on screen.
                        ArrayList<LocationValue> dataArray = new ArrayList<>();
                        listTips.setVisibility(View.GONE);
                        listTips.refresh(new FormViewData(dataArray));
                    }
                });
            }
        }.start();
    }

    /**
     * An empty or null poi name falls back to the address as the search keyword.
     */
    private void doPoiSearchByAddressOrByPoiName(LocationValue locationValue) {
        if (TextUtils.isEmpty(locationValue.getPoiname())) {
            doPoiSearch(locationValue.getAddress(), locationValue);
        } else {
            doPoiSearch(locationValue.getPoiname(), locationValue);
        }
    }

    /**
     * Uses the same 200 ms delay and shared timer as doTipsSearch. The keyword, an empty string
     * and item are passed to the point search service.
     */
    private void doPoiSearch(final String keyWord, LocationValue item) {
        if (timer != null) { //取消上一次尚未执行的检索
            timer.cancel();
        }
        timer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                QuaroraLBSService.INSTANCE.doPoiSearch(AddressPickerActivity.this, keyWord, "", item, new OnPoiSearchListener() {
                    @Override
                    public void onResult(List<LocationPoiValue> dataArray) {
                        // Results fill the point list and mark every returned point on the map at
                        // once.
                        listPoi.refresh(new FormViewData(dataArray));
                        listPoi.setVisibility(View.VISIBLE);
                        viewMap.showOverLay(dataArray);
                    }

                    @Override
                    public void onFailed(String failReason) {
                        // On failure the point list is emptied and hidden, leaving only the map
                        // and tips visible.
                        ArrayList<LocationPoiValue> dataArray = new ArrayList<>();
                        listPoi.setVisibility(View.GONE);
                        listPoi.refresh(new FormViewData(dataArray));
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume, pause, low-memory and save-state calls
        // forwarded to it.
        viewMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewMap.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        viewMap.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the same bundle the activity saves.
        viewMap.onSaveState(outState);
    }

}
