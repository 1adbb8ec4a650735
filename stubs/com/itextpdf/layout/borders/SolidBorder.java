// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.borders;

import com.itextpdf.kernel.colors.Color;

public class SolidBorder extends Border {

    public SolidBorder(Color color, float width) {
        super(color, width);
    }
}
