/*
 * Shrinks the conversation toolbar to a partial height when the list is scrolled down past a small
 * threshold, and restores it when the list is scrolled back up or reaches the top, animating the
 * height over 500 ms. Pull-to-refresh on the SwipeRefreshLayout is enabled only while the first
 * row is visible. mScrolledDistance accumulates scroll only in the direction that would change the
 * toolbar, and it resets to zero each time the toolbar changes.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.R;

public class MessageInboxScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Net scroll in pixels that must be exceeded, in the direction that would change the toolbar,
     * before it collapses or expands.
     */
    private static final int HIDE_THRESHOLD = 10;
    private int mScrolledDistance = 0;
    /**
     * Tracks whether the toolbar is at full height; it starts true to match the initial layout.
     */
    private boolean mControlsVisible = true;
    private final Toolbar cfToolbar;
    private final int toolbarHeight;
    private final int partialToolbarHeight;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public MessageInboxScrollListener(Toolbar cfToolbar, SwipeRefreshLayout swipeRefreshLayout) {
        this.cfToolbar = cfToolbar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        // getDimension returns pixels as a float, which are truncated to int for the layout
        // height.
        this.toolbarHeight =  (int) this.cfToolbar.getContext().getResources().getDimension(R.dimen.document_list_cf_toobar_height_full);
        this.partialToolbarHeight = (int) this.cfToolbar.getContext().getResources().getDimension(R.dimen.document_list_cf_toobar_height_scroll);

    }

    private void onHide() {
        Animation a = new MessageInboxScrollListener.ToolbarHeightAnimation(cfToolbar, toolbarHeight, partialToolbarHeight);
        a.setDuration(500);
        cfToolbar.startAnimation(a);
    }

    private void onShow() {
        Animation a = new MessageInboxScrollListener.ToolbarHeightAnimation(cfToolbar,partialToolbarHeight, toolbarHeight);
        a.setDuration(500);
        cfToolbar.startAnimation(a);
    }

    /**
     * Worked case with the toolbar full and the first row off screen: dy values of 6 and then 7
     * raise the distance to 13, and the next call sees 13 > 10, collapses the toolbar and resets
     * the distance to 0. Because the check runs before this call's dy is added, the change lands
     * one callback after the threshold is crossed.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // At the top of the list, the toolbar is always restored to full height and
        // pull-to-refresh is allowed.
        if (firstVisibleItem == 0) {
            swipeRefreshLayout.setEnabled(true);

            if (!mControlsVisible) {
                onShow();
                mControlsVisible = true;
            }
        } else {
            swipeRefreshLayout.setEnabled(false);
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

        // Scrolling in the direction that would not change the toolbar is ignored; it neither adds
        // to the distance nor reduces it.
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }
    }

    /**
     * Animates a view's layout height from startHeight to endHeight by rewriting its layout params
     * on every frame.
     */
    private static class ToolbarHeightAnimation extends Animation {
        final View targetView;
        final int startHeight;
        final int endHeight;

        public ToolbarHeightAnimation(View view, int startHeight, int endHeight) {
            this.targetView = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear interpolation: for a start of 100, an end of 40 and an interpolatedTime of
            // 0.5, the height is 100 + (-60 × 0.5) = 70.
            int nextHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            targetView.getLayoutParams().height = nextHeight;
            targetView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
