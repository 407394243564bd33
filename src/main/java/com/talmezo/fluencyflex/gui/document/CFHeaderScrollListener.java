/*
 * Shrinks a toolbar to a partial height when the list scrolls down and grows it back when the list
 * scrolls up or returns to the top, animating the height over 200 ms either way. onScrolled adds
 * up the dy of scrolls that move against the current state and flips once the sum passes 10
 * pixels, then resets it. Pull-to-refresh is enabled only while row 0 is fully visible.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.R;

public class CFHeaderScrollListener extends RecyclerView.OnScrollListener {

    private final Toolbar cfToolbar;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public CFHeaderScrollListener(Toolbar cfToolbar, final SwipeRefreshLayout swipeRefreshLayout){

        this.cfToolbar = cfToolbar;
        this.swipeRefreshLayout = swipeRefreshLayout;

        // Both heights come from dimension resources, truncated to whole pixels.
        toolbarHeight = (int) cfToolbar.getContext().getResources().getDimension(R.dimen.document_list_cf_toobar_height_full);
        partialToolbarHeight = (int) cfToolbar.getContext().getResources().getDimension(R.dimen.document_list_cf_toobar_height_scroll);
    }

    /**
     * Net scroll since the last change of state, counted only in the direction that would flip it.
     */
    private int mScrolledDistance = 0;
    private boolean mControlsVisible = true;
    private static final int HIDE_THRESHOLD = 10;
    private final int toolbarHeight;
    private final int partialToolbarHeight;

    private static class HeightAnimation extends Animation {

        final int startHeight;
        final int endHeight;
        final View view;

        public HeightAnimation(View v, int fromHeight, int toHeight) {

            view = v;
            startHeight = fromHeight;
            endHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear blend per frame; for example, from 200 to 120 at interpolatedTime 0.5 gives
            // 160.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

            view.getLayoutParams().height = newHeight;

            // Writing the layout param alone does not resize the view; requestLayout applies it.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private void onHide(){

        Animation a = new HeightAnimation(cfToolbar,toolbarHeight,partialToolbarHeight);
        a.setDuration(200);
        cfToolbar.startAnimation(a);
    }

    private void onShow(){

        Animation a = new HeightAnimation(cfToolbar,partialToolbarHeight,toolbarHeight);
        a.setDuration(200);
        cfToolbar.startAnimation(a);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // At the very top the toolbar is restored to full height whatever the accumulated
        // distance, though the distance itself is not reset here.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            swipeRefreshLayout.setEnabled(true);
            if (!mControlsVisible) {
                onShow();
                mControlsVisible = true;
            }
        }
        else {
            swipeRefreshLayout.setEnabled(false);
            // For example, three downward scrolls of dy 4 while shown add up to 12, which passes
            // 10 and hides the toolbar; the counter is reset so the next flip needs fresh
            // movement.
            if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
                onHide();
                mControlsVisible = false;
                mScrolledDistance = 0;
            } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
                onShow();
                mControlsVisible = true;
                mScrolledDistance = 0;
            }
        }
        // Only movement that could lead to the opposite state is counted: downward while shown,
        // upward while hidden.
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }
    }
}
