/*
 * Binds each SKU count entry from a detection frame to one list row, showing the entry's actual
 * name next to its count.
 */
package com.ixrenix.quarora.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.quarora.form.viewmodel.AIDetectModel;

import java.util.List;

public class AIVideoDetailAdapter extends BaseQuickAdapter<AIDetectModel.FrameInfoBean.SkuCountBean, BaseViewHolder> {

    public AIVideoDetailAdapter ( int layoutResId,  List<AIDetectModel.FrameInfoBean.SkuCountBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AIDetectModel.FrameInfoBean.SkuCountBean item) {
        // The count goes through String.valueOf so that setText receives a CharSequence instead of
        // a number.
        helper.setText(R.id.tv_sku_name, item.getActualName())
                .setText(R.id.tv_sku_num, String.valueOf(item.getCount()));
    }
}
