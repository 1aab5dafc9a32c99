/*
 * Shows the flat contacts list page: on creation it sets the translated title, finds the list view
 * and asks it to load its contacts.
 */
package com.ixrenix.quarora.apaas.contacts.activity;

import android.os.Bundle;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout;

/**
 * 通讯录列表页
 */
public class ContactLinearActivity extends NavigationActivity {
    private ContactLinearLayout contactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_linear);
        initView();
        initData();
    }

    private void initView() {
        navigationBar.setTitle(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
        contactLayout = findViewById(R.id.contact_list);
    }

    /**
     * Must run after initView, since it uses the layout that initView looks up.
     */
    private void initData() {
        contactLayout.getContactBeanList();
    }
}
