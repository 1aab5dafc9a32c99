/*
 * Text label point: icon draws the text on one line over the given background, capped at a maximum
 * width with an end ellipsis, and takes a bitmap of it. buildMarkerOption places that bitmap
 * centered at the stored position and z-index.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.ixrenix.apaas.utils.DisplayUtil;

/**
 * 文字类型点
 **/
public class AmapTextPoint extends AmapAbstractPoint implements IAmapPoint{
        private BitmapDescriptor bitmapDescriptor;
        private Context context;
        private int widthTextPoiont;
        public AmapTextPoint(Context context, int width) {
                super(context);
                this.context = context;
                // The label's maximum width is the given width minus 40 dp in pixels. For example,
                // a width of 1080 px where dp2px(40) returns 120 gives 960 px.
                this.widthTextPoiont = width - DisplayUtil.dp2px(40);
        }
        @Override
        public IAmapPoint icon(int layoutRes, String text, int color) {
                View view = new TextView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setBackgroundResource(layoutRes);
                ((TextView) view).setText(text);
                ((TextView) view).setSingleLine();
                ((TextView) view).setMaxWidth(widthTextPoiont);
                ((TextView) view).setEllipsize(TextUtils.TruncateAt.END);
                ((TextView) view).setTextColor(context.getResources().getColor(color));
                ((TextView) view).setGravity(Gravity.CENTER);
                bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
                return this;
        }
        @Override
        public MarkerOptions buildMarkerOption() {
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(bitmapDescriptor)
                        .anchor(0.5f, 0.5f)
                        .position(latLng)
                        .zIndex(zIndes);
                markerOptionsList.add(markerOptions);
                return markerOptions;
        }
}
