/*
 * The contract between the two-column organization picker's view and its presenter. The
 * presenter's methods take loads and clicks on OrganAreaNode items. The view's methods take the
 * left and right node lists, or a selected position, each with a page number.
 */
package com.ixrenix.quarora.organization.presenter;

import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.List;

/** The two-column organization picker: its view and its presenter. */
public interface OrganContact {
    interface View {
        void updateAllView(List<OrganAreaNode> leftNodes, List<OrganAreaNode> rightNodes, int page);

        void updateRightView(List<OrganAreaNode> rightNodes, int page);

        void updateLeftView(List<OrganAreaNode> leftNodes, int page);

        void updateLeftSelectItem(int selectPosition, int page);

        void createView();
    }

    interface Presenter {
        void loadRegionDatas();

        void loadPreRegionDatas(OrganAreaNode node);

        void leftRegionClick(OrganAreaNode node);

        void rightRegionClick(int selectedPosition, OrganAreaNode node);
    }
}
