/*
 * Sends bitmaps and raw bytes to a CPCL label printer through an output stream. printBitmap builds
 * one complete job in a StringBuffer (a header, one EG graphics command with the image as hex
 * bytes, then FORM and PRINT) and writes it at once, so each call prints its own label sized to
 * the image height. printBytes writes data straight through, and printNextLine writes CRLF pairs
 * through a GBK writer over the same stream.
 */
package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class PrinterManagerForCPCL extends PrinterManager {

    private OutputStreamWriter writer = null;
    private OutputStream outputStream = null;
    private StringBuffer buffer;

    public PrinterManagerForCPCL(OutputStream out) throws IOException {
        writer = new OutputStreamWriter(out, "GBK");
        outputStream = out;
        buffer = new StringBuffer("");
    }

    private void beginInstruction(int height, int dpi) throws IOException {
        // Resetting the buffer here makes each printBitmap call send only its own job.
        buffer = new StringBuffer("");
        // CPCL header: offset 0, horizontal and vertical resolution both set to dpi, a label
        // height in dots equal to the bitmap height, and one copy.
        String inst = "! 0 "+dpi+" "+dpi+" "+height+" 1\r\n";
        buffer.append(inst);
    }

    private void endInstructionFlush() throws IOException {
        buffer.append("FORM\r\n");
        buffer.append("PRINT\r\n");
        byte[] data = buffer.toString().getBytes();
        outputStream.write(data);
        outputStream.flush();
    }

    @Override
    public void printBitmap(Bitmap bitmap, int dpi) {
        try {
            beginInstruction(bitmap.getHeight(), dpi);

            int length = 0;
            // Pads each row to whole bytes; for example, width 100 gives 100 % 8 = 4, brank = 4,
            // length = 104, or 13 bytes per row, while width 96 gives brank 8 and no padding.
            int brank = 8 - (bitmap.getWidth() % 8);
            if (brank == 8) {
                length = (bitmap.getWidth());
            } else {
                length = (bitmap.getWidth() + brank);
            }

            // EG takes the row width in bytes, the height in dots and an x, y origin of 0, 0,
            // followed by the hex image data.
            buffer.append("EG ").append(length / 8).append(" ").append(bitmap.getHeight()).append(" 0 0 ");
            for (int j = 0; j < bitmap.getHeight(); j++) {
                int mask = 128;
                int illu = 0;
                for (int i = 0; i < length; i++) {
                    int color;
                    if (i < bitmap.getWidth()) {
                        int pcolor = bitmap.getPixel(i, j);
                        // Inverts the average brightness, so black (0,0,0) gives 255 and white
                        // gives 0; padding columns count as 0 and print blank.
                        color = 255 - ((Color.red(pcolor) + Color.green(pcolor) + Color.blue(pcolor)) / 3);
                    } else {
                        color = 0;
                    }

                    // Dark pixels set bits from the most significant bit down; because length is a
                    // multiple of 8, every row ends on a byte boundary.
                    if (color >= 128) illu |= mask;
                    mask = mask >> 1;
                    if (mask == 0) {
                        mask = 128;
                        String rgb = IntegerToHexString(illu);
                        buffer.append(rgb.toUpperCase()).append(" ");
                        illu = 0;
                    }
                }
            }
            buffer.append("\r\n");
            endInstructionFlush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to two digits, for example 10 → "a" → "0a", which the caller upper-cases to "0A".
     */
    private String IntegerToHexString(int data) {
        String dataStr = Integer.toHexString(data);
        if (dataStr.length() < 2) {
            dataStr = "0" + dataStr;
        }
        return dataStr;
    }

    @Override
    public void printBytes(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printNextLine(int lines) {
        try {
            for (int i = 0; i < lines; ++i){
                // Lines are written through the writer and flushed so that they are not held
                // behind later raw writes to the stream.
                writer.write("\r\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
