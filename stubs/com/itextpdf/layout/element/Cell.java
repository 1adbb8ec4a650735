// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

public class Cell {

    private final PdfPCell cell = new PdfPCell();
    private TextAlignment textAlignment;

    /** Adds a Paragraph (which takes this cell's text alignment unless it has its own), Image or Table. */
    public Cell add(IBlockElement element) {
        cell.addElement(element.toOpenPdf(textAlignment));
        return this;
    }

    public Cell setBorder(Border border) {
        cell.setBorder(border == null ? Rectangle.NO_BORDER : Rectangle.BOX);
        if (border != null) {
            cell.setBorderWidth(border.getWidth());
            cell.setBorderColor(border.getColor().getAwtColor());
        }
        return this;
    }

    /**
     * Border.NO_BORDER, which is null, throws a NullPointerException here, unlike iText, which
     * takes it as no top border.
     */
    public Cell setBorderTop(Border border) {
        cell.setBorderWidthTop(border.getWidth());
        cell.setBorderColorTop(border.getColor().getAwtColor());
        return this;
    }

    public Cell setBorderRight(Border border) {
        cell.setBorderWidthRight(border.getWidth());
        cell.setBorderColorRight(border.getColor().getAwtColor());
        return this;
    }

    public Cell setBorderBottom(Border border) {
        cell.setBorderWidthBottom(border.getWidth());
        cell.setBorderColorBottom(border.getColor().getAwtColor());
        return this;
    }

    public Cell setPadding(float padding) { cell.setPadding(padding); return this; }
    public Cell setPaddingLeft(float padding) { cell.setPaddingLeft(padding); return this; }
    public Cell setPaddingRight(float padding) { cell.setPaddingRight(padding); return this; }

    public Cell setBackgroundColor(Color color) {
        cell.setBackgroundColor(color.getAwtColor());
        return this;
    }

    /**
     * Only elements added after this call take the alignment, unlike iText, which applies the
     * cell's alignment at layout whenever it was set.
     */
    public Cell setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    public Cell setVerticalAlignment(VerticalAlignment alignment) {
        cell.setVerticalAlignment(alignment.getOpenPdfAlignment());
        return this;
    }

    PdfPCell toOpenPdf() {
        return cell;
    }
}
