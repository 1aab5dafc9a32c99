/*
 * Wraps a long handle to a value in FlyCodeJSRuntime and answers type checks, conversions, calls
 * and property reads by passing that handle to it. A dummy wrapper stands for an absent value and
 * never touches the runtime in its checks and conversions. For a dummy, type checks are false,
 * null and undefined checks are true, and conversions are null. dispose releases the handle once
 * and zeroes it, after which dispose does nothing. Call arguments are encoded through
 * DataTypeDetector before they reach the runtime.
 */
package com.ixrenix.apaas;

import java.util.List;
import java.util.Map;

public class FCValue {

    /**
     * Runtime handle. dispose treats zero or below as nothing to release.
     */
    private long value = 0;
    private boolean isDummy = false;

    private FCValue(long v) {
        value = v;
    }

    static Object transfer(long value) {
        return new FCValue(value);
    }

    /**
     * Holds handle 0, so dispose on a dummy never reaches the runtime.
     */
    static FCValue dummy() {
        FCValue value = new FCValue(0);
        value.isDummy = true;
        return value;
    }

    long getNativeValue() {
        return value;
    }

    /**
     * Converts without a target type, through the single-argument runtime convert.
     */
    public Object convertToObject() {
        if (isDummy) return null;
        return bridgeConvertToObjectA(value);
    }

    /**
     * DataType.FCValue returns this wrapper unconverted, so a callee can keep the handle. Other
     * types go to the runtime by ordinal.
     */
    Object convertToObject(DataType type) {
        if (isDummy) return null;
        if (type != DataType.FCValue) return bridgeConvertToObject(value, type.ordinal());
        return this;
    }

    /**
     * Works like convertToObject(DataType), except that checkParamType first rejects an Array
     * request when the runtime value is not an array.
     */
    Object convertToObjectThrowException(DataType type) throws FlyCodeException {
        if (isDummy) return null;
        if (type != DataType.FCValue && checkParamType(type)) return bridgeConvertToObject(value, type.ordinal());
        return this;
    }

    /**
     * Only Array is checked. The method either throws or returns true, never false.
     */
    private boolean checkParamType(DataType type) throws FlyCodeException {
        if (type == DataType.Array && !isArrayValue()) {
            throw new FlyCodeException("Flycode入参类型不正确");
        }
        return true;
    }

    /**
     * Releases and then zeroes, so a second call, or a call on handle 0, returns early.
     */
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

    /**
     * args must not be null. An empty array sends null instead of an encoding, and {"x"} is sent
     * as {String, "x"}.
     */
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

    /**
     * There is no separate list check: an array value counts as a list.
     */
    public boolean isListValue() {
        return isArrayValue();
    }

    public List toListValue() {
        return (List) convertToObject(DataType.List);
    }

    /**
     * A dummy counts as both undefined and null.
     */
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

    /**
     * Uses the same argument encoding as callObjectFunction, but calls the handle itself as the
     * function.
     */
    public Object callFunction(Object... args) throws FlyCodeException {
        Object[] nativeArgs = args.length > 0 ? DataTypeDetector.detectedResult(args) : null;
        return bridgeCallFunction(value, nativeArgs);
    }

    /**
     * FCValue*  GetPropertyValue(std::string propertyName);//属性
     */
    public FCValue getPropertyValue(String propertyName) {
        // Each call wraps the returned handle in a fresh wrapper, and dispose on that wrapper
        // releases it.
        long fcValue = bridgeGetPropertyValue(value, propertyName);
        return new FCValue(fcValue);
    }



    /** native: the script runtime's value handles, which FlyCodeJSRuntime provides on Rhino **/
    private long bridgeNewFCValue() {
        return FlyCodeJSRuntime.newValue();
    }

    private void bridgeDeleteFCValue(long address) {
        FlyCodeJSRuntime.release(address);
    }

    private Object bridgeConvertToObjectA(long address) {
        return FlyCodeJSRuntime.convert(address);
    }

    private Object bridgeConvertToObject(long address, int covertTo) {
        return FlyCodeJSRuntime.convert(address, covertTo);
    }

    // type detect
    private boolean bridgeIsObject(long address) {
        return FlyCodeJSRuntime.isObject(address);
    }

    private boolean bridgeIsFunction(long address) {
        return FlyCodeJSRuntime.isFunction(address);
    }

    private boolean bridgeIsArray(long address) {
        return FlyCodeJSRuntime.isArray(address);
    }

    private boolean bridgeIsMap(long address) {
        return FlyCodeJSRuntime.isMap(address);
    }

    private boolean bridgeIsUndefined(long address) {
        return FlyCodeJSRuntime.isUndefined(address);
    }

    private boolean bridgeIsNull(long address) {
        return FlyCodeJSRuntime.isNull(address);
    }

    private boolean bridgeIsNullOrUndefined(long address) {
        // Combines two runtime checks in Java.
        return bridgeIsNull(address) || bridgeIsUndefined(address);
    }

    private boolean bridgeIsBoolean(long address) {
        return FlyCodeJSRuntime.isBoolean(address);
    }

    private boolean bridgeIsString(long address) {
        return FlyCodeJSRuntime.isString(address);
    }

    private boolean bridgeIsNumber(long address) {
        return FlyCodeJSRuntime.isNumber(address);
    }

    // call function
    private Object bridgeCallFunction(long address, Object[] arguments) throws FlyCodeException {
        return FlyCodeJSRuntime.callFunction(address, arguments);
    }

    private Object bridgeCallObjectFunction(long address, String member, Object[] arguments) throws FlyCodeException {
        return FlyCodeJSRuntime.callObjectFunction(address, member, arguments);
    }

    /**
     * FCValue*  GetPropertyValue(std::string propertyName);//属性
     */
    private long bridgeGetPropertyValue(long address, String propertyName) {
        return FlyCodeJSRuntime.property(address, propertyName);
    }
}
