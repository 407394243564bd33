// Stand-in for AndroidSwipeLayout's SwipeLayout (library not served by any registry here): members the
// app calls only. The last child is the surface; a horizontal drag slides it aside to reveal the view
// given to addDrag, and it opens or closes on release.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private int dragDistance = 0;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean open = false;
    private float downX;
    private boolean dragging = false;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setDragDistance(int max) {
        dragDistance = max;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        dragEdges.put(edge, child);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        // Only one revealed view is used, the first registered in enum order (Left before Right),
        // so a layout with views on both sides reveals just that one; the library lets each
        // registered edge reveal its own view.
        View bottom = dragEdges.isEmpty() ? null : dragEdges.values().iterator().next();
        int width = bottom == null ? 0 : bottom.getWidth();
        return dragDistance > 0 ? Math.min(dragDistance, width == 0 ? dragDistance : width) : width;
    }

    private int direction() {
        return dragEdges.containsKey(DragEdge.Left) ? 1 : -1;
    }

    private void moveSurface(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        View bottom = dragEdges.isEmpty() ? null : dragEdges.values().iterator().next();
        if (bottom != null && showMode == ShowMode.PullOut) {
            bottom.setTranslationX(offset - direction() * revealWidth());
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, (int) offset, 0);
        }
    }

    /**
     * Jumps straight to the open position, while the library's open() animates there by default.
     */
    public void open() {
        for (SwipeListener l : listeners) {
            l.onStartOpen(this);
        }
        moveSurface(direction() * revealWidth());
        open = true;
        for (SwipeListener l : listeners) {
            l.onOpen(this);
        }
    }

    public void close() {
        for (SwipeListener l : listeners) {
            l.onStartClose(this);
        }
        moveSurface(0);
        open = false;
        for (SwipeListener l : listeners) {
            l.onClose(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || dragEdges.isEmpty()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || dragEdges.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        float start = open ? direction() * revealWidth() : 0;
        float offset = start + ev.getX() - downX;
        offset = direction() > 0 ? Math.max(0, Math.min(revealWidth(), offset)) : Math.min(0, Math.max(-revealWidth(), offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSurface(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (SwipeListener l : listeners) {
                    // Release velocities are always reported as zero, unlike the library, which
                    // passes the real ones.
                    l.onHandRelease(this, 0, 0);
                }
                if (Math.abs(offset) > revealWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
