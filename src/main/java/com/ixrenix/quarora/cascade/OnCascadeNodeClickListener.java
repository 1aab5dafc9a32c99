package com.ixrenix.quarora.cascade;

import com.ixrenix.quarora.cascade.bean.CascadeNode;

/**
 * A visible node of the cascade list was tapped.
 */
public interface OnCascadeNodeClickListener {
    void onClick(CascadeNode node, int position);
}
