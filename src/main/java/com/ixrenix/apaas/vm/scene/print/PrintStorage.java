/*
 * Holds print settings in static fields that the print action fills through the setters and the
 * preview screen reads; clear puts every field back to its initial value.
 */
package com.ixrenix.apaas.vm.scene.print;

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2;

/**
 * What the print action hands its preview screen: the page, mode, control and printer.
 */
public class PrintStorage {
    public static FormPage2 page;
    public static PrintBean.PrintMode printMode = PrintBean.PrintMode.Image;
    public static String ctrlCode;
    public static PrinterInfoBean printerInfo;
    public static boolean isNeedRender;

    public static void setPage(FormPage2 value) { page = value; }

    public static void setPrintMode(PrintBean.PrintMode value) { printMode = value; }

    public static void setCtrlCode(String value) { ctrlCode = value; }

    public static void setPrinterInfo(PrinterInfoBean value) { printerInfo = value; }

    public static void setNeedRender(boolean value) { isNeedRender = value; }

    /**
     * The values stay in place across screens until this runs, since the fields are shared by the
     * whole process.
     */
    public static void clear() {
        page = null;
        printMode = PrintBean.PrintMode.Image;
        ctrlCode = null;
        printerInfo = null;
        isNeedRender = false;
    }
}
