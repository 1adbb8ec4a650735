// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {

    public DeviceRgb(int red, int green, int blue) {
        super(new java.awt.Color(red, green, blue));
    }
}
