/*
 * Turns an image view into a draggable, key-movable marker by passing its touch, focus, draw and
 * D-pad key events to a single ArrowListener, which does the actual moving. Touches report the raw
 * screen X coordinate. Left and right keys report a speed that grows while a key keeps repeating
 * and drops back to 1 after any key-up. setListener must be called before the view gets touches,
 * because onTouchEvent calls the listener directly.
 */
package landetix.ringtonemaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ArrowView extends ImageView {

    private ArrowListener listener;

    private int pressCount;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being focusable lets the view receive D-pad key events and focus changes.
        this.setFocusable(true);

        pressCount = 0;
        listener = null;
    }

    public void setListener(ArrowListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch moves focus to this arrow, so the onFocused callback fires and later key
                // presses come to this view.
                requestFocus();
                // getRawX is relative to the screen, not to this view, so the value does not shift
                // when the view itself is moved.
                listener.onTouchPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMoved(this, event.getRawX());
                break;
        }

        // Returns true for every action so the gesture is consumed and its MOVE and UP events keep
        // arriving here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onFocused(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (listener != null) {
            listener.onRedraw();
        }
    }

    // Left and right keys move the arrow; the step grows with the number
    // of repeated key presses and is reset when the key is released.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        pressCount++;
        // Uses integer division, then truncates the square root: presses 1 and 2 give 1, press 6
        // gives sqrt(4) = 2, and press 16 gives sqrt(9) = 3.
        int speed = (int)Math.sqrt(pressCount/2 + 1);

        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onKeyLeft(this, speed);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onKeyRight(this, speed);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onKeyConfirm(this);
                return true;
            }
        }
        
        // Other keys, and all keys when no listener is set, fall through to the default ImageView
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the count, even the release of a key other than left or right.
        pressCount = 0;

        if (listener != null) {
            listener.onKeyReleased();
        }
        
        return super.onKeyUp(keyCode, event);
    }

    public interface ArrowListener {
        public void onFocused(ArrowView arrowView);
        public void onRedraw();
        public void onTouchPressed(ArrowView arrowView, float rawX);
        public void onTouchMoved(ArrowView arrowView, float rawX);
        public void onTouchReleased(ArrowView arrowView);
        public void onKeyLeft(ArrowView arrowView, int speed);
        public void onKeyRight(ArrowView arrowView, int speed);
        public void onKeyConfirm(ArrowView arrowView);
        public void onKeyReleased();
    }
}
