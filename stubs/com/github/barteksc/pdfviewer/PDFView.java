// Stand-in for AndroidPdfViewer's PDFView (library not served by any registry here): members the app
// calls only. Renders the document's pages with the platform PdfRenderer and shows them one under the
// other, scrolled by swiping and zoomed by zoomTo or a double tap.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
                scrollTo(configurator.horizontal ? getScrollX() + (int) dx : getScrollX(), y);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (configurator == null || !configurator.doubletap) {
                    return false;
                }
                zoomTo(zoom > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public void zoomTo(float zoom) {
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
            pages.clear();
            pages.addAll(rendered);
        } finally {
            file.delete();
        }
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

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public void load() {
            configurator = this;
            try {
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
