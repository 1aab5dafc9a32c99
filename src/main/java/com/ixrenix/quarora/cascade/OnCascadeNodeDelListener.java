/*
 * Single-method callback interface handing one CascadeNode to its implementer.
 */
package com.ixrenix.quarora.cascade;

import com.ixrenix.quarora.cascade.bean.CascadeNode;

public interface OnCascadeNodeDelListener {
        void onDelete(CascadeNode node);
}
