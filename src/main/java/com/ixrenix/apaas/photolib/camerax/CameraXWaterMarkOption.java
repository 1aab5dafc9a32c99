/*
 * Carries the consecutive camera's watermark settings between components as a Parcelable.
 * writeToParcel and the Parcel constructor must agree field by field, because nothing but position
 * tells the values apart. Booleans travel as single bytes. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.ixrenix.apaas.photolib.camerax;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 连拍相机的水印设置（extra "watermark"）：是否叠加预览、位置（top/center/其他为底部）、
 * 页面与用户文字、样式、是否显示时间、是否需要定位（及是否强制）、是否附加到照片、透明度、合成方式。
 */
public class CameraXWaterMarkOption implements Parcelable {
    public boolean preview;
    public String position;
    public String basicText;
    public String style;
    public boolean hasTimer;
    public boolean needLbsInfo;
    public boolean forceLbs;
    public boolean waterMarkAttach;
    /**
     * Starts at 255 only with the no-argument constructor; the other constructors take it as
     * given.
     */
    public int alpha = 255;
    public String composite;

    public CameraXWaterMarkOption() {
    }

    public CameraXWaterMarkOption(boolean preview, String position, String basicText, String style, boolean hasTimer,
                                  boolean needLbsInfo, boolean forceLbs, boolean waterMarkAttach, int alpha, String composite) {
        this.preview = preview;
        this.position = position;
        this.basicText = basicText;
        this.style = style;
        this.hasTimer = hasTimer;
        this.needLbsInfo = needLbsInfo;
        this.forceLbs = forceLbs;
        this.waterMarkAttach = waterMarkAttach;
        this.alpha = alpha;
        this.composite = composite;
    }

    /**
     * Reads in exactly the order writeToParcel writes: one byte, three strings, four bytes, an
     * int, then a string. Java evaluates the arguments left to right, so these reads line up with
     * the parameters. Adding or moving a field means changing both sides the same way.
     */
    protected CameraXWaterMarkOption(Parcel in) {
        this(in.readByte() != 0, in.readString(), in.readString(), in.readString(), in.readByte() != 0,
                in.readByte() != 0, in.readByte() != 0, in.readByte() != 0, in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0; the reader takes any nonzero byte as true.
        dest.writeByte((byte) (preview ? 1 : 0));
        dest.writeString(position);
        dest.writeString(basicText);
        dest.writeString(style);
        dest.writeByte((byte) (hasTimer ? 1 : 0));
        dest.writeByte((byte) (needLbsInfo ? 1 : 0));
        dest.writeByte((byte) (forceLbs ? 1 : 0));
        dest.writeByte((byte) (waterMarkAttach ? 1 : 0));
        dest.writeInt(alpha);
        dest.writeString(composite);
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written.
        return 0;
    }

    public static final Creator<CameraXWaterMarkOption> CREATOR = new Creator<CameraXWaterMarkOption>() {
        @Override
        public CameraXWaterMarkOption createFromParcel(Parcel in) {
            return new CameraXWaterMarkOption(in);
        }

        @Override
        public CameraXWaterMarkOption[] newArray(int size) {
            // Slots start out null; Parcelable arrays are filled by the caller.
            return new CameraXWaterMarkOption[size];
        }
    };
}
