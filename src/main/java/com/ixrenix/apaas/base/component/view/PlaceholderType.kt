/*
 * Selects which drawable ArrayPlaceholderView shows: the wait image for Loading, the empty image
 * otherwise.
 */
package com.ixrenix.apaas.base.component.view

enum class PlaceholderType {
    Loading,
    Empty,
}
