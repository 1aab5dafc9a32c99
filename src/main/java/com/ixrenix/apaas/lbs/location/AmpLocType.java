/*
 * Maps integer location result codes to named constants; getType scans the constants in
 * declaration order and returns the first whose typeCode matches.
 */
package com.ixrenix.apaas.lbs.location;

/**
 * 方法：实时地点结果
 */
public enum AmpLocType {

    FAILED(0),
    GPS(1),//1:gps定位结果，
    SENSOR(2),//2:cell定位结果，
    CACHE(4),//4:缓存定位结果，
    WIFI(5),//5:Wifi定位结果，
    STATION(6),//6:基站定位结果，
    OFFLINE(8),//8:离线定位结果，
    LAST_CACHE(9),//上一次定位缓存结果，代表使用缓存定位
    UNKNOWN(-1);//非法变量

    AmpLocType(int type) {
        this.typeCode = type;
    }

    private int typeCode;

    static public AmpLocType getType(int type) {
        for (AmpLocType asynLocType : AmpLocType.values()) {
            if (asynLocType.typeCode == type) {
                return asynLocType;
            }
        }
        // Any code without a constant, for example 3 or 7, ends here as UNKNOWN.
        return UNKNOWN;
    }
}
