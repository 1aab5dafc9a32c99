/*
 * Hosts one send-queue page chosen by the "queueType" intent extra: "sending" gets a
 * SendQueueListFragment and "sendSuccess" gets a SendQueueSuccessListFragment, which the pager and
 * tab layout then display. onCreate reads the extras before initView, because initView picks the
 * fragment, title and empty tips from them. A receiver registered for the refresh action calls
 * refresh on each fragment, and it is unregistered in onDestroy.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.sendqueue.SendQueueBroadcastConstants;
import com.ixrenix.apaas.service.R;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class SendQueueListActivity extends NavigationActivity {
    /**
     * Overwritten by getIntentData and becomes null when the extra is absent; initView then stops
     * early.
     */
    private String sendType = "";
    /**
     * Replaced only when the intent carries a non-null array. The sending page uses element 0, and
     * the success page gets the whole array.
     */
    String[] emptyTips = {"", ""};
    TabLayout tabLayout;
    SendQueueViewPager viewPager;
    List<SendQueueBaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendqueue_list);
        getIntentData();
        // Registered before initView runs, so a broadcast can arrive while fragments is still
        // null; refreshView checks for that.
        registerReceiver();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        sendType = intent.getStringExtra("queueType");
        String[] tips = intent.getStringArrayExtra("emptyTips");
        if (tips != null) {
            emptyTips = tips;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SendQueueBroadcastConstants.REFRESH_SENDQUEUE);
        registerReceiver(receiver, filter);
    }

    private void initView() {
        tabLayout = findViewById(R.id.sendqueue_list_tablayout);
        viewPager = findViewById(R.id.sendqueue_list_viewpager);
        // A missing or empty queue type leaves the pager without pages and fragments null.
        if (TextUtils.isEmpty(sendType)) {
            return;
        }
        // Any type other than "sending" gets the completed title, including an unknown type that
        // then gets no fragment.
        getNavigationBar().setTitle(sendType.equals("sending") ? "发送中" : "发送完成");
        fragments = new ArrayList<>();
        if (sendType.equals("sending")) {
            SendQueueListFragment sendingListFragment = new SendQueueListFragment();
            sendingListFragment.setEmptyTips(emptyTips[0]);
            fragments.add(sendingListFragment);
        } else if (sendType.equals("sendSuccess")) {
            SendQueueSuccessListFragment successListFragment = new SendQueueSuccessListFragment();
            successListFragment.setEmptyTips(emptyTips);
            fragments.add(successListFragment);
        }
        // The pager copies this list into its own list, so this list can be read by refreshView
        // without affecting the adapter.
        viewPager.refresh(fragments);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SendQueueBroadcastConstants.REFRESH_SENDQUEUE)) {
                refreshView();
            }
        }
    };

    private void refreshView() {
        // Ignores broadcasts that arrive before initView has built the list or when no queue type
        // was given.
        if (fragments != null && !fragments.isEmpty()) {
            for (SendQueueBaseFragment fragment : fragments) {
                fragment.refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


}
