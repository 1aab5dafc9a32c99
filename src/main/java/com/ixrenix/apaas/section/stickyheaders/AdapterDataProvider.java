package com.ixrenix.apaas.section.stickyheaders;

import java.util.List;

/**
 * One item per adapter row; rows whose item is a StickyHeaderModel are section headers.
 */
public interface AdapterDataProvider {
    List<?> getAdapterData();
}
