/*
 * Stands in for the platform PDF renderer under Robolectric. The constructor reads the whole
 * descriptor into memory and derives the page count from the raw bytes. openPage then builds real
 * Page objects, and their construction lands in PageShadow, which keeps only the index. Since the
 * file is consumed up front, close has nothing to release, and render leaves the bitmap untouched.
 */
package com.garbenia.booking.service;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric has no PdfRenderer (its native PDF engine can't run on the JVM): this one reads the
 * file the viewer opened and counts its pages; a page has the A4 size and draws nothing.
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {

    /**
     * The renderer this shadow stands behind; openPage passes it as the outer instance that each
     * inner Page needs.
     */
    @RealObject
    private PdfRenderer real;
    private int pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps each byte to exactly one char, so binary streams inside the file neither
        // fail to decode nor shift the text that the page count searches.
        String pdf = out.toString("ISO-8859-1");
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        // Counts page objects, not the page tree: the character after "/Type /Page" must not be s,
        // which excludes "/Type /Pages". With limit -1 trailing pieces are kept, so pieces minus
        // one equals the number of matches; e.g. one "/Type /Pages" and two "/Type /Page\n" give
        // three pieces, hence 2.
        pages = pdf.split("/Type /Page[^s]", -1).length - 1;
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The inner Page constructor takes the renderer and the index, and Robolectric routes it
        // to PageShadow's __constructor__, so no native page is opened.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** One page of the document. */
    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
