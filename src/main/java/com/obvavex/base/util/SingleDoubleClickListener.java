/*
 * Turns touches into single or double click callbacks: each press bumps a shared counter and
 * schedules a check after the timeout, which reports one click for a count of 1 or a double click
 * for 2 or more, then clears the count. A release more than 50 pixels from its press on either
 * axis, or a cancel, zeroes the count, so the pending check reports nothing.
 */
package com.obvavex.base.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class SingleDoubleClickListener implements View.OnTouchListener{

    private static int timeout = 400;//延时时间,在这个时间内点击2下以下才是有效
    private Handler handler;
    private MyClickCallBack myClickCallBack;
    private int clickCount = 0;

    float downX = 0,upX = 0,downY = 0,upY = 0;

    public SingleDoubleClickListener(MyClickCallBack myClickCallBack) {
        this.myClickCallBack = myClickCallBack;
        // The no-argument Handler binds to the constructing thread's Looper, so build this on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
    }

    public interface MyClickCallBack {  // 这里自己实现自己的需求就行，这里只是做举例。
        void oneClick();
        void doubleClick(float rawx, float rawy);
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN){  //这里可以自己改成ACTION_UP视情况而定
            downX = event.getX();
            downY = event.getY();
            // 事件对象分发后会被回收，延时回调前先记下坐标
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            clickCount++;
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(clickCount==1){
                        myClickCallBack.oneClick();
                    }
                    if (clickCount >= 2) {
                        myClickCallBack.doubleClick(rawX, rawY);
                    }
                    // Drops the checks posted by later presses, so two presses give one
                    // doubleClick carrying the first press's coordinates.
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, timeout);
        }
        //事件取消时重置点击计数
        if(event.getAction() == MotionEvent.ACTION_CANCEL){
            clickCount = 0;
        }
        //优化点击事件，在滑动时自动停止事件
        if(event.getAction() == MotionEvent.ACTION_UP){
            upX = event.getX();
            upY = event.getY();
            if(upX-downX>50.00||upX-downX<-50.00){
                clickCount = 0;
            }
            if(upY-downY>50.00||upY-downY<-50.00){
                clickCount = 0;
            }
        }
        // Consuming every event keeps the view sending the matching move, up and cancel events.
        return true;
    }
}
