// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.io.image;

import java.io.IOException;

public final class ImageDataFactory {

    private ImageDataFactory() {}

    /** Reads a JPEG, PNG or GIF image from its bytes. */
    public static com.lowagie.text.Image create(byte[] bytes) throws IOException {
        return com.lowagie.text.Image.getInstance(bytes);
    }
}
