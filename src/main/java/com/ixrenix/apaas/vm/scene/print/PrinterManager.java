package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;

/**
 * Turns print items into the command bytes of one printer language.
 */
public abstract class PrinterManager {
    public abstract void printBytes(byte[] data);

    public abstract void printBitmap(Bitmap b, int dpi);

    public abstract void printNextLine(int lines);
}
