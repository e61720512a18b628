/*
 * Draws the barcode scanning overlay over the camera preview, taking the framing rectangle from
 * the CameraManager singleton on every frame. onDraw darkens everything outside that rectangle. It
 * then shows the result bitmap inside the rectangle, or else draws the border, corner marks, hint
 * text, a moving laser oval and the collected result points. While scanning, it asks for a redraw
 * of only the frame area after 10 ms, which drives the laser animation. Points added through
 * addResultPoint are drawn bright on the next frame and dim on the frame after.
 */
package com.oblator.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.oblator.camera.config.CameraManager;
import com.oblator.swit.smartswitch.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View 
{
	//alpha透明度，0~255
    private static final int[] alphaPattern = {0, 64, 128, 192, 255, 192, 128, 64};

    private static final int OPAQUE = 255;

    private final Paint paint;
    private Bitmap resultBitmap;

    private final int maskColor, resultMaskColor;//视图以外的背景色
    private final int resultPointColor;//结果辅助点群颜色
    private final int cornerColor;//矩形的四个角颜色
    private final int laserColor;//激光颜色
    private final int frameColor;//窗口矩形外边框自定义颜色
    private final int hintTextColor;//提示文字颜色
    private final String hintText;//提示文字内容
    private final float hintTextSize;//提示文字大小
    private int scanCounter;

    /**
     * Current and lowest row of the laser; being static, they persist across instances. A 0 in
     * either one makes onDraw fill both from the framing rectangle.
     */
    public static int scanLineTop = 0;
    public static int scanLineBottom = 0;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every time in onDraw().
        // 触发生成字符串属性资源，在ViewfinderView这个组件中使用，在attr.xml文件中
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        // These indices are positions in R.styleable.ViewfinderView and must stay in
        // step with that array's order.
        laserColor = a.getColor(1, 0xff00);
        cornerColor = a.getColor(0, 0xff00);
        frameColor = a.getColor(2, 0xffffff);
        resultPointColor = a.getColor(4, 0xc0ffff00);
        maskColor = a.getColor(3, 0x60000000);//视图以外的背景色
        resultMaskColor = a.getColor(5, 0xb0000000);

        hintTextColor = a.getColor(6, 0x8fffffff);
        hintText = a.getString(7);
        // Read as a plain float, so it reaches setTextSize as raw pixels.
        hintTextSize = a.getFloat(8, 36);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        scanCounter = 0;
        resultPoints = new HashSet<>(5);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Rect framingRect = CameraManager.getInstance().getFramingRect();
        if (framingRect == null)
        {
            return;
        }
        
        if (scanLineTop == 0 || scanLineBottom == 0) 
		{
            scanLineTop = framingRect.top;
            scanLineBottom = framingRect.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        drawMask(canvas, framingRect, width, height);//半透明黑色背景

        if (resultBitmap != null)
        {
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, framingRect.left, framingRect.top, paint);
        }
        else
        {
            drawFrameBorder(canvas, framingRect);//边框
            drawCornerMarks(canvas, framingRect);//扫描框四个角
            drawHintText(canvas, framingRect);//提示文字
            drawScanLine(canvas, framingRect);//扫描线


            // Each frame swaps the sets. Points gathered since the last frame become
            // previousResultPoints and are drawn with radius 6 at full alpha, and a fresh set
            // starts collecting. Last frame's points get one more pass with radius 3 at half
            // alpha. With no new points, the previous set is dropped after that dim pass.
            Collection<ResultPoint> currentPossible = resultPoints;
            Collection<ResultPoint> currentLast = previousResultPoints;
            if (currentPossible.isEmpty()) 
            {
                previousResultPoints = null;
            } 
            else 
            {
                resultPoints = new HashSet<>(5);
                previousResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);
                paint.setColor(resultPointColor);
                // Point coordinates are treated as relative to the framing rectangle, so they are
                // shifted by its left and top.
                for (ResultPoint point : currentPossible) 
                {
                	//扫描结果辅助点
                    canvas.drawCircle(framingRect.left + point.getX(), framingRect.top + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null) 
            {
                paint.setAlpha(OPAQUE / 2);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast)
                {
                    canvas.drawCircle(framingRect.left + point.getX(), framingRect.top + point.getY(), 3.0f, paint);
                }
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            //只刷新扫描框的内容，其他地方不刷新
            postInvalidateDelayed(10L, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }
    }
    
    /**
     * 绘制提示文字
     */
    private void drawHintText(Canvas canvas, Rect rect)
	{
    	// Draw "hint"
        paint.setColor(hintTextColor);
        paint.setTextSize(hintTextSize);//文字大小
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred over the frame with its baseline 40 px above the frame top; the
        // centre alignment stays set on the shared paint.
        canvas.drawText(hintText, rect.left + (rect.width() / 2), rect.top - 40, paint);
	}

    /**
     * 对焦区四个角的角标绘制
     */
    private void drawCornerMarks(Canvas canvas, Rect framingRect)
    {
    	// Draw "corner rect"
    	int sideLen = 8;
    	int wRect = 40;
        paint.setColor(cornerColor);
        // Each corner gets two overlapping bars, 8 px thick and 40 px long, forming an L; e.g.
        // with left 100 and top 200, the top-left bars cover x 100–108, y 200–240 and x 100–140, y
        // 200–208.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + sideLen, framingRect.top + wRect, paint);
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + wRect, framingRect.top + sideLen, paint);

        canvas.drawRect(framingRect.right - sideLen, framingRect.top, framingRect.right, framingRect.top + wRect, paint);
        canvas.drawRect(framingRect.right - wRect, framingRect.top, framingRect.right, framingRect.top + sideLen, paint);

        canvas.drawRect(framingRect.left, framingRect.bottom - sideLen, framingRect.left + wRect, framingRect.bottom, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - wRect, framingRect.left + sideLen, framingRect.bottom, paint);

        canvas.drawRect(framingRect.right - sideLen, framingRect.bottom - wRect, framingRect.right, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - wRect, framingRect.bottom - sideLen, framingRect.right, framingRect.bottom, paint);
    }
    
    /**
     * 绘制移动的扫描线
     */
    private void drawScanLine(Canvas canvas, Rect framingRect)
    {
        int x = framingRect.left;
        int y = scanLineTop;
        // Draw a "laser scanner" line through the middle to show decoding is active
        paint.setColor(laserColor);

        Shader linearShader= new LinearGradient(x,scanLineTop,x,scanLineTop+10, withDimmedAlpha(laserColor), laserColor, Shader.TileMode.MIRROR);
        // The paint uses only the radial gradient, centred on the frame's horizontal middle 5 px
        // below the line top, with a 360 px radius running from laserColor to its dimmed form and
        // mirrored beyond.
        Shader mShader=new RadialGradient(x+framingRect.width()/2,y+5,360,laserColor, withDimmedAlpha(laserColor), Shader.TileMode.MIRROR);
        new SweepGradient (x+framingRect.width()/2,y+10, withDimmedAlpha(laserColor), laserColor);
        new ComposeShader(mShader,linearShader,PorterDuff.Mode.ADD);
        paint.setShader(mShader);

        // The oval is inset 20 px from each side and is 10 px tall. Each frame moves it down 5 px;
        // once it is past scanLineBottom, one frame draws nothing and sends it back to the frame
        // top. E.g. a 500 px frame takes about 100 frames per sweep.
        if (scanLineTop <= scanLineBottom) 
		{
        	RectF oval=new RectF(x+20,y,x+framingRect.width()-20,y+10);
            canvas.drawOval(oval, paint);
			scanLineTop += 5;
        } 
        else 
		{
			scanLineTop = framingRect.top;
		}
	       // Removing the shader keeps later fills, such as the result point circles, in their
	       // plain colour.
	       paint.setShader(null);
    }
    /**
     * Gives the faint end of the laser gradient.
     */
    public  int withDimmedAlpha(int color)
    {
        // Replaces the top byte of the colour with 0x20. Example: 0xff00ff00 gives 0x2000ff00.
        return (color & 0x00ffffff) | 0x20000000;
    }
    
    /**
     * 绘制窗口矩形的边框
     */
    private void drawFrameBorder(Canvas canvas, Rect framingRect)
    {
    	// Draw a white border around frame box
        paint.setColor(frameColor);

        // All four edges are 2 px thick; the right and bottom edges reach one pixel past the
        // rectangle's right and bottom, where the mask begins.
        int right = framingRect.right + 1;

        canvas.drawRect(framingRect.left, framingRect.top, right, framingRect.top + 2, paint);
        canvas.drawRect(framingRect.left, framingRect.top + 2, framingRect.left + 2, framingRect.bottom - 1, paint);
        canvas.drawRect(framingRect.right - 1, framingRect.top, right, framingRect.bottom - 1, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - 1, right, framingRect.bottom + 1, paint);
    }

    //创建窗口以外的阴影效果
    private void drawMask(Canvas canvas, Rect framingRect, int width, int height)
    {
    	// Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        // Four bands cover the space above, left of, right of and below the frame, with the right
        // and bottom bands starting one pixel beyond it; resultMaskColor replaces maskColor while
        // a result bitmap is shown.
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);
    }

    /**
     * Returns the view to the live scanning drawing and repaints the whole view.
     */
    public void clearResultBitmap() 
	{
        resultBitmap = null;
        invalidate();
	}

    /**
     * Points gathered for the next frame; onDraw replaces this set whenever it has points to draw.
     */
    private Collection<ResultPoint> resultPoints;
	private Collection<ResultPoint> previousResultPoints;
	
	/**
	 * 添加辅助矢量点
	 */
	public void addResultPoint(ResultPoint point)
	{
		// Points are only collected here; they appear on the next redraw.
		resultPoints.add(point);
	}
}
