package com.ixrenix.quarora.apaas.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager;
import com.ixrenix.apaas.utils.DeviceUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.webview.activity.WebViewerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AboutActivity extends NavigationActivity implements View.OnClickListener {

    private TextView tvVersion;
    private TextView tvHotLine;
    private  TextView  copyright1;
    private  TextView  copyright2;
    private TextView upgradeBtn;
    /**
     * Kept so onDestroy can unregister it; it stays null until onCreate registers it.
     */
    private UpgradeReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvVersion = findViewById(R.id.tv_app_version);
        tvHotLine = findViewById(R.id.tv_hot_line);
        tvHotLine.setOnClickListener(this);

        // Only the first element of the client version array is shown.
        tvVersion.setText(DeviceUtil.Companion.getClientVersion()[0]);

        getNavigationBar().setTitle(MultiLanguageKt.translate(getResources().getString(R.string.page_about_title)));
        copyright1 = findViewById(R.id.textView5);
        copyright2 = findViewById(R.id.textView6);
        copyright1.setText(MultiLanguageKt.translate(getString(R.string.app_about)));
        copyright2.setText(MultiLanguageKt.translate(getString(R.string.app_about_copyright)));
        RecyclerView agreementRecycler = findViewById(R.id.list_user_agreement);
        agreementRecycler.setLayoutManager(new LinearLayoutManager(AboutActivity.this));
        // Agreements are read as a preference map. Its keys are sorted as strings, so rows follow
        // key order, for example "10" before "2". Each value is then turned into text with
        // toString.
        Map<String,?> map = SPUtils.getAll(AboutActivity.this,"app_agreements");
        List<String> list = new ArrayList<>(map.keySet());
        Collections.sort(list);
        List<String> sortMap = new ArrayList<>();
        for (String key : list) {
            sortMap.add(map.get(key).toString());
        }
        AgreementAdapter agreementAdapter = new AgreementAdapter( sortMap);
        agreementRecycler.setAdapter(agreementAdapter);

        upgradeBtn = findViewById(R.id.check_update);
        // Matches the button to an upgrade that is already running when the page opens: the
        // in-progress label and not clickable, or else the check label and clickable.
        if(SlientUpgradeManager.INSTANCE.isDownloading()) {
            upgradeBtn.setText("正在更新");
            upgradeBtn.setClickable(false);
        }else {
            upgradeBtn.setText("检查更新");
            upgradeBtn.setClickable(true);
        }

        findViewById(R.id.check_update).setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SlientUpgradeManager.INSTANCE.manualUpgrade(AboutActivity.this);
            }
        });

        // Receives UPGRADE_STATUS_REFRESH broadcasts so the button tracks upgrade state while the
        // page is alive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPGRADE_STATUS_REFRESH");
        receiver = new UpgradeReceiver();
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Each entry is a comma-separated string: the display title first, then the value passed to
     * the web viewer.
     */
    private class AgreementAdapter extends RecyclerView.Adapter<AgreementAdapter.VHolder> {
        private final List<String> agreementList;

        public AgreementAdapter( List<String> agreementList) {

            this.agreementList = agreementList;
        }

        @Override
        public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_user_agreement, parent, false);
            return new VHolder(view);
        }

        @Override
        public void onBindViewHolder(VHolder holder, int position) {

            String value = agreementList.get(position);
            // For example, "《Privacy》,doc" gives the title 《Privacy》 and the value doc. An entry
            // with no comma yields one part and gets no text or listener here. Anything after a
            // second comma is ignored.
            String[] contents = value.split(",");

            if (contents.length > 1) {
                holder.title.setText(contents[0]);
                holder.title.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        Intent intent = new Intent(AboutActivity.this, WebViewerActivity.class);
                        Bundle bundle = new Bundle();
                        // The 《 and 》 brackets are stripped, so 《Privacy》 is passed as Privacy.
                        // Both extras go inside one Bundle under the key params.
                        bundle.putString("title", contents[0].replace("《", "").replace("》", ""));
                        bundle.putString("value", contents[1]);
                        intent.putExtra("params", bundle);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return agreementList.size();
        }
        class VHolder extends RecyclerView.ViewHolder{
            TextView title;
            public VHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.privacy_content_layout);
            }
        }
    }

    /**
     * Updates the upgrade button from broadcast extras. A missing status extra defaults to true,
     * so such a broadcast shows the in-progress state. A non-blank tip extra is also shown as a
     * toast.
     */
    private class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                if (intent != null) {
                    if(intent.getBooleanExtra("status",true)) {
                        upgradeBtn.setText("正在更新");
                        upgradeBtn.setClickable(false);
                    }else {
                        upgradeBtn.setText("检查更新");
                        upgradeBtn.setClickable(true);
                    }
                    String tip = intent.getStringExtra("tip");
                    if(StringUtil.isNotBlank(tip)) {
                        TipDialog.Companion.showToast(tip, AboutActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate got far enough to register the receiver.
        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hot_line) {
            // Dials whatever text the hotline view shows at the moment of the click.
            DeviceUtil.Companion.call(this, tvHotLine.getText().toString());
        }
    }
}
