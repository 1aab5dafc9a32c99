package com.ixrenix.quarora.util;

import com.ixrenix.apaas.utils.SPHelper;

/**
 * The same SharedPreferences helpers (and the same storage) as com.ixrenix.apaas.utils.SPUtils.
 */
public class SPUtils extends SPHelper {
}
