// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Element;

public class Image implements IBlockElement {

    private final com.lowagie.text.Image image;
    private float maxWidth = Float.MAX_VALUE;
    private float maxHeight = Float.MAX_VALUE;

    public Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public Image setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Image setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Image setHorizontalAlignment(HorizontalAlignment alignment) {
        image.setAlignment(alignment.getOpenPdfAlignment());
        return this;
    }

    @Override
    public Element toOpenPdf(TextAlignment inheritedAlignment) {
        // Unlike iText, which applies the max width and height during layout, this stub rescales
        // the wrapped OpenPDF image itself.
        if (image.getWidth() > maxWidth || image.getHeight() > maxHeight)
            image.scaleToFit(maxWidth, maxHeight);
        return image;
    }
}
