/*
 * Drives an ESC/POS printer through an output stream. The constructor sends ESC @ to reset the
 * printer, so the stream must be writable when the object is built. printBitmap converts an image
 * into 24-dot column bit-image data in draw2PxPoint and sends it raw; printBytes passes data
 * straight through, and printNextLine writes newlines through a GBK writer.
 */
package com.ixrenix.apaas.vm.scene.print;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class PrinterManagerForESC extends PrinterManager {

    private OutputStreamWriter writer = null;
    private OutputStream outputStream = null;

    public PrinterManagerForESC(OutputStream out) throws IOException {
        writer = new OutputStreamWriter(out, "GBK");
        outputStream = out;
        initPrinter();
    }

    private void initPrinter() throws IOException {
        //write command to init printer
        writer.write(0x1B);
        writer.write(0x40);
        completeFlush();
    }

    private void completeFlush() throws IOException {
        writer.flush();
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
    public void printBitmap(Bitmap b, int dpi) {
        byte[] data = draw2PxPoint(b);
        printBytes(data);
    }

    @Override
    public void printNextLine(int lines) {
        try {
            for (int i = 0; i < lines; ++i){
                writer.write("\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] draw2PxPoint(Bitmap bmp) {
        //用来存储转换后的 bitmap 数据：每24像素高一行，每行含6字节指令与每列3字节数据，另加首尾共5字节指令
        int lineCount = (int) Math.ceil(bmp.getHeight() / 24f);
        // For example, height 50 and width 200 give lineCount 3 and a size of 3*200*3 + 3*6 + 5 =
        // 1823 bytes.
        int size = lineCount * bmp.getWidth() * 3 + (lineCount * 6 + 5);
        byte[] data = new byte[size];
        int k = 0;
        //设置行距为0的指令
        data[k++] = 0x1B;
        data[k++] = 0x33;
        data[k++] = 0x00;
        // 逐行打印
        for (int j = 0; j < bmp.getHeight() / 24f; j++) {
            //打印图片的指令
            data[k++] = 0x1B;
            data[k++] = 0x2A;
            data[k++] = 33;
            // The width is split into low and high bytes; for example, 300 gives nL 44 and nH 1.
            data[k++] = (byte) (bmp.getWidth() % 256); //nL
            data[k++] = (byte) (bmp.getWidth() / 256); //nH
            //对于每一行，逐列打印
            for (int i = 0; i < bmp.getWidth(); i++) {
                //每列数据一次处理三个字节
                for (int m = 0; m < 3; m++) {
                    //每次处理八个像素点
                    for (int n = 0; n < 8; n++) {
                        // Each byte covers 8 vertical pixels from the top down; rows past the
                        // image height return 0 and stay blank.
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        // Adding data[k] to itself and then b shifts left by one and appends the
                        // bit, so after 8 steps the top pixel is the high bit.
                        data[k] += data[k] + b;
                    }
                    k++;
                }
            }
            data[k++] = 10; // 换行
        }
        // result has room for the two ESC 2 bytes that are appended next.
        byte[] result = new byte[k + 2];
        // ESC 2 restores the printer's default line spacing after the image.
        data[k++] = 0x1B;
        data[k++] = 0x32;
        System.arraycopy(data, 0, result, 0, k);
        return result;
    }

    private byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16;
            int green = (pixel & 0x0000ff00) >> 8;
            int blue = pixel & 0x000000ff;
            int gray = RGB2Gray(red, green, blue);
            // A gray value below 128 counts as dark and yields 1, a printed dot.
            if (gray < 128) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    private int RGB2Gray(int r, int g, int b) {
        // Uses the standard luma weights 0.299, 0.587 and 0.114; for example, pure red 255 gives
        // 76.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);

    }

}
