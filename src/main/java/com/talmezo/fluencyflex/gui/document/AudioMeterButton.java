/*
 * Image button for recording that switches between three layered backgrounds: idle microphone,
 * disabled microphone, and recording, where a pie slice drawn under the on-microphone icon grows
 * with the audio level. setOn and setOff toggle the on flag and the background. setAudioAmplitude
 * updates and redraws the slice only while on, so amplitude values sent while idle or disabled are
 * dropped. Disabling the view forces the flag off, and enabling it always returns to idle. The pie
 * colour comes from the first attribute of the AudioMeterButton styleable, falling back to black.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.talmezo.fluencyflex.R;

public class AudioMeterButton extends AppCompatImageButton {

    /**
     * Volatile so that a change made on one thread is seen by setAudioAmplitude when it runs on
     * another.
     */
    private volatile boolean on = false;
    private LayerDrawable diabledLayerDrawable;
    private LayerDrawable idleLayerDrawable;
    private LayerDrawable recordingLayerDrawable;
    private PartialCircleDrawable partialCircleDrawable;

    public AudioMeterButton(Context context) {
        super(context);
        init(context, null);
    }

    public AudioMeterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AudioMeterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor ends here; attrs is null only for the code-only constructor, in which case
     * the pie stays black.
     */
    private void init(Context context, AttributeSet attrs) {
        int pieFillColor = Color.BLACK;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioMeterButton, 0, 0);

            if (a != null) {
                try {
                    // Index 0 is the first attribute in the AudioMeterButton styleable array.
                    pieFillColor = a.getColor(0, Color.BLACK);
                }
                finally {
                    // The TypedArray is recycled even if reading the colour throws.
                    a.recycle();
                }
            }
        }

        // Each background stacks its layers on a transparent base, and the recording one places
        // the pie slice below the mic-on icon so the icon draws over it.
        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
        partialCircleDrawable = new PartialCircleDrawable(pieFillColor);
        Drawable micOffDrawable = getResources().getDrawable(R.drawable.btn_mic_off);
        Drawable micOnDrawable = getResources().getDrawable(R.drawable.btn_mic_on);
        Drawable micDisabledDrawable = getResources().getDrawable(R.drawable.btn_mic_disabled);

        idleLayerDrawable = new LayerDrawable(new Drawable[]{ transparent, micOffDrawable });
        recordingLayerDrawable = new LayerDrawable(new Drawable[]{ transparent, partialCircleDrawable, micOnDrawable });
        diabledLayerDrawable = new LayerDrawable(new Drawable[] {transparent, micDisabledDrawable });
        this.setBackgroundCompat(idleLayerDrawable);
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable drawable) {
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(drawable);
        } else {
            this.setBackgroundDrawable(drawable);
        }
    }

    protected TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attr) {
        return context.obtainStyledAttributes(attrs, attr, 0, 0);
    }

    public void setAudioAmplitude(float value) {
        if (this.on) {
            // Written straight into the drawable's field; invalidate makes the view redraw so that
            // draw picks up the new value.
            this.partialCircleDrawable.amplitude = value;
            this.invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so the enabled state is set before the background changes.
        super.setEnabled(enabled);
        if (enabled) {
            setOff();
        } else {
            on = false;
            this.setBackgroundCompat(diabledLayerDrawable);
        }
    }

    public void setOff() {
        this.on = false;
        this.setBackgroundCompat(this.idleLayerDrawable);
    }

    public void setOn() {
        this.on = true;
        this.setBackgroundCompat(this.recordingLayerDrawable);
    }

    /**
     * Draws a filled wedge whose sweep is amplitude times 360 degrees, so amplitude is meant to
     * lie between 0 and 1: 0 draws nothing and 1 draws a full circle.
     */
    private class PartialCircleDrawable extends android.graphics.drawable.Drawable {

        private Paint paint;
        public volatile float amplitude = 0;
        private RectF bounds;

        public PartialCircleDrawable(int pieFillColor) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(pieFillColor);
            paint.setStyle(Paint.Style.FILL);
            bounds = new RectF();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            Rect rect = getBounds();
            // Refreshes the reused RectF from the current bounds on each draw instead of
            // allocating a new one.
            this.bounds.set(rect);

            // Pie slice sized by the amplitude, centred on the bottom of the circle
            float sweepAngle = 360 * amplitude;
            // Android angles run clockwise from 3 o'clock, so 90 is the bottom, and starting at
            // (180 - sweep)/2 places the wedge's middle there. For example, amplitude 0.25 gives
            // sweep 90 and start 45, covering 45 to 135 degrees.
            float startAngle = (180 - sweepAngle)/2;

            // useCenter true joins the arc ends to the centre, giving a pie slice rather than a
            // ring segment.
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) { }

        @Override
        public void setColorFilter(ColorFilter cf) { }

        @Override
        public int getOpacity() { return 0; }
    }
}
