/*
 * Builds a screen that lists navigation entries for one category. It reads the costtype and
 * pageCode extras, picks a title and shows a FormCostManage. When user info is complete, it maps
 * costtype to an app id, asks PageNavigation for the nodes under that id and the user's position,
 * and turns each node into a CostBean row. The view must exist before initData pushes rows into
 * it.
 */
package com.ixrenix.quarora.form.costmanager.ui;

import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2;
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;
import com.ixrenix.apaas.engine.persistence.PageNavigation;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;
import com.ixrenix.quarora.form.costmanager.form.FormCostManage;

import java.util.ArrayList;
import java.util.List;

public class FormCostManageActivity extends NavigationActivity {
    private FormCostManage costManageView;
    private String type;
    private String pageCode;
    private List<PageNavigationModel> listModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("costtype");
        pageCode = getIntent().getStringExtra("pageCode");

        // The translated type is the fallback title; a loaded page's own title replaces it, and a
        // failed load keeps the fallback.
        String title = MultiLanguageKt.translate(type);
        try {
            // 页面存在时使用页面标题
            FormPage2 page = FormPageManager2.INSTANCE.loadPage(pageCode);
            if (page != null) {
                title = page.getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getNavigationBar().setTitle(title);

        costManageView = new FormCostManage(this);
        setContentView(costManageView);

        // With incomplete user info the screen stays up with an empty list.
        if (UserInfo.Companion.isIncomplete()) {
            return;
        }

        initData();

    }

    private void initData() {
        // A type other than the four labels below leaves appid as the empty string, and that value
        // is still queried.
        String appid = "";
        switch (type) {
            case "费用管理":
                appid = "costlist";
                break;
            case "陈列费用":
                appid = "display_cost_list";
                break;
            case "排班管理":
                appid = "arrange_manager_list";
                break;
            case "销量管理":
                appid = "sale_manager_list";
                break;
        }
        listModels = PageNavigation.INSTANCE.getNavigationNode(new String[]{appid, UserInfo.Companion.getPosition().getPositionID()});
        updateData(listModels);
    }

    private void updateData(List<PageNavigationModel> nodes) {
        List<CostBean> costBeans = new ArrayList<>();
        // Node order is kept, and only the title, icon and page code are copied into each row.
        for (PageNavigationModel node : nodes) {
            CostBean costBean = new CostBean();
            costBean.setTitle(node.getTitle());
            costBean.setResIcon(node.getIcon());
            costBean.setPageCode(node.getPagecode());

            costBeans.add(costBean);
        }

        costManageView.updateViewData(costBeans);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
