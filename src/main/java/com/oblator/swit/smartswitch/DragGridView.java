/*
 * Extends GridView so that holding a finger on an item for dragResponseMs (100 ms by default)
 * while UiState.dragMode is on lifts a translucent copy of it into a floating window that follows
 * the finger. dispatchTouchEvent records the pressed item, the touch offsets and a bitmap
 * snapshot, then schedules longPressTask; lifting the finger or leaving the item first cancels it.
 * Once the floating image exists, onTouchEvent moves it and updateHoverPosition hides the item
 * under the finger, reporting each step to the OnChangeListener. autoScrollTask scrolls while the
 * finger sits in the top or bottom quarter, and endDrag shows the item again and removes the
 * image.
 */
package com.oblator.swit.smartswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

    private WindowManager windowManager; // Windows管理器
    private WindowManager.LayoutParams dragParams;// 用户手指控制的ImageView的布局参数
    private Bitmap dragBitmap; // 用来显示
    private ImageView dragImage; // 用来跟随手指的图像
    private int touchOffsetY;//点击事件作用于itemview的y偏移(手指按到的位置离目标子view的顶部距离)
    private int touchOffsetX;//点击事件作用于itemview的x偏移  
    /**
     * Written only in onTouchEvent during a drag; autoScrollTask reads these to decide whether to
     * keep scrolling.
     */
    private int moveY;//拖动时手指移动的y坐标
    private int moveX;//拖动时手指移动的x坐标
    /**
     * Adapter position of the item being dragged; it advances with each hover step, so listeners
     * receive consecutive from/to pairs.
     */
    private int dragPosition;
    private long dragResponseMs = 100;

    private int downX;
    private int downY;    
    private int bottomEdge;//拖动的时候 一定范围  
    private int topEdge;
    private int rawOffsetY;// 点击事件的偏移（窗体x，和y） 
    private int rawOffsetX;// 点击事件的偏移（窗体x，和y）  
    private Handler handler = new Handler();// 用来处理点击延迟   

    private View dragView = null;// 拖动的item的子view 
    
    //状态栏高度
    private int statusBarHeight;
    
    private OnChangeListener changeListener;
    
    /**
     * Fires dragResponseMs after a press; with drag mode on it hides the pressed item and starts
     * the floating image at the press point.
     */
    private Runnable longPressTask = new Runnable() {

        @Override
        public void run() {// 拖动触发一瞬间，使点击的item不显示    
           
        	if(UiState.dragMode){    		
                dragView.setVisibility(View.INVISIBLE);
                startDrag(dragBitmap, downX, downY);
            }
        }
    };

    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {//拖动到边缘时自动滚动
            // Past the bottom edge speed is -80 and past the top edge +80, and the task reposts
            // itself every 2 ms; between the edges it stops rescheduling.
            int speed = 0;
            int top = 80;
            if (moveY > bottomEdge) {
            	speed = -top;
                handler.postDelayed(autoScrollTask, 2);      
            } else if (moveY < topEdge) {
            	speed = top;
                handler.postDelayed(autoScrollTask, 2); 
            }else {
                speed = 0;
                handler.removeCallbacks(autoScrollTask);
            }
            updateHoverPosition(moveX,moveY);
            // A speed of -80 places the dragged row 80 px higher than it is now, revealing later
            // items, and +80 places it lower, revealing earlier ones.
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            smoothScrollToPositionFromTop(dragPosition, child.getTop() + speed);
        }
    };

    public DragGridView(Context context) {
		this(context,null);
	}
    
    public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
    
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getStatusBarHeight casts the context to Activity, so this view has to be created with an
        // Activity context.
        statusBarHeight = getStatusBarHeight(context);//获取状态栏高度
	}
	
	public void setOnChangeListener(OnChangeListener listener){
        changeListener = listener;
    }
    
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    @Override  
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {// 按下时保存按下的view和位置
            case MotionEvent.ACTION_DOWN:
                // Scheduled first; the branches below cancel it again if the press misses every
                // item, leaves the item or ends.
                handler.postDelayed(longPressTask, dragResponseMs);//如果按下的时间超过dragResponseMs，判定为拖动 
                downX = (int) event.getX();
                downY = (int) event.getY();             
               
                // INVALID_POSITION means the press fell outside every item, so no drag is
                // prepared.
                dragPosition = pointToPosition(downX, downY);

                if (dragPosition == AdapterView.INVALID_POSITION) {
                    handler.removeCallbacks(longPressTask);
                    return super.dispatchTouchEvent(event);
                }
                
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                
                // Offsets of the finger inside the item, later subtracted so the floating image
                // keeps the same grip as the real item.
                touchOffsetY = downY - dragView.getTop();
                touchOffsetX = downX - dragView.getLeft();     
                
                // Raw minus local coordinates gives the grid's own offset on screen, used to turn
                // grid coordinates into screen coordinates for the floating window.
                rawOffsetY = (int) (event.getRawY() - downY);
                rawOffsetX = (int) (event.getRawX() - downX);  
                
                /**自动滚动的上下边界 **/
                topEdge = getHeight() / 4;
                // Auto-scroll triggers above a quarter of the height or below three quarters, for
                // example at 200 and 600 for an 800 px grid.
                bottomEdge = getHeight() * 3 / 4;
                
                dragView.setDrawingCacheEnabled(true);
                // Copies the drawing cache into a separate bitmap before the cache is destroyed,
                // so the floating image keeps its own snapshot.
                dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                dragView.destroyDrawingCache();
                
                break;             
            case MotionEvent.ACTION_UP:                
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                handler.removeCallbacks(autoScrollTask); 
                
                break;
            case MotionEvent.ACTION_MOVE:
                // These locals shadow the moveX and moveY fields, so movement before a drag does
                // not affect auto-scroll.
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                
                // 如果我们在按下的item上面移动，只要不超过item的边界我们就不移除longPressTask  
                if(!isInside(dragView, moveX, moveY)){
                    // Leaving the pressed item's bounds before the delay runs out cancels the
                    // drag.
                    handler.removeCallbacks(longPressTask);
                }     
                
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 判断坐标是否在view内
     * @param view
     * @param x
     * @param y
     * @return
     */  
    private boolean isInside(View view, int x, int y){         
        // With no pressed item the point counts as outside, which cancels a pending long press.
        if(view == null){
            return false;
        }
                    
        int left = view.getLeft();
        int top = view.getTop();
        // The view bounds and the point are both in the grid's coordinates; points exactly on an
        // edge count as inside.
        if( x < left  || x > left + view.getWidth() ||  y < top || y > top + view.getHeight()){
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
    	// The grid consumes events itself only while the floating image exists; otherwise normal
    	// scrolling and clicks apply.
    	if(UiState.dragMode && dragImage != null ){   
    		
	        int action = event.getAction();
	
	        switch (action) {
	            case MotionEvent.ACTION_MOVE:
	                moveX = (int) event.getX();
		            moveY = (int) event.getY();
		            updateDrag(moveX, moveY); 
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                endDrag();                
	                break;
	            case MotionEvent.ACTION_DOWN:
	            default:
	                break;
	        }
	        
	        // Returning true keeps the following move and up events coming to this view.
	        return true;
        }
        
        return super.onTouchEvent(event);
    }

    /**
     *       * 创建拖动的图像
     *       * @param bitmap
     *       * @param x
     *       * @param y
     *       
     */
    private void startDrag(Bitmap bitmap, int x, int y) {   
    	   	
        dragParams = new WindowManager.LayoutParams();//初始化布局参数
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;//位于屏幕左上角
        
        //通过触点设置拖动的imageview的位置
        dragParams.x = x - touchOffsetX + rawOffsetX;
        // Example: a press at x 150 on an item whose left is 100 gives touchOffsetX 50, and with
        // the grid 20 px from the screen edge the image starts at x 120, over the item; y also
        // subtracts the status bar height.
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;      
        dragParams.alpha = 0.55f;//设置透明度
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        // The image neither takes focus nor receives touches, so the finger's events keep going to
        // the grid underneath.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(getContext());//初始化imageview
        
        dragImage.setImageBitmap(bitmap); 
        windowManager.addView(dragImage, dragParams);//显示imageview
    }

    /**
     *       * 从界面上面移除拖动镜像
     *        *
     */
    private void removeDragImage() {  	
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            // Cleared after removal so the dragImage check in onTouchEvent treats the drag as
            // ended.
            dragImage = null;
        }
    }

    /**
     *     *拖动图像
     *   *
     */
    private void updateDrag(int x, int y) {   	
        dragParams.x = x - touchOffsetX + rawOffsetX;
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

        windowManager.updateViewLayout(dragImage, dragParams); // 更新位置
        updateHoverPosition(x,y);
        // Posting on every move restarts edge scrolling whenever the finger is past an edge.
        handler.post(autoScrollTask);
    }

    /**
     *       * 更新拖动view的位置
     *       * @param x
     *       * @param y
     *      
     */
    private void updateHoverPosition(int x, int y) {
        int position = pointToPosition(x, y);
        
        // Only when the finger reaches a different valid item: that item is hidden, the previous
        // slot shown again and the listener told, so the hidden slot follows the finger.
        if (position != dragPosition && position != AdapterView.INVALID_POSITION) {
        	getChildAt(position-getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            getChildAt(dragPosition-getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            if (changeListener != null){
                changeListener.onItemMoved(dragPosition,position);
            }
            
            dragPosition = position;
        }
    }

    /**
     *       * 
     *       * 释放拖动
     *       *      
     */
    private void endDrag() { 
        
	    // Shows the item the drag ended on, which is the one hidden last.
	    View movedView =  getChildAt(dragPosition - getFirstVisiblePosition());
	    movedView.setVisibility(View.VISIBLE);	   
	    removeDragImage();
    }    

    public interface OnChangeListener {
        /**
         * Receives each single step of a drag from the old to the new position; a long drag
         * produces several calls.
         */
        public void onItemMoved(int from,int to);
    }
    
    private static int getStatusBarHeight(Context context) {
        int bar = 0;
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        bar = rect.top;

        // When the visible frame reports no top inset, the fallback reads the system
        // status_bar_height dimension by reflection and keeps 0 if that throws.
        if (bar == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                bar = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bar;
    }
    
  
    
}
