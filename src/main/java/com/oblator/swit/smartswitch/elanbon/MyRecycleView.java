package com.oblator.swit.smartswitch.elanbon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * whether the content can scroll when contains the RecycleView and the ViewPager
 */

public class MyRecycleView extends RecyclerView {

    /**
     * Start point of the current gesture; each move is compared against this point, not against
     * the previous move.
     */
    private float downX;
    private float downY;

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Decides per event whether the parent (the ViewPager) may take over the gesture, then always
     * passes the event on to RecyclerView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float disX;
        float disY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                disX = Math.abs(event.getX() - downX); // X_axis
                disY = Math.abs(event.getY() - downY); // Y_axis
                // Equal distances fall through to the vertical checks below.
                if (disX > disY) {
                    // mostly horizontal movement, let the parent handle it
                    Log.d("eq_value", "eq_recView_false");
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if ((isAtTop() && downY < event.getY()) || (isAtBottom() && downY > event.getY())) {
                    // dragging down at the top or up at the bottom: the list cannot scroll further
                    Log.d("eq_value", "recycle_can't scroll");
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // A vertical drag with room left to scroll keeps the parent from intercepting,
                    // so the list scrolls instead of the pager.
                    Log.d("eq_value", "recycle_can scroll");
                    getParent().requestDisallowInterceptTouchEvent(true);// ViewPager不拦截
                }
                break;
            // Release the lock at gesture end so the next gesture starts with the parent free to
            // intercept.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Judging whether the list has slid to the top
     */
    public boolean isAtTop() {
        // No content above means the list is at its top, including when it is empty or too short
        // to scroll.
        if (canScrollVertically(-1)) {
            Log.d("eq_value", "not top");
            return false;
        } else {
            Log.d("eq_value", "is top");
            return true;
        }
    }

    /**
     * Judging whether the list has slid to the bottom
     */
    public boolean isAtBottom() {
        if (canScrollVertically(1)) {
            Log.d("eq_value", "not bottom");
            return false;
        } else {
            Log.d("eq_value", "is bottom");
            return true;
        }
    }

    @Override
    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener arg) {
        super.addOnItemTouchListener(arg);
    }

}
