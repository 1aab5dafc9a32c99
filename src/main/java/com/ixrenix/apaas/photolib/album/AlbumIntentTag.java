/*
 * Intent extra keys for the album screens; AlbumChoiceActivity reads maxLimit, selectedTotal and
 * unSelectedTotal and returns submit, and its literal "mlTexts" key equals Tag_mlTexts.
 */
package com.ixrenix.apaas.photolib.album;

public class AlbumIntentTag {
    public final static String Tag_maxLimit = "maxLimit";
    public final static String Tag_selectedTotal = "selectedTotal";
    public final static String Tag_unSelectedTotal = "unSelectedTotal";
    public final static String Tag_album = "album";
    public final static String Tag_submit = "submit";
    public final static String Tag_camera = "camera";
    public final static String Tag_uris ="uris";
    public final static String Tag_mlTexts ="mlTexts";
}
