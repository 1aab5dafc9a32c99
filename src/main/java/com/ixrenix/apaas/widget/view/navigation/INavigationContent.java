package com.ixrenix.apaas.widget.view.navigation;

/**
 * A view shown in the centre of the page navigation bar; init builds its content.
 */
public interface INavigationContent {
    void init();
}
