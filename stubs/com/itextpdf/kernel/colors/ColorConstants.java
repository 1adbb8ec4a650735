// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.kernel.colors;

public final class ColorConstants {

    public static final Color WHITE = new DeviceRgb(255, 255, 255);

    private ColorConstants() {}
}
