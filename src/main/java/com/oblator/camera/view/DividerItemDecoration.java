/*
 * Paints solid divider strips for a RecyclerView. getItemOffsets reserves dividerHeight pixels
 * under every item, and onDraw fills strips next to each visible child. The strips use the
 * coloured paint built in the constructor, plus the divider drawable when one is present. The
 * orientation field picks which of the two drawing passes runs, and both passes use dividerHeight
 * as the strip thickness.
 */
package com.oblator.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 类描述：RecyclerView 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration 
{
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider; //分割线的图片
    private Paint dividerPaint; //分割线的画笔
    private int orientation;
    /**
     * Thickness in pixels of each strip; the constructor replaces this default with its
     * dividerheight argument, and the same value sizes both the reserved gap and the drawn strip.
     */
    private int dividerHeight = 2;



    public DividerItemDecoration(Context context, int orientation, int dividerheight, int dividerColor) {
        dividerHeight = dividerheight;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * 为了让RecyclerView知道该预留多大的尺寸绘制分割线
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom offset is set, so each item gets a gap of dividerHeight below it and
            // none on the other sides, whichever pass onDraw chooses.
            outRect.set(0, 0, 0, dividerHeight);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // An orientation equal to LinearLayoutManager.VERTICAL draws the side-by-side strips of
        // drawHorizontal; any other value draws the strips under each child.
        if (orientation == LinearLayoutManager.VERTICAL)
            drawHorizontal(c, parent);
        else
            drawVertical(c, parent);
    }

    //画垂直分割线
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int range = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just below the child's bottom margin and spans the parent's width
            // between its horizontal paddings; e.g. a child ending at 300 with margin 4 and
            // dividerHeight 2 fills rows 304 to 306.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, range, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top ,range, bottom, dividerPaint);
            }
        }
    }

    //画横分割线
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int range = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as drawVertical on the other axis: a strip dividerHeight wide to the right of
            // the child's right margin, spanning the parent's height between its top and bottom
            // padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, range);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, range, dividerPaint);
            }
        }
    }

}
