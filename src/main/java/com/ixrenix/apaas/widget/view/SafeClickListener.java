package com.ixrenix.apaas.widget.view;

import com.ixrenix.apaas.widget.OnSafeClickListener;

/**
 * Debounced click listener for views: the same global lockout as OnSafeClickListener.
 */
public abstract class SafeClickListener extends OnSafeClickListener {
}
