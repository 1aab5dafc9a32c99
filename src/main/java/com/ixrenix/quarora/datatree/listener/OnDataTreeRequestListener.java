package com.ixrenix.quarora.datatree.listener;

import java.util.List;
import java.util.Map;

/** The rows of a data-tree data source arrived. */
public interface OnDataTreeRequestListener {
    void onComplete(List<Map<String, Object>> data);
}
