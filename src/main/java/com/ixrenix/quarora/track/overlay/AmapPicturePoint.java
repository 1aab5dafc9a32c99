/*
 * Image-only point: icon renders a TextView carrying the given background resource into a bitmap.
 * buildMarkerOption then combines that bitmap with the stored position and z-index into centered
 * MarkerOptions, also recorded in the shared list.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 图片点
 **/
public class AmapPicturePoint extends AmapAbstractPoint implements IAmapPoint{
        private BitmapDescriptor bitmapDescriptor;
        private Context context;
        public AmapPicturePoint(Context context) {
                super(context);
                this.context = context;
        }
        @Override
        public IAmapPoint icon(int layoutRes, String text, int color) {
                TextView view = new TextView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                view.setBackgroundResource(layoutRes);
                view.setGravity(Gravity.CENTER);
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
