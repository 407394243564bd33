// Stand-in for AigeStudio's WheelPicker (library not served by any registry here): members the app
// calls only. Draws the items as a vertical wheel with the selected one in the middle; a vertical drag
// moves the selection one item per row height and reports it on release.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int visibleItemCount = 3;
    private boolean curved;
    private int itemAlign;
    private boolean indicator;
    private int indicatorColor;
    private int itemTextColor;
    private int selectedItemTextColor;
    private boolean atmospheric;
    private int selectedItemPosition;
    private OnItemSelectedListener onItemSelectedListener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(48);
    }

    public void setData(List data) {
        this.data = data;
        selectedItemPosition = 0;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.max(0, Math.min(data.size() - 1, position));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 1.5f;
    }

    /**
     * The stub has no fling or animated settling: the selection jumps as the finger moves, one
     * item per row height, and is reported on release, whereas the library's wheel keeps scrolling
     * after a fling and reports the item once it comes to rest.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selectedItemPosition;
                return true;
            case MotionEvent.ACTION_MOVE:
                setSelectedItemPosition(downPosition - Math.round((event.getY() - downY) / itemHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float h = itemHeight();
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
            canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
        }
        int half = Math.max(1, visibleItemCount / 2 + 1);
        for (int i = selectedItemPosition - half; i <= selectedItemPosition + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            int distance = Math.abs(i - selectedItemPosition);
            float scale = curved ? (float) Math.cos(Math.min(1.4, distance * 0.5)) : 1f;
            paint.setColor(i == selectedItemPosition ? selectedItemTextColor : itemTextColor);
            if (atmospheric && i != selectedItemPosition) {
                paint.setAlpha(Math.max(40, 255 - distance * 100));
            }
            String text = String.valueOf(data.get(i));
            float width = paint.measureText(text) * scale;
            float x = itemAlign == 1 ? 0 : itemAlign == 2 ? getWidth() - width : (getWidth() - width) / 2;
            float y = centerY + (i - selectedItemPosition) * h * scale + paint.getTextSize() / 3;
            canvas.save();
            canvas.scale(1f, scale, x, y);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }
}
