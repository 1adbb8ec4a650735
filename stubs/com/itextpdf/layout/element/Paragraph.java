// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class Paragraph implements IBlockElement {

    private final String text;
    private PdfFont font;
    private float fontSize = 12;
    private Color fontColor;
    private float characterSpacing;
    private TextAlignment textAlignment;
    private float marginTop, marginBottom, paddingTop, paddingBottom;
    private Border borderTop, borderBottom;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFont(PdfFont font) { this.font = font; return this; }
    public Paragraph setFontSize(float fontSize) { this.fontSize = fontSize; return this; }
    public Paragraph setFontColor(Color fontColor) { this.fontColor = fontColor; return this; }
    public Paragraph setCharacterSpacing(float characterSpacing) { this.characterSpacing = characterSpacing; return this; }
    public Paragraph setTextAlignment(TextAlignment textAlignment) { this.textAlignment = textAlignment; return this; }
    public Paragraph setMarginTop(float marginTop) { this.marginTop = marginTop; return this; }
    public Paragraph setMarginBottom(float marginBottom) { this.marginBottom = marginBottom; return this; }
    public Paragraph setPaddingTop(float paddingTop) { this.paddingTop = paddingTop; return this; }
    public Paragraph setPaddingBottom(float paddingBottom) { this.paddingBottom = paddingBottom; return this; }
    public Paragraph setBorderTop(Border borderTop) { this.borderTop = borderTop; return this; }
    public Paragraph setBorderBottom(Border borderBottom) { this.borderBottom = borderBottom; return this; }

    /** A plain paragraph; with a rule or padding, one held in a single-cell table that draws them. */
    @Override
    public Element toOpenPdf(TextAlignment inheritedAlignment) {
        java.awt.Color color = fontColor == null ? null : fontColor.getAwtColor();
        Font openPdfFont = font == null ? new Font(Font.HELVETICA, fontSize, Font.NORMAL, color)
                : new Font(font.getBaseFont(), fontSize, Font.NORMAL, color);
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(fontSize * 1.2f,
                new Chunk(text, openPdfFont).setCharacterSpacing(characterSpacing));
        TextAlignment alignment = textAlignment != null ? textAlignment : inheritedAlignment;
        if (alignment != null) paragraph.setAlignment(alignment.getOpenPdfAlignment());
        // iText draws a paragraph's borders and padding on its own box, but this stub wraps the
        // paragraph in a full-width, one-cell table with zero side padding whenever any border or
        // padding is set.
        if (borderTop == null && borderBottom == null && paddingTop == 0 && paddingBottom == 0) {
            paragraph.setSpacingBefore(marginTop);
            paragraph.setSpacingAfter(marginBottom);
            return paragraph;
        }
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        if (borderTop != null) {
            cell.setBorderWidthTop(borderTop.getWidth());
            cell.setBorderColorTop(borderTop.getColor().getAwtColor());
        }
        if (borderBottom != null) {
            cell.setBorderWidthBottom(borderBottom.getWidth());
            cell.setBorderColorBottom(borderBottom.getColor().getAwtColor());
        }
        cell.setPadding(0);
        cell.setPaddingTop(paddingTop);
        cell.setPaddingBottom(paddingBottom);
        cell.addElement(paragraph);
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.setSpacingBefore(marginTop);
        table.setSpacingAfter(marginBottom);
        table.addCell(cell);
        return table;
    }
}
