// Stand-in for AndroidPdfViewer's PDFView (library not served by any registry here): members the app
// calls only. Renders the document's pages with the platform PdfRenderer and shows them one under the
// other, scrolled by swiping and zoomed by zoomTo or a double tap. Where the platform renderer does not
// run (on the JVM, Robolectric has no PdfRenderer), the pages are read from the file itself: each page at
// its MediaBox's proportions, with the text its (plain or Flate) content stream shows by Tf, Td and Tj.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {

    private final List<Bitmap> pages = new ArrayList<>();
    private float zoom = 1f;
    private Configurator configurator;
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (configurator == null || !configurator.swipe) {
                    return false;
                }
                int maxY = Math.max(0, contentHeight() - getHeight());
                int y = Math.max(0, Math.min(maxY, getScrollY() + (int) dy));
                // With swipeHorizontal set, pages stay stacked vertically and the scroll x also
                // follows the finger, unclamped; the library lays the pages out side by side
                // instead.
                scrollTo(configurator.horizontal ? getScrollX() + (int) dx : getScrollX(), y);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (configurator == null || !configurator.doubletap) {
                    return false;
                }
                // Toggles between 1 and 2, while the library steps through its mid zoom (1.75) and
                // max zoom (3) before going back to 1.
                zoomTo(zoom > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public void zoomTo(float zoom) {
        // Also scrolls back to the top, which the library's zoomTo does not do; it only changes
        // the zoom level.
        this.zoom = zoom;
        scrollTo(0, 0);
        invalidate();
    }

    private int contentHeight() {
        int h = 0;
        for (Bitmap page : pages) {
            h += (int) (page.getHeight() * zoom);
        }
        return h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        int top = 0;
        for (Bitmap page : pages) {
            int w = (int) (page.getWidth() * zoom);
            int h = (int) (page.getHeight() * zoom);
            canvas.drawBitmap(page, null, new Rect(0, top, w, top + h), null);
            top += h;
        }
    }

    private void render(Configurator c) throws Exception {
        File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.bytes);
            }
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            List<Bitmap> rendered = new ArrayList<>();
            try {
                renderWithPlatform(file, width, rendered);
            } catch (RuntimeException | LinkageError e) {
                // The platform renderer does not run here (under Robolectric it fails on its file
                // descriptor); a PDF it would have rejected as such throws IOException, not this.
                rendered.clear();
                readPages(c.bytes, width, rendered);
            }
            pages.clear();
            pages.addAll(rendered);
        } finally {
            file.delete();
        }
    }

    private static void renderWithPlatform(File file, int width, List<Bitmap> rendered) throws IOException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                            Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    rendered.add(bitmap);
                }
            }
        }
    }

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern OPERATION = Pattern.compile(
            "([-\\d.]+)\\s+Tf|([-\\d.]+)\\s+([-\\d.]+)\\s+T[dD]|\\(((?:[^()\\\\]|\\\\.)*)\\)\\s*Tj");

    /** The pages of the PDF in bytes (uncompressed cross-reference), each with its text drawn. */
    private static void readPages(byte[] bytes, int width, List<Bitmap> rendered) throws IOException {
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        // An encrypted file is refused here whatever password() was given, while the library opens
        // it with that password.
        if (!pdf.startsWith("%PDF-") || pdf.contains("/Encrypt")) {
            throw new IOException("not a PDF, or an encrypted one");
        }
        Map<String, String> objects = new LinkedHashMap<>();
        for (Matcher m = OBJECT.matcher(pdf); m.find(); ) {
            objects.put(m.group(1), m.group(2));
        }
        for (String object : objects.values()) {
            if (!object.matches("(?s).*/Type\\s*/Page\\b(?!s).*")) {
                continue;
            }
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(object);
            float[] media = box.find() ? new float[] {Float.parseFloat(box.group(1)), Float.parseFloat(box.group(2)),
                    Float.parseFloat(box.group(3)), Float.parseFloat(box.group(4))} : new float[] {0, 0, 612, 792};
            float scale = width / (media[2] - media[0]);
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, (int) ((media[3] - media[1]) * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // Only one referenced content stream is read, so a page whose /Contents is an array
            // draws blank here, where the library renders it.
            Matcher contents = Pattern.compile("/Contents\\s+(\\d+)\\s+\\d+\\s+R").matcher(object);
            String stream = contents.find() ? objects.get(contents.group(1)) : null;
            float x = 0;
            float y = 0;
            for (Matcher op = OPERATION.matcher(stream == null ? "" : content(stream)); op.find(); ) {
                if (op.group(1) != null) {
                    paint.setTextSize(Float.parseFloat(op.group(1)) * scale);
                } else if (op.group(2) != null) {
                    x += Float.parseFloat(op.group(2));
                    y += Float.parseFloat(op.group(3));
                } else {
                    // Drawn in the default typeface, ignoring the page's fonts; at width 1080 on a
                    // 612-point page the scale is about 1.76, so 12 Tf gives text about 21 pixels
                    // high.
                    canvas.drawText(op.group(4).replaceAll("\\\\(.)", "$1"), (x - media[0]) * scale, (media[3] - y) * scale, paint);
                }
            }
            rendered.add(bitmap);
        }
        if (rendered.isEmpty()) {
            throw new IOException("no pages");
        }
    }

    /** A content stream's data, inflated when it is Flate-encoded. */
    private static String content(String object) throws IOException {
        int start = object.indexOf("stream") + "stream".length();
        start += object.startsWith("\r\n", start) ? 2 : 1;
        int end = object.lastIndexOf("endstream");
        String data = object.substring(start, Math.max(start, end));
        if (!object.contains("/FlateDecode")) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toString(StandardCharsets.ISO_8859_1.name());
    }

    public class Configurator {
        private final byte[] bytes;
        private boolean swipe = true;
        private boolean horizontal = false;
        private boolean doubletap = true;
        private int defaultPage = 0;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            doubletap = enable;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        /**
         * Annotations are never drawn here, whatever the flag.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * Ignored here; the library hands it to Pdfium to open an encrypted file.
         */
        public Configurator password(String password) {
            return this;
        }

        /**
         * Ignored; no scroll handle is shown.
         */
        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public void load() {
            configurator = this;
            try {
                // Renders on the calling thread, so onLoad or onError runs before load() returns;
                // the library decodes in a background task and calls back later.
                render(this);
            } catch (Throwable t) {
                pages.clear();
                invalidate();
                if (onErrorListener != null) {
                    onErrorListener.onError(t);
                }
                return;
            }
            int top = 0;
            for (int i = 0; i < Math.min(defaultPage, pages.size()); i++) {
                top += pages.get(i).getHeight();
            }
            scrollTo(0, top);
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pages.size());
            }
        }
    }
}
