// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;

public class Table implements IBlockElement {

    private final PdfPTable table;
    private Color backgroundColor;
    private Border border;

    /** Columns in the proportions of the given percentages; cells fill rows left to right. */
    public Table(UnitValue[] columnWidths) {
        float[] widths = new float[columnWidths.length];
        for (int i = 0; i < widths.length; i++) widths[i] = columnWidths[i].getValue();
        table = new PdfPTable(widths);
        // Unlike iText, which renders the background and border as table properties, this stub
        // paints them from an OpenPDF table event, as one rectangle around the rows laid out in
        // each call.
        table.setTableEvent(this::drawBackgroundAndBorder);
    }

    public Table setWidth(UnitValue width) {
        table.setWidthPercentage(width.getValue());
        return this;
    }

    public Table setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Table setBorder(Border border) {
        this.border = border;
        return this;
    }

    public Table addCell(Cell cell) {
        table.addCell(cell.toOpenPdf());
        return this;
    }

    @Override
    public Element toOpenPdf(TextAlignment inheritedAlignment) {
        return table;
    }

    /** Paints the background under the cells and the border around the whole table. */
    private void drawBackgroundAndBorder(PdfPTable laidOut, float[][] widths, float[] heights,
                                         int headerRows, int rowStart, PdfContentByte[] canvases) {
        float left = widths[0][0];
        float width = widths[0][widths[0].length - 1] - left;
        float bottom = heights[heights.length - 1];
        float height = heights[0] - bottom;
        if (backgroundColor != null) {
            PdfContentByte canvas = canvases[PdfPTable.BASECANVAS];
            canvas.saveState();
            canvas.setColorFill(backgroundColor.getAwtColor());
            canvas.rectangle(left, bottom, width, height);
            canvas.fill();
            canvas.restoreState();
        }
        if (border != null) {
            PdfContentByte canvas = canvases[PdfPTable.LINECANVAS];
            canvas.saveState();
            canvas.setColorStroke(border.getColor().getAwtColor());
            canvas.setLineWidth(border.getWidth());
            canvas.rectangle(left, bottom, width, height);
            canvas.stroke();
            canvas.restoreState();
        }
    }
}
