/*
 * A ViewPager whose swiping can be turned off for every instance at once through a static flag,
 * and whose setCurrentItem(int) jumps to a page without animation. While it is locked and
 * UiState.dragMode is set, it watches each gesture and shows the exit_sort reminder when the
 * finger moves left while staying nearly level.
 */
package com.oblator.swit.smartswitch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.velmevan.demo.MYApplication;

public class NoScrollViewpager extends ViewPager{
    /**
     * Static, so calling setNoScroll on any instance locks or unlocks every instance.
     */
    public static boolean noScroll;
    private float downX=0;
    private float downY=0;
    private float upX=0;
    private float upY=0;

    public NoScrollViewpager(Context context) {
        super(context);
    }

    public NoScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setNoScroll(boolean noScroll) {
        NoScrollViewpager.noScroll = noScroll;
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }
    /**
     * When locked, it never intercepts, so touches go to the page's children. For example, a press
     * at (300,100) released at (250,120) moves 50 left, which is over 20, and 20 down, which is
     * under 40, so the toast shows. A release at exactly the same height (upY equal to downY)
     * matches neither branch and shows nothing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(noScroll)
        {
            if(UiState.dragMode) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getX();
                    downY = ev.getY();
                    Log.d("startX", "---" + ev.getX());
                    Log.d("startY", "---" + ev.getY());
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    upX = ev.getX();
                    upY = ev.getY();
                    Log.d("endX", "---" + ev.getX());
                    Log.d("endY", "---" + ev.getY());
                    Log.d("sddsx", "" + (downX - upX));
                    if ((downX - upX) > 20) {
                        Log.d("sdds", "" + (upY - downY));
                        if (upY > downY) {
                            if ((upY - downY) < 40) {
                                Log.d("\u8bf7\u5148", "------");
                            Toast.makeText(MYApplication.getAppContext(),getResources().getString(R.string.exit_sort),Toast.LENGTH_SHORT).show();
                            }
                        } else if (upY < downY) {
                            if((upY - downY)>-40){
                                Log.d("\u8bf7\u5148", "------");
                                Toast.makeText(MYApplication.getAppContext(),getResources().getString(R.string.exit_sort),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        return false;
        }
        else
            return super.onInterceptTouchEvent(ev);
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
    @Override
    public void setCurrentItem(int item) {
        // Plain setCurrentItem calls, such as the host's tab taps, change pages without a smooth
        // scroll.
        super.setCurrentItem(item, false);
    }
}
