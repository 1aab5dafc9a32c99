/*
 * Four named constants, with no fields or behavior beyond enum defaults.
 */
package com.ixrenix.apaas.lbs;

public enum QuaroraLBSType {
    TLBS, AMAP,AMAP_GPS,GPS
}
