package com.ixrenix.apaas.widget.view.input;

/**
 * Which phone numbers a phone field accepts.
 */
public enum PhoneLegalType {
    None,
    Mobile,
    LandLine,
    MobileOrLandLine
}
