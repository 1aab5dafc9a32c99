package com.ixrenix.apaas.utils;

/**
 * The SharedPreferences helpers under the name most callers use; the storage is SPHelper's.
 */
public class SPUtils extends SPHelper {
}
