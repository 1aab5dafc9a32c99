package com.ixrenix.apaas.section.stickyheaders;

/**
 * Marks an adapter row as a section header that stays pinned while its section scrolls.
 */
public interface StickyHeaderModel {
}
