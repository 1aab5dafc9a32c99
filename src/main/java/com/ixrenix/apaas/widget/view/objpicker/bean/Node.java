package com.ixrenix.apaas.widget.view.objpicker.bean;

import com.ixrenix.apaas.widget.view.objpicker.treeview.LayoutItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of the object picker: key sent back, text shown, extra properties shown under it, and
 * whether it is ticked. Directories and leaves of tree mode are DirNode and LeafNode.
 */
public class Node implements Serializable, LayoutItemType {
    private String keyValue = "";
    private String textValue = "";
    public boolean checked;
    private DirNode parent;
    private List<ExtraProperty> extraProperties = new ArrayList<>();

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public DirNode getParent() {
        return parent;
    }

    public void setParent(DirNode parent) {
        this.parent = parent;
    }

    public List<ExtraProperty> getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(List<ExtraProperty> extraProperties) {
        this.extraProperties = extraProperties;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
