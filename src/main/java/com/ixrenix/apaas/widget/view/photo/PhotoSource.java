/*
 * Photo source choices keyed by an int code; match returns Camera for any code it does not know,
 * e.g. match(7) gives Camera.
 */
package com.ixrenix.apaas.widget.view.photo;

public enum PhotoSource {

    Camera(0), Album(1), All(2);

    int value;

    PhotoSource(int value) {
        this.value = value;
    }

    public static PhotoSource match(int value) {
        PhotoSource[] photoSources = values();
        for (PhotoSource ps : photoSources) {
            if (ps.value == value) {
                return ps;
            }
        }
        return Camera;
    }

    public int getValue() {
        return value;
    }
}
