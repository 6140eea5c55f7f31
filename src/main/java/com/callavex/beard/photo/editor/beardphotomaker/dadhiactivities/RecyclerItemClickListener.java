/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. Each intercepted
 * touch over a child is fed to a GestureDetector. When the detector reports a finished single tap,
 * the child under the finger and its adapter position go to onItemClick, and the touch is
 * consumed. Long presses are reported from the detector's own callback, which uses the same lookup
 * of the child under the finger.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        // The detector is built once here, and both of its callbacks read the same listener field.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // a single tap is reported so the touch can be treated as a click
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the
                    // view's adapter position is unknown, so listeners must cope with -1.
                    listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The child and listener checks short-circuit first, so the detector only sees events that
        // land on a child view.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            // Returning true intercepts the gesture, so the RecyclerView's own touch handling does
            // not also act on this tap.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }
}
