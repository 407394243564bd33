/*
 * Shows up to three word predictions that the user picks by dragging vertically. A drag down to
 * the clamp limit picks the second entry, a drag up to it picks the third, and a near-still tap
 * picks the first. During a drag, onTouchEvent shifts all three labels by the same offset and
 * marks the entry that would be chosen in black. On release or cancel, resetLayout restores the
 * margins and colours saved by initViews. A chosen non-empty text goes to the listener, and then
 * all three labels are cleared.
 */
package com.talmezo.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class MMPredictionView extends LinearLayout {
    /**
     * Y of the last ACTION_DOWN; each later event measures its drag distance from here.
     */
    float touchStartY = 0;
    /**
     * Receives the picked text on ACTION_UP; when null, a release only resets the layout.
     */
    public MMPredictionViewListener listener;
    TextView prediction1, prediction2, prediction3;
    /**
     * Top margins read from the layout when the labels are first found; drag offsets are added to
     * these and resetLayout restores them.
     */
    int defaultMargin1 = 0;
    int defaultMargin2 = 0;
    int defaultMargin3 = 0;
    
    public MMPredictionView(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * Looks the labels up among this view's own children, so they can be null while nothing is
     * inflated yet; resetLayout and onTouchEvent call it again whenever prediction1 is still null.
     * The margin casts require the labels' parent to give them FrameLayout.LayoutParams.
     */
    private void initViews() {
        prediction1 = findViewById(R.id.mm_toolbar_prediction1);
        prediction2 = findViewById(R.id.mm_toolbar_prediction2);
        prediction3 = findViewById(R.id.mm_toolbar_prediction3);
        if (prediction1 != null) {
            defaultMargin1 = ((FrameLayout.LayoutParams) prediction1.getLayoutParams()).topMargin;
            defaultMargin2 = ((FrameLayout.LayoutParams) prediction2.getLayoutParams()).topMargin;
            defaultMargin3 = ((FrameLayout.LayoutParams) prediction3.getLayoutParams()).topMargin;
        }
    }
    
    /**
     * Puts the labels back to their resting state, with the first entry black and the others grey,
     * and with the saved margins reapplied through setLayoutParams so the change is laid out
     * again.
     */
    void resetLayout() {
        if (prediction1 == null) {
            initViews();
        }
        prediction1.setTextColor(Color.BLACK);
        prediction2.setTextColor(Color.GRAY);
        prediction3.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) prediction1.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) prediction2.getLayoutParams();
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) prediction3.getLayoutParams();
        params1.topMargin = defaultMargin1;
        params2.topMargin = defaultMargin2;
        params3.topMargin = defaultMargin3;
        prediction1.setLayoutParams(params1);
        prediction2.setLayoutParams(params2);
        prediction3.setLayoutParams(params3);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (prediction1 == null) {
            initViews();
        }
        // Only a down event resets the origin, so MOVE, UP and CANCEL all measure from the same
        // touch start.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        } 
        float yMove = event.getY() - touchStartY;
        // Half the view height is the furthest the labels can move and also the threshold for
        // picking. For example, a height of 101 gives 50 after integer division, so a 70 px drag
        // down is clamped to 50 and selects prediction2.
        float maxMargin = getHeight() / 2;
        if (yMove > maxMargin) {
            yMove = maxMargin;
        }
        if (yMove < -maxMargin) {
            yMove = -maxMargin;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetLayout();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                String selectedPrediction = "";
                // Exact equality works because the clamp above sets yMove to exactly ±maxMargin.
                // Drags that stop between 2 px and the limit pick nothing.
                if (yMove == maxMargin) {
                    selectedPrediction = prediction2.getText().toString();
                } else if (yMove == -maxMargin) {
                    selectedPrediction = prediction3.getText().toString();
                } else if (Math.abs(yMove) < 2) {
                    selectedPrediction = prediction1.getText().toString();
                }
                // An empty label text, such as an unfilled slot, does not notify the listener and
                // does not clear the labels.
                if (!selectedPrediction.isEmpty()) {
                    listener.predictionSelected(selectedPrediction);
                    prediction1.setText("");
                    prediction2.setText("");
                    prediction3.setText("");
                }
            }
            resetLayout();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) prediction1.getLayoutParams();
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) prediction2.getLayoutParams();
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) prediction3.getLayoutParams();
            // The same offset goes on all three margins, so the labels move together and keep
            // their spacing.
            params1.topMargin = defaultMargin1 + (int) yMove;
            params2.topMargin = defaultMargin2 + (int) yMove;
            params3.topMargin = defaultMargin3 + (int) yMove;
            if (yMove == maxMargin) {
                prediction1.setTextColor(Color.GRAY);
                prediction2.setTextColor(Color.BLACK);
                prediction3.setTextColor(Color.GRAY);
            } else if (yMove == -maxMargin) {
                prediction1.setTextColor(Color.GRAY);
                prediction2.setTextColor(Color.GRAY);
                prediction3.setTextColor(Color.BLACK);
            } else {
                prediction1.setTextColor(Color.BLACK);
                prediction2.setTextColor(Color.GRAY);
                prediction3.setTextColor(Color.GRAY);
            }
            prediction1.setLayoutParams(params1);
            prediction2.setLayoutParams(params2);
            prediction3.setLayoutParams(params3);
        } 
        // Always consuming the event keeps MOVE and UP events coming to this view after the
        // initial DOWN.
        return true;
    }
    
    public MMPredictionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    /**
     * Resets the layout first and then fills the slots in order. Any entries past the third are
     * ignored.
     */
    public void setPredictions(String[] predictions) {
        resetLayout();
        if (predictions != null && predictions.length != 0) {
            if (predictions.length >= 3) {
                prediction1.setText(predictions[0]);
                prediction2.setText(predictions[1]);
                prediction3.setText(predictions[2]);
            } else if (predictions.length == 2) {
                prediction1.setText(predictions[0]);
                prediction2.setText(predictions[1]);
            } else if (predictions.length == 1) {
                prediction1.setText(predictions[0]);
            }
        }
    }
    
    public MMPredictionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MMPredictionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

}
