// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Element;

/** An element that a Document or a Cell lays out as a block. */
public interface IBlockElement {

    /** The OpenPDF element to lay out; a Paragraph without its own alignment takes the given one. */
    Element toOpenPdf(TextAlignment inheritedAlignment);
}
