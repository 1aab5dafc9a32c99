package com.ixrenix.quarora.datatree.listener;

import com.ixrenix.quarora.datatree.bean.Node;

/** A picked node removed from the field (its delete mark tapped). */
public interface OnMultiDelListener {
    void onDelete(Node node);
}
