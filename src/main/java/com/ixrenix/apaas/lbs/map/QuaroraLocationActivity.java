/*
 * Shows one location, passed in the launching intent, on a QuaroraMapView, writes a
 * center-position line under the map, and lets the user pick a navigation entry for that point.
 * onCreate reads the serializable "locationValue" extra into value, which both the label and the
 * route button's click handler read. The map view's lifecycle hooks are forwarded from the
 * activity's resume, pause, destroy and save-state callbacks.
 */
package com.ixrenix.apaas.lbs.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.ixrenix.apaas.lbs.NavigationRouter;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.widget.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static com.ixrenix.apaas.utils.MultiLanguageKt.translate;

public class QuaroraLocationActivity extends AppCompatActivity {

	//中心位置文字前缀
	private static final String STR = translate("中心位置:");

	QuaroraMapView mapView;

	ImageView imgPath;

	TextView middleAdText;

	TextView traceText;

	LocationValue value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quarora_location);

		mapView = findViewById(R.id.map_view);
		imgPath = findViewById(R.id.address_path);
		middleAdText = findViewById(R.id.address_middle_position_now);
		traceText = findViewById(R.id.address_middle_position_guidelines);

		traceText.setText(translate("路线"));

		// Null when the intent lacks the extra; value then stays null, the map shows nothing, and
		// the route button shows a snackbar instead of opening navigation.
		value = (LocationValue) getIntent().getSerializableExtra("locationValue");
		if(value != null){
			mapView.showOverLay(value) ;
			// Without a POI name only the address is shown; otherwise address and POI name are
			// joined with no separator before translate, so address "A" and name "B" give STR +
			// translate("AB").
			if(value.getPoiname() == null){
				middleAdText.setText(STR + translate(value.getAddress()));
			}else {
				middleAdText.setText(STR + translate(value.getAddress() + value.getPoiname()));
			}
		}else{
			middleAdText.setText(STR);
		}

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		TextView tvTitle = findViewById(R.id.toolbar_title) ;
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.nav_back));
			getSupportActionBar().setTitle("");
			tvTitle.setText(translate(getString(R.string.loc_activity_title)));
			toolbar.setTitleTextColor(Color.WHITE);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(value != null){
                    // The dialog gets two entries taken from the baidu_map and amap_map string
                    // resources, a translated title, the latitude and longitude as strings, and
                    // the address.
                    List<String> items = new ArrayList<>();
                    items.add(translate(getString(R.string.baidu_map)));
                    items.add(translate(getString(R.string.amap_map)));
                    // The context is wrapped in a WeakReference so the router does not hold the
                    // view's context strongly.
                    NavigationRouter.getInstance().showNavigationDialog(new WeakReference<>(v.getContext()),translate(getString(R.string.navigation_select)),items,String.valueOf(value.getLatitude()),String.valueOf(value.getLongitude()),value.getAddress());
                }else{
			        Snackbar.make(v,translate("目前没有选定目标地址，无法导航"),Snackbar.LENGTH_SHORT).show();
                }
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow arrives as android.R.id.home and finishes the activity, the same
		// as the navigation click listener; other items go to the default handling.
		if(id == android.R.id.home){
			finish();
		    return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the wrapped AMap MapView follows the same lifecycle as this activity.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view write its own state into the bundle the activity is saving.
		mapView.onSaveState(outState);
	}
}
