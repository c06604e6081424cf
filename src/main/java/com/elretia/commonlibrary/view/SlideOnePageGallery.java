/*
 * Gallery that moves one item per fling and, when inflated with attributes, advances itself on a
 * timer. A Timer thread picks the next position and posts it to a Handler, which calls
 * setSelection on the thread that built the view. The public isTouch flag pauses auto-advance, and
 * detaching the view stops the timer.
 */
package com.elretia.commonlibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class SlideOnePageGallery extends Gallery {

        Timer timer = new Timer();
        /**
         * No Looper is passed, so it binds to the thread constructing the view; message 0 carries
         * the target position in arg1.
         */
        Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                        super.handleMessage(msg); 
                        switch (msg.what) {
                        case 0:
                        	setSelection(msg.arg1);
                                break;
                        default:
                                break;
                        }

                }

        };

        /**
         * Once set from outside, the next tick sleeps 10 seconds before clearing it; Timer runs
         * tasks one at a time, so later ticks wait too.
         */
        public boolean isTouch = false;

        public SlideOnePageGallery(Context context, AttributeSet attrs,
                        int defStyle) {
                super(context, attrs, defStyle);

                setFocusableInTouchMode(false);
                setSpacing(0);
                setHorizontalFadingEdgeEnabled(false);
        }

        //初始加载自动滚动部分
        public SlideOnePageGallery(Context context, AttributeSet attrs) {
                super(context, attrs);

                setFocusableInTouchMode(false);
                setSpacing(0);
                setHorizontalFadingEdgeEnabled(false);
                
                // First tick after 1 second, then every 6 seconds; the other constructors schedule
                // nothing. task is declared lower down but, as a field initializer, is assigned
                // before this body runs.
                timer.schedule(task, 1000, 6000);
        }

        public SlideOnePageGallery(Context context) {
                super(context);
                setFocusableInTouchMode(false);
                setSpacing(0);
                setHorizontalFadingEdgeEnabled(false);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                int kEvent;
                // Each fling becomes one D-pad key press, so the gallery moves exactly one item
                // whatever the speed; a finger moving right maps to DPAD_LEFT, the previous item.
                if (isScrollingLeft(e1, e2)) {
                        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                } else {
                        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                }
                onKeyDown(kEvent, null);
                return true;
        }

        private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
                return e2.getX() > e1.getX();
        }

        /**
         * A cancelled Timer cannot be scheduled again, and scheduling happens only in a
         * constructor, so re-attaching this view does not resume auto-advance.
         */
        @Override
        protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                // 视图离开窗口即随页面销毁, 停止自动翻页的计时线程
                timer.cancel();
        }
        

        TimerTask task = new TimerTask() {
        	private int direction = 0;
                public void run() {
                        if (isTouch) {
                                try {
                                        Thread.sleep(10000);
                                        isTouch = false;
                                } catch (InterruptedException e) {
                                        e.printStackTrace();
                                }
                        } else {
                                if (getAdapter() != null && getAdapter().getCount() != 1) {
                                        int position = getSelectedItemPosition();
                                        // Direction 0 steps forward, and at the last item it jumps
                                        // to 0 and switches to 1; direction 1 steps from 0 to 1
                                        // and switches back. With 3 items starting at 0 the
                                        // sequence is 1, 2, 0, 1, 2, 0. If the selection has left
                                        // 0 while in direction 1, it jumps back to 0.
                                        if(direction == 0){
                                        	if (position == getAdapter().getCount() - 1) {
                                    			position = 0;
                                    			direction = 1;
                                            } else {
                                    			position ++;
                                            }
                                        }else if(direction == 1){
                                        	if(position == 0){
                                        		position++;
                                        		direction = 0;
                                        	}else{
                                        		position = 0;
                                        	}
                                        }
                                        Message msg = handler.obtainMessage();
                                        msg.what = 0;
                                        msg.arg1 = position;
                                        handler.sendMessage(msg); 
                                }
                        }
                }

        };
}
