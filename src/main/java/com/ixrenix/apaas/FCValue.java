package com.ixrenix.apaas;

import java.util.List;
import java.util.Map;

public class FCValue {

    private long value = 0;
    private boolean isDummy = false;

    private FCValue(long v) {
        value = v;
    }

    static Object transfer(long value) {
        return new FCValue(value);
    }

    static FCValue dummy() {
        FCValue value = new FCValue(0);
        value.isDummy = true;
        return value;
    }

    long getNativeValue() {
        return value;
    }

    public Object convertToObject() {
        if (isDummy) return null;
        return bridgeConvertToObjectA(value);
    }

    Object convertToObject(DataType type) {
        if (isDummy) return null;
        if (type != DataType.FCValue) return bridgeConvertToObject(value, type.ordinal());
        return this;
    }

    Object convertToObjectThrowException(DataType type) throws FlyCodeException {
        if (isDummy) return null;
        if (type != DataType.FCValue && checkParamType(type)) return bridgeConvertToObject(value, type.ordinal());
        return this;
    }

    private boolean checkParamType(DataType type) throws FlyCodeException {
        if (type == DataType.Array && !isArrayValue()) {
            throw new FlyCodeException("Flycode入参类型不正确");
        }
        return true;
    }

    void dispose() {
        if (value <= 0) return;
        bridgeDeleteFCValue(value);
        value = 0;
    }

    /// MARK : value type
    public boolean isStringValue() {
        if (isDummy) return false;
        return bridgeIsString(value);
    }

    public boolean isDummy() {
        return isDummy;
    }

    public String toStringValue() {
        return (String) convertToObject(DataType.String);
    }

    public boolean isBooleanValue() {
        if (isDummy) return false;
        return bridgeIsBoolean(value);
    }

    public boolean toBooleanValue() {
        return (boolean) convertToObject(DataType.Boolean);
    }

    public boolean isNumberValue() {
        if (isDummy) return false;
        return bridgeIsNumber(value);
    }

    public int toIntValue() {
        return (int) convertToObject(DataType.Int);
    }

    public double toDoubleValue() {
        return (double) convertToObject(DataType.Double);
    }

    public boolean isObjectValue() {
        if (isDummy) return false;
        return bridgeIsObject(value);
    }

    public Object callObjectFunction(String method, Object[] args) throws FlyCodeException {
        Object[] nativeArgs = args.length > 0 ? DataTypeDetector.detectedResult(args) : null;
        return bridgeCallObjectFunction(value, method, nativeArgs);
    }

    public boolean isMapValue() {
        if (isDummy) return false;
        return bridgeIsMap(value);
    }

    public Map toMapValue() {
        return (Map) convertToObject(DataType.Map);
    }

    public boolean isArrayValue() {
        if (isDummy) return false;
        return bridgeIsArray(value);
    }

    public Object[] toArayValue() {
        return (Object[]) convertToObject(DataType.Array);
    }

    public boolean isListValue() {
        return isArrayValue();
    }

    public List toListValue() {
        return (List) convertToObject(DataType.List);
    }

    public boolean isUndefined() {
        if (isDummy) return true;
        return bridgeIsUndefined(value);
    }

    public boolean isNull() {
        if (isDummy) return true;
        return bridgeIsNull(value);
    }

    public boolean isNullOrUndefined() {
        if (isDummy) return true;
        return bridgeIsNullOrUndefined(value);
    }

    public boolean isFunctionValue() {
        if (isDummy) return false;
        return bridgeIsFunction(value);
    }

    public Object callFunction(Object[] args) throws FlyCodeException {
        Object[] nativeArgs = args.length > 0 ? DataTypeDetector.detectedResult(args) : null;
        return bridgeCallFunction(value, nativeArgs);
    }

    /**
     * FCValue*  GetPropertyValue(std::string propertyName);//属性
     */
    public FCValue getPropertyValue(String propertyName) {
        long fcValue = bridgeGetPropertyValue(value, propertyName);
        return new FCValue(fcValue);
    }



    /** native **/
    private native long bridgeNewFCValue();

    private native void bridgeDeleteFCValue(long address);

    private native Object bridgeConvertToObjectA(long address);

    private native Object bridgeConvertToObject(long address, int covertTo);

    // type detect
    private native boolean bridgeIsObject(long address);

    private native boolean bridgeIsFunction(long address);

    private native boolean bridgeIsArray(long address);

    private native boolean bridgeIsMap(long address);

    private native boolean bridgeIsUndefined(long address);

    private native boolean bridgeIsNull(long address);

    private native boolean bridgeIsNullOrUndefined(long address);

    private native boolean bridgeIsBoolean(long address);

    private native boolean bridgeIsString(long address);

    private native boolean bridgeIsNumber(long address);

    // call function
    private native Object bridgeCallFunction(long address, Object[] arguments);

    private native Object bridgeCallObjectFunction(long address, String member, Object[] arguments);

    /**
     * FCValue*  GetPropertyValue(std::string propertyName);//属性
     */
    private native long bridgeGetPropertyValue(long address, String propertyName);
}
