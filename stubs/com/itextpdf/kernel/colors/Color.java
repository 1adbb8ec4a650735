// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.kernel.colors;

public class Color {

    private final java.awt.Color awtColor;

    protected Color(java.awt.Color awtColor) {
        this.awtColor = awtColor;
    }

    public java.awt.Color getAwtColor() {
        return awtColor;
    }
}
