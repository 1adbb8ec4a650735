// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.IBlockElement;
import com.lowagie.text.pdf.PdfWriter;

public class Document {

    private final com.lowagie.text.Document document;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        document = new com.lowagie.text.Document(pageSize.getRectangle());
        PdfWriter.getInstance(document, pdfDocument.getWriter().getOutputStream());
    }

    public void setMargins(float top, float right, float bottom, float left) {
        document.setMargins(left, right, top, bottom);
    }

    /** Lays out the element below the ones added before; the first add opens the page. */
    public Document add(IBlockElement element) {
        if (!document.isOpen()) document.open();
        document.add(element.toOpenPdf(null));
        return this;
    }

    /** Finishes the PDF into the writer's stream. */
    public void close() {
        document.close();
    }
}
