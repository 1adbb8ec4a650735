// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.properties;

import com.lowagie.text.Element;

public enum TextAlignment {
    CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT);

    private final int openPdfAlignment;

    TextAlignment(int openPdfAlignment) {
        this.openPdfAlignment = openPdfAlignment;
    }

    /** The matching com.lowagie.text.Element.ALIGN_* value. */
    public int getOpenPdfAlignment() {
        return openPdfAlignment;
    }
}
