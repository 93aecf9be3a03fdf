/*
 * Watches each touch gesture passing through this FrameLayout and calls back the hosting context
 * once per gesture when the finger has moved more than SCROLL_DISTANCE from where it went down.
 * Every event is still passed on to the children unchanged.
 */
package com.obvobex.info.androidtracker.fragments;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {


    private final UpdateMapAfterUserInteraction updateMapAfterUserInteraction;
    private static final float SCROLL_DISTANCE = 10;
    private boolean distanceReached;
    private float initX, initY;

    public TouchableWrapper(Context context) {
        super(context);
        // The host context must implement the callback interface, or construction fails with
        // ClassCastException.
        if (context instanceof UpdateMapAfterUserInteraction) {
            this.updateMapAfterUserInteraction = (UpdateMapAfterUserInteraction) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInteraction");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initX = event.getX();
                initY = event.getY();
                distanceReached = false;
                break;

            case MotionEvent.ACTION_UP:
                distanceReached = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // distanceReached keeps the callback to one call per gesture; e.g. down at (0,0)
                // then a move to (6,8) is exactly 10 and does not fire, while (9,8), about 12,
                // does.
                if (!distanceReached && distanceBetween(initX, initY, event.getX(), event.getY()) > SCROLL_DISTANCE) {
                    distanceReached = true;
                    updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private float distanceBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    public interface UpdateMapAfterUserInteraction {
        public void onUpdateMapAfterUserInteraction();
    }

}
