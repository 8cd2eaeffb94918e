// Stand-in for PdfMyXml (com.hendrix.pdfmyxml), which no registry serves here: only the members this app calls.
package com.hendrix.pdfmyxml;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Renders each added page to a bitmap at the render width and writes saveDirectory/fileName.pdf
 * with one A4 page per bitmap, scaled to fit. The PDF is written here rather than with
 * android.graphics.pdf.PdfDocument, whose native part Robolectric's runtime lacks. While it works
 * a progress dialog shows the given title and message. The listener is called on the main thread.
 */
public class PdfDocument {
    public enum A4_MODE {
        PORTRAIT
    }

    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    // A4 in PostScript points (1/72 inch)
    private static final int A4_WIDTH = 595;
    private static final int A4_HEIGHT = 842;

    private final List<AbstractViewRenderer> pages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int renderWidth = A4_WIDTH;
    private A4_MODE orientation = A4_MODE.PORTRAIT;
    private int progressTitle;
    private int progressMessage;
    private String fileName;
    private File saveDirectory;
    private boolean inflateOnMainThread = true;
    private Callback listener;

    /** Not kept: each page inflates with its own context, and the dialog uses createPdf's. */
    public PdfDocument(Context context) {
    }

    public void addPage(AbstractViewRenderer page) {
        pages.add(page);
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    /** Only portrait exists here, so this is only stored. */
    public void setOrientation(A4_MODE orientation) {
        this.orientation = orientation;
    }

    public void setProgressTitle(int resId) {
        this.progressTitle = resId;
    }

    public void setProgressMessage(int resId) {
        this.progressMessage = resId;
    }

    /** The name without the ".pdf" extension, which is added. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirectory(File saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    /** When false, the pages are inflated, rendered and written on a background thread. */
    public void setInflateOnMainThread(boolean inflateOnMainThread) {
        this.inflateOnMainThread = inflateOnMainThread;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void createPdf(Context context) {
        final ProgressDialog dialog = showProgress(context);
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = write();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(dialog);
                            if (listener != null) listener.onComplete(file);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(dialog);
                            if (listener != null) listener.onError(e);
                        }
                    });
                }
            }
        };
        if (inflateOnMainThread) {
            job.run();
        } else {
            new Thread(job, "PdfDocument").start();
        }
    }

    private File write() throws IOException {
        if (pages.isEmpty()) throw new IllegalStateException("no pages added");
        if (saveDirectory == null || fileName == null) throw new IllegalStateException("no save directory or file name");
        if (!saveDirectory.isDirectory() && !saveDirectory.mkdirs()) {
            throw new IOException("cannot create " + saveDirectory);
        }
        // Objects: 1 catalog, 2 page tree, then for page i: 3+3i page, 4+3i contents, 5+3i image.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        ascii(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i).render(renderWidth);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // scaled to fit the page, keeping the aspect ratio, centred at the top
            float scale = Math.min((float) A4_WIDTH / w, (float) A4_HEIGHT / h);
            float drawW = w * scale;
            float drawH = h * scale;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + A4_WIDTH + " " + A4_HEIGHT
                    + "] /Resources << /XObject << /Im0 " + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i)
                    + " 0 R >>", null);
            byte[] contents = String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q",
                    drawW, drawH, (A4_WIDTH - drawW) / 2f, A4_HEIGHT - drawH).getBytes(StandardCharsets.US_ASCII);
            object(pdf, offsets, "<< /Length " + contents.length + " >>", contents);
            byte[] image = deflatedRgb(bitmap);
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length
                    + " >>", image);
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        ascii(pdf, tail.toString());

        File file = new File(saveDirectory, fileName + ".pdf");
        OutputStream out = new FileOutputStream(file);
        try {
            pdf.writeTo(out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Writes the next object (numbered from 1 in order) and records its byte offset. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) {
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            ascii(pdf, "stream\n");
            pdf.write(stream, 0, stream.length);
            ascii(pdf, "\nendstream\n");
        }
        ascii(pdf, "endobj\n");
    }

    private static void ascii(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdf.write(bytes, 0, bytes.length);
    }

    /** The bitmap's pixels as 8-bit RGB rows, top row first, zlib-compressed. */
    private static byte[] deflatedRgb(Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth();
        int[] pixels = new int[w];
        byte[] row = new byte[w * 3];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                row[3 * x] = (byte) (pixels[x] >> 16);
                row[3 * x + 1] = (byte) (pixels[x] >> 8);
                row[3 * x + 2] = (byte) pixels[x];
            }
            out.write(row);
        }
        out.close();
        return bytes.toByteArray();
    }

    private ProgressDialog showProgress(Context context) {
        if (progressTitle == 0 && progressMessage == 0) return null;
        ProgressDialog dialog = new ProgressDialog(context);
        if (progressTitle != 0) dialog.setTitle(progressTitle);
        if (progressMessage != 0) dialog.setMessage(context.getString(progressMessage));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
        }
    }
}
