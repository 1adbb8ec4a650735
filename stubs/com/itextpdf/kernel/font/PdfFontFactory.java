// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public final class PdfFontFactory {

    private PdfFontFactory() {}

    /** One of the standard fonts by name, e.g. Helvetica, Helvetica-Bold, Helvetica-Oblique. */
    public static PdfFont createFont(String name) throws IOException {
        return new PdfFont(BaseFont.createFont(name, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED));
    }
}
