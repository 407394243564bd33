/*
 * Turns a long press into a drag. The long-click listener records the pressed row and dims it. As
 * the finger passes other rows, onTouchEvent moves that element within the shared list and
 * refreshes a BaseAdapter; lifting or cancelling ends the drag. draggedPosition carries the state
 * between these steps.
 */
package com.talmezo.fluencyflex.gui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows can be reordered: a long press picks a row up, dragging moves it over the
 * others, and the list handed to setItemList (the adapter's own list) follows every move.
 */
public class DynamicListView extends ListView {

    /**
     * Must be the very list the adapter reads, since moves change only this list and the adapter
     * is only told to redraw.
     */
    private List items;
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Refuses any row when no list was set, and rows at or beyond the list's size,
                // returning false so no drag starts.
                if (items == null || position >= items.size()) {
                    return false;
                }
                draggedPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setItemList(List items) {
        this.items = items;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != draggedPosition && position < items.size()) {
                    // Remove then insert: dragging item 0 of [A, B, C] over row 2 gives [B, C],
                    // then [B, C, A], and the drag follows to 2.
                    items.add(position, items.remove(draggedPosition));
                    draggedPosition = position;
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof BaseAdapter) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                // Every visible row is reset because the dimmed view is not tracked and may now
                // show another item.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                return true;
            default:
                // Other events are consumed so the list does not scroll during a drag.
                return true;
        }
    }
}
