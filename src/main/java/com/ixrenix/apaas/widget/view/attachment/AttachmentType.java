/*
 * Maps MIME-type strings to a small fixed set of constants. match scans them in declaration order
 * and returns Unknown when none equals the input, including null.
 */
package com.ixrenix.apaas.widget.view.attachment;

public enum AttachmentType {
    Png("image/png"),
    Jpg("image/jpg"),
    txt("text/txt"),
    Gif("image/gif"),
    Unknown("unknown");
    public String type;
    AttachmentType(String type){
        this.type = type;
    }
    public static AttachmentType match(String type){
        for(AttachmentType t : AttachmentType.values()){
            if(t.type.equals(type)){
                return t;
            }
        }
        return Unknown;
    }
}
