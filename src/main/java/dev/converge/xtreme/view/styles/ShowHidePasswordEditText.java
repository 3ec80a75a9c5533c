/*
 * One boolean drives both the masking and the end icon: setShown switches the transformation and
 * the drawable together, the constructor starts the field hidden, and onTouchEvent flips the
 * state.
 */
package dev.converge.xtreme.view.styles;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A password field that keeps the password hidden; a tap on the icon at its end shows it or hides
 * it again.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {

    private boolean shown;

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShown(false);
    }

    private void setShown(boolean shown) {
        this.shown = shown;
        setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance());
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
                shown ? android.R.drawable.ic_menu_view : android.R.drawable.ic_lock_lock, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lifted inside the right compound padding counts, because getWidth() -
        // getTotalPaddingRight() is the icon's left edge. On a 300 px field with 48 px of total
        // right padding, any x from 252 up toggles.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setShown(!shown);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
