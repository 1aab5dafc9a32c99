/*
 * A row view model for table display. On construction it gives the container and every flattened
 * child view model the sheet style, then appends those children to the row's view model list. It
 * carries a style object for its columns and a link to the next row, used to show merged columns.
 * fetchValue2 adds the row keys "__autoindex" and "__checkednumber" to the fetched data, reading
 * them from the "_autoindex" and "_checkbutton" child view models.
 */
package com.ixrenix.apaas.vm.model;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.widget.table.model.XWTableRowStyle;

import java.util.List;
import java.util.Map;

public class TableRow extends ArrayContainerRowVM {

    //每列的样式
    private XWTableRowStyle tableRowStyle = new XWTableRowStyle();
    //用来给合并列令一个行的显示
    private TableRow nextMergeRow;

    public TableRow(FormViewModel containerVM) {
        super(containerVM);
        this.containerVM = containerVM;
        //修改样式为表格样式
        containerVM.setViewStyle(ViewStyle.Sheet);

        List<FormViewModel> vms = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);

        for (FormViewModel viewModel : vms) {
            viewModel.setViewStyle(ViewStyle.Sheet);
        }

        formViewModels.addAll(vms);
    }

    public XWTableRowStyle getTableRowStyle() {
        return tableRowStyle;
    }

    public void setNextMergeRow(TableRow row) {
        this.nextMergeRow = row;
    }

    public TableRow getNextMergeRow() {
        return this.nextMergeRow;
    }

    @Override
    public FetchedValue fetchValue2(List<GetterPropertyMixture> properties) {
        // The base result comes first; the extra keys are written into its bizData map in place,
        // so the returned object carries them.
        FetchedValue fetchedValue = super.fetchValue2(properties);

        Map<String, Object> selfData = fetchedValue.getBizData();
        //因为_autoIndex说明在子vm中，所以在fetch之后需要添加 __autoIndex这个key值上
        if (properties != null && properties.size() > 0 && selfData != null) {
            // A requested key has two underscores, while the child it comes from has one. Example:
            // "__autoindex" with a child "_autoindex" that yields "3" stores "3", and an empty
            // value stores "". An empty "__checkednumber" stores "0". A missing child, or one that
            // is not a SimpleValueProtocol, leaves the key unset.
            for (GetterPropertyMixture property : properties) {
                if ("__autoindex".equals(property.getKeyName())) {
                    FormViewModel autoIndexVM = this.firstVMByName("_autoindex");
                    if (autoIndexVM instanceof SimpleValueProtocol) {
                        String autoIndex = ((SimpleValueProtocol) autoIndexVM).fetchValue(property);
                        selfData.put(property.getKeyName(), TextUtils.isEmpty(autoIndex) ? "" : autoIndex);
                    }
                }
                if ("__checkednumber".equals(property.getKeyName())) {
                    FormViewModel checkNumberVM = this.firstVMByName("_checkbutton");
                    if (checkNumberVM instanceof SimpleValueProtocol) {
                        String checkedNumber = ((SimpleValueProtocol) checkNumberVM).fetchValue(property);
                        selfData.put(property.getKeyName(), TextUtils.isEmpty(checkedNumber) ? "0" : checkedNumber);
                    }
                }
            }
        }

        return fetchedValue;
    }
}
