package com.ixrenix.apaas.widget.view.navigation;

/**
 * Marks a view shown in the centre of the page navigation bar.
 */
public interface INavigationContent {
}
