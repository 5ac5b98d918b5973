/*
 * A horizontal scroll view that logs touch and arrow-key scroll results while still delegating to
 * the standard scrolling code.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

        /**
         * The superclass still processes the event, so scrolling happens, but false is returned
         * either way and the event is reported as not consumed.
         */
        @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("touchevent", "touchevent"+super.onTouchEvent(ev));
        return false;
    }

    @Override
    public boolean arrowScroll(int direction) {
        boolean handled = super.arrowScroll(direction);
        Log.e("boolean", ""+handled);
        return handled;
    }
}
