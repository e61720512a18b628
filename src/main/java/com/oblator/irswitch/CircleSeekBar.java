/*
 * Draws a 300-degree ring control with a draggable thumb bitmap and maps the thumb position to an
 * angle, a percent and a progress value. Touches near the thumb are projected onto the ring in
 * handleTouch. While dragging, the angle follows the touch freely; on release, it snaps to one of
 * 15 evenly spaced steps and the step index goes to an IndexCallback. setAngle and setProgress
 * keep currentAngle, progressPercent and progress in step, using the fromAngle flag to stop them
 * converting back and forth, and notify the OnProgressChangedListener. onMeasure must run before
 * drawing or touch handling, since it sets the centre, radius and ring rectangle that both use.
 */
package com.oblator.irswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oblator.swit.smartswitch.NoScrollViewpager;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.MYApplication;

public class CircleSeekBar extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint ringPaint;
    /**
     * Sweep of the progress wedge in degrees, from 0 at the start of the ring to 300 at its end;
     * it also drives the thumb's rotation in drawThumb.
     */
    private int currentAngle = 0;
    /**
     * Canvas angles run clockwise from 3 o'clock, so -240 starts the ring at the lower left and a
     * 300-degree sweep ends at the lower right, leaving a 60-degree gap at the bottom.
     */
    private int arcStartAngle = -240;
    /**
     * Only 15, 30 and 40 give onMeasure a radius; the value also picks touchSlop and sets the ring
     * thickness as radius minus innerRadius.
     */
    private int barWidth = 5;// 默认的进度bar的宽度
    private int maxProgress = 100;// 默认进度条最大的进度
    private int progress;// 几等分
    private int progressPercent;// 进度的百分比

    private int viewWidth, viewHeight;
    private float centerX, centerY;// view的中心点

    private float radius;
    private float innerRadius;
    private float rectLeft;
    private float rectRight;
    private float rectTop;
    private float rectBottom;
    private float startX;// 初始滑标的x轴坐标点
    private float startY;// 初始滑标的y轴坐标点
    private float thumbX;// 滑标的x轴坐标点
    private float thumbY;// 滑标的y轴坐标点
    private float thumbLeft;
    private float thumbTop;
    /**
     * Pixels added outside radius and taken from innerRadius to widen the band in which
     * handleTouch accepts a touch as lying on the ring.
     */
    private float adjustmentFactor = 100;// 里圆内外的圈
    private int touchSlop;// 滑标四边扩大的宽度

    /**
     * Set by setAngle just before it calls setProgress so setProgress does not derive an angle
     * again; setProgress clears it on every exit.
     */
    private boolean fromAngle = false;
    private OnProgressChangedListener seekBarChangeListener;
    private Context context;
    private boolean drawThumb = true;
    /**
     * Touch angle in whole degrees clockwise from 12 o'clock, 0 to 359, as computed by
     * handleTouch; drawThumb reads it to detect the bottom gap.
     */
    int rawAngle;
    /**
     * Receives the step index 0 to 14 from snapToAngle; unlike seekBarChangeListener it gets no
     * default in the constructors.
     */
    IndexCallback clickListener = null;

    // 底部环
    private RectF arcRect = new RectF();

    public static interface OnProgressChangedListener {
        void onProgressChanged(CircleSeekBar circleSeekBar, int progress);
    }

    public CircleSeekBar(Context cxt) {
        super(cxt);
        // A no-op listener so setProgress can notify without a null check until
        // setSeekBarChangeListener replaces it.
        seekBarChangeListener = new OnProgressChangedListener() {

            public void onProgressChanged(CircleSeekBar circleSeekBar, int progress) {
            }
        };
        // 进度的画笔
        progressPaint = new Paint();
        progressPaint.setColor(Color.BLUE);

        // 边界的画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);

        // 圈外部的画笔
        ringPaint = new Paint();
        ringPaint.setColor(Color.GRAY);
        progressPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        backgroundPaint.setStrokeWidth(5);
        ringPaint.setStrokeWidth(5);
        progressPaint.setStyle(Style.FILL);
        this.context = cxt;
        // context must be assigned before this call because initThumb reads resources through it.
        initThumb();
    }

    public CircleSeekBar(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        seekBarChangeListener = new OnProgressChangedListener() {

            public void onProgressChanged(CircleSeekBar circleSeekBar, int progress) {
            }
        };
        // 设置画笔
        progressPaint = new Paint();
        progressPaint.setColor(Color.BLUE);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        ringPaint = new Paint();
        ringPaint.setColor(Color.GRAY);
        progressPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        backgroundPaint.setStrokeWidth(5);
        ringPaint.setStrokeWidth(5);
        progressPaint.setStyle(Style.FILL);
        this.context = cxt;
        initThumb();
    }

    public CircleSeekBar(Context cxt, AttributeSet attrs, int defStyle) {
        super(cxt, attrs, defStyle);
        seekBarChangeListener = new OnProgressChangedListener() {

            public void onProgressChanged(CircleSeekBar circleSeekBar, int progress) {
            }
        };
        progressPaint = new Paint();
        progressPaint.setColor(Color.BLUE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);

        ringPaint = new Paint();
        ringPaint.setColor(Color.GRAY);
        progressPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        backgroundPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(5);
        backgroundPaint.setStrokeWidth(5);
        ringPaint.setStrokeWidth(5);
        progressPaint.setStyle(Style.FILL);
        this.context = cxt;
        initThumb();
    }

    /**
     * Every constructor calls this; drawThumb, onTouchEvent and the position helpers read
     * thumbBitmap's size, so it must be loaded before the first draw or touch.
     */
    public void initThumb() {
        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ac_thumb);
    }

    public void setCircleSeekBarClickListener(IndexCallback listener) {
        if (clickListener != listener) {
            clickListener = listener;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    private Bitmap thumbBitmap ;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MYApplication myApp = (MYApplication) getContext().getApplicationContext();
        // 获取SeekBar的宽高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.d("widthStart", "----" + viewWidth);
        Log.d("heightStart", "----" + viewHeight);
        logDebug("barWith   = " + barWidth);
        // Thumb hit margin grows with the bar: width 15 gives 25 px, 30 gives 50 px, any other
        // width 75 px.
        if (barWidth == 15) {
            touchSlop = 25;
        } else if (barWidth == 30) {
            touchSlop = 50;
        } else {
            touchSlop = 75;
        }
        // 环的半径
        int d = viewWidth > viewHeight ? viewHeight : viewWidth;
        int dd = d / 2;
        centerX = centerY = dd;
        // For widths other than 40, 30 and 15, radius keeps its previous value, which is 0 on a
        // first measure.
        if (barWidth == 40) {
            radius = dd - 50;
        } else if (barWidth == 30) {
            radius = dd - 40;
        } else if (barWidth == 15) {
            radius = dd - 20;
        }

        innerRadius = radius - barWidth;
        rectLeft = centerX - radius;// 左部
        rectRight = centerX + radius;// 右部
        rectTop = centerY - radius;// top坐标
        rectBottom = centerY + radius;

        // Treats progress as a step index: each step is 30/1.4, about 21.43 degrees, the spacing
        // snapToAngle uses, offset by 30 degrees so step 0 sits at the ring's lower-left end. For
        // progress 7, a is 30 + 150 = 180 degrees, sin 0 and cos -1, so the thumb starts straight
        // above the centre.
        double a = (progress * (30 / 1.4) + 30) * (Math.PI / 180);

        // The offsets are truncated to whole pixels before the start point is built from them.
        float sin = (int) (radius * Math.sin(a));
        float cos = (int) (radius * Math.cos(a));

        startX = centerX - sin;
        startY = centerY + cos;
        // 滑标坐标点
        thumbX = startX;
        thumbY = startY;
        arcRect.set(rectLeft, rectTop, rectRight, rectBottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks every ancestor not to intercept, so a scrolling parent cannot take over a gesture
        // that starts in this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Both arcs are filled wedges reaching the centre; the circle of innerRadius drawn after them
     * hides their inner part, leaving a ring barWidth thick, so this drawing order must be kept.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制外部的环
        canvas.drawArc(arcRect, arcStartAngle, 300, true, ringPaint);

        // 绘制进度
        canvas.drawArc(arcRect, arcStartAngle, currentAngle, true, progressPaint);

        // 绘制环边界
        canvas.drawCircle(centerX, centerY, innerRadius, backgroundPaint);
        Log.d("cx", "--" + centerX);
        Log.d("cy", "--" + centerY);

        // 绘制滑标
        if (drawThumb) {
            drawThumb(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 将图像旋转angle角度
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // Returns a new Bitmap built from the whole source through a rotation matrix, without
        // filtering; the source bitmap is not modified.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return resizedBitmap;
    }

    public void drawThumb(Canvas canvas) {
        // In the bottom gap, raw angles 151 to 209, handleTouch rejects the touch, so thumbLeft
        // and thumbTop keep their last values and the thumb stays put.
        if (rawAngle > 150 && rawAngle < 210) { // thumb需要在底端的时候
        	
        } else {
        	thumbLeft = getXFromAngle();
        	thumbTop = getYFromAngle();
        }
        canvas.save();
        // Rotation is zero at currentAngle 150, the top of the ring, and turns the bitmap about
        // its own centre, -150 degrees at the ring's start and +150 at its end.
        canvas.rotate(currentAngle - 150, thumbLeft + thumbBitmap.getWidth() / 2f, thumbTop + thumbBitmap.getHeight() / 2f);
        canvas.drawBitmap(thumbBitmap, thumbLeft, thumbTop, null);
        canvas.restore();
    }

    /**
     * Converts the thumb's centre on the ring to the bitmap's left edge; the half width uses
     * integer division.
     */
    public float getXFromAngle() {
        int thumbWidth = thumbBitmap.getWidth();
        float x = thumbX - thumbWidth / 2;
        return x;
    }

    public float getYFromAngle() {
        int thumbHeight = thumbBitmap.getHeight();
        float y = thumbY - thumbHeight / 2;
        return y;
    }

    public int getAngle() {
        return currentAngle;
    }

    /**
     * Derives percent and progress from a 0 to 300 degree angle: angle 150 with maxProgress 100
     * gives percent 50 and progress 50.
     */
    public void setAngle(int angle) {
        this.currentAngle = angle;
        float progressPercent = (currentAngle / 300f) * 100f;
        float roundedProgress = progressPercent / 100.0f * getMaxProgress();

        setProgressPercent(Math.round(progressPercent));
        fromAngle = true;
        setProgress(Math.round(roundedProgress));
    }

    public void setSeekBarChangeListener(OnProgressChangedListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public OnProgressChangedListener getSeekBarChangeListener() {
        return this.seekBarChangeListener;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // A stored value above maxProgress, for instance after maxProgress was lowered, is reset
        // to half the maximum before the comparison.
        if (this.progress > maxProgress) {
            this.progress = maxProgress / 2;
        }
        // Equal values return without notifying. Called directly, the angle comes from integer
        // maths: progress 40 of 100 gives percent 40 and angle 120. setAngle then calls back here
        // with 40, which matches, so the listener fires once. A maxProgress of 0 makes the
        // division throw ArithmeticException.
        if (this.progress != progress) {
            this.progress = progress;
            if (!this.fromAngle) {
                int percent = (this.progress * 100 / this.maxProgress);
                int angle = (percent * 300 / 100);
                setAngle(angle);
                setProgressPercent(percent);
            }
            seekBarChangeListener.onProgressChanged(this, getProgress());
        }
        // Cleared on every path, including the unchanged one, so the next outside call converts
        // progress to an angle again.
        this.fromAngle = false;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setRingBackgroundColor(int color) {
        ringPaint.setColor(color);
    }

    public void setBackGroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Only moves and releases are handled, and both must land within touchSlop of the thumb's
        // last drawn bounds; returning true for every action, ACTION_DOWN included, keeps the rest
        // of the gesture coming here.
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (!(thumbLeft - touchSlop <= event.getX() && event.getX() <= thumbLeft + thumbBitmap.getWidth()
                    + touchSlop && thumbTop - touchSlop <= event.getY() && event.getY() <= thumbTop
                    + thumbBitmap.getHeight() + touchSlop)) { // 移动点事件在范围外，直接消耗掉整个move事件
                break;
            }
            // Holds the shared pager flag while the thumb is dragged; ACTION_UP clears it even
            // when the release is away from the thumb.
            NoScrollViewpager.noScroll = true;
            handleTouch(x, y, false);
            break;
        case MotionEvent.ACTION_UP:
            NoScrollViewpager.noScroll = false;
            if (!(thumbLeft - touchSlop <= event.getX() && event.getX() <= thumbLeft + thumbBitmap.getWidth()
                    + touchSlop && thumbTop - touchSlop <= event.getY() && event.getY() <= thumbTop
                    + thumbBitmap.getHeight() + touchSlop)) {
                break;
            }
            handleTouch(x, y, true);
            break;
        default:
            break;
        }

        return true;
    }

    int angle;

    /**
     * Projects the touch onto the ring, converts it to a 0 to 300 ring angle and then moves or
     * snaps the thumb; returns false only for touches in the bottom gap.
     */
    private boolean handleTouch(float x, float y, boolean clear) {
    	// 获取组件宽度
    	viewWidth = getWidth();
    	viewHeight = getHeight();
        double xPow = Math.pow(x - centerX, 2);
        double yPow = Math.pow(y - centerY, 2);

        float ringRadius = (float) Math.sqrt(xPow + yPow);
        // atan2(dx, -dy) measures clockwise from 12 o'clock; subtracting pi/2 turns it back into
        // screen coordinates, so the thumb centre lies on the ring in the touch's direction
        // whatever the touch distance.
        float thumbX = (float) (centerX + (radius * Math.cos(Math.atan2(x - centerX, centerY - y) - Math.PI / 2)));
        float thumbY = (float) (centerY + (radius * Math.sin(Math.atan2(x - centerX, centerY - y) - Math.PI / 2)));
        this.thumbX = thumbX;
        this.thumbY = thumbY;
        // 计算角度
        float touchAngle = (float) ((float) (360 + Math.toDegrees(Math.atan2(x - centerX, centerY - y))) % 360.0);
        if (touchAngle < 0) {
            touchAngle += Math.PI * 2;
        }
        angle = Math.round(touchAngle);

        rawAngle = angle;
        // Rotates the reading so the ring's start is 0: raw 210 becomes 0, raw 0 (top) becomes 150
        // and raw 149 becomes 299; raw 150 to 209 turn negative.
        angle = angle < 150 ? (angle + 150) : (angle - 210);
        if (angle < 0) { // 解决左下角三分钟盲区
            return false;
        }
        // Drags within adjustmentFactor of the ring set the exact angle; a release closer than
        // radius plus adjustmentFactor, even near the centre, snaps instead.
        if (ringRadius < radius + adjustmentFactor && ringRadius > (innerRadius - adjustmentFactor)
                && !clear) {
            this.setAngle(angle);
            invalidate();
        } else if (ringRadius < radius + adjustmentFactor
                && (ringRadius >= (innerRadius - adjustmentFactor) || clear)) {
            snapToAngle(angle, 0);
        }
        return true;
    }

    private void logDebug(String log) {
        Log.d("IRSWITCH", log);
    }

    // snap angle点到距离它最近的刻度
    public void snapToAngle(int temp, int dis) {
        // Steps are 300/14, about 21.43 degrees apart, and each bound is the midpoint between two
        // steps, giving indices 0 to 14; the incoming dis is overwritten. For temp 100 the first
        // bound not exceeded is 117.86, so f1 is about 107.14 and dis is 5.
        float f1;
        if (temp <= 10.7142857142857) {
            f1 = 0f;
            dis = 0;
        } else if (temp <= 32.1428571428571) {
            f1 = (float) 21.4285714285714f;
            dis = 1;
        } else if (temp <= 53.5714285714285) {
            f1 = (float) 42.8571428571428f;
            dis = 2;
        } else if (temp <= 75.0) {
            f1 = (float) 64.2857142857142f;
            dis = 3;
        } else if (temp <= 96.4285714285713) {
            f1 = (float) 85.7142857142856f;
            dis = 4;
        } else if (temp <= 117.857142857142) {
            f1 = (float) 107.142857142857f;
            dis = 5;
        } else if (temp <= 139.285714285714) {
            f1 = (float) 128.571428571428f;
            dis = 6;
        } else if (temp <= 160.714285714285) {
            f1 = (float) 150f;
            dis = 7;
        } else if (temp <= 182.142857142856) {
            f1 = (float) 171.428571428571f;
            dis = 8;
        } else if (temp <= 203.571428571427) {
            f1 = (float) 192.857142857142f;
            dis = 9;
        } else if (temp <= 225) {
            f1 = (float) 214.285714285713f;
            dis = 10;
        } else if (temp <= 246.428571428498) {
            f1 = (float) 235.714285714284f;
            dis = 11;
        } else if (temp <= 267.857142857141) {
            f1 = (float) 257.142857142855f;
            dis = 12;
        } else if (temp <= 289.285714285712) {
            f1 = (float) 278.571428571426;
            dis = 13;
        } else if (temp <= 300) {
            f1 = 300f;
            dis = 14;
        } else {
            // Angles above 300 fall back to step 0.
            f1 = 0f;
            dis = 0;
        }
        // Uses the same 30-degree offset as onMeasure so the thumb centre lands on the chosen
        // step; setAngle then truncates f1, so 107.14 becomes 107.
        double a = (30 + f1) * (Math.PI / 180);
        thumbX = (float) (centerX - radius * Math.sin(a));
        thumbY = (float) (centerY + radius * Math.cos(a));
        this.setAngle((int) f1);// 把滑块刷到相应的角度
        invalidate();

        // clickListener gets no default, so setCircleSeekBarClickListener must have been called
        // before a release reaches this line.
        clickListener.onIndexSelected(dis);
    }

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    /**
     * Larger values widen the accepted touch band on both sides of the ring.
     */
    public void setAdjustmentFactor(float adjustmentFactor) {
        this.adjustmentFactor = adjustmentFactor;
    }
}
