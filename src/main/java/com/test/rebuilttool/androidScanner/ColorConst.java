/*
 * Supplies two fixed colors; each getter builds a new Color object on every call.
 */
package com.test.rebuilttool.androidScanner;

import java.awt.Color;

public class ColorConst {

    public static Color getLightGrayColor() {
        return new Color(0xDD, 0xDD, 0xDD);
    }

    public static Color getLogTextBackgroundColor() {
        return new Color(0x2B, 0x2B, 0x2B);
    }
}
