package com.ixrenix.apaas.widget.bean;

import java.io.Serializable;

/**
 * An image inside rich text: its id in the HTML and its downloaded file.
 */
public class WebviewImageUri implements Serializable {
    public String imgid;
    public String localPath;
    public String fileName;
    public String createtime;
}
