/*
 * Autocomplete text field that shows a clear icon in its end slot whenever it holds text. A tap on
 * that icon is passed to the registered OnClearListener instead of to the text field. The view
 * does not clear its own text, so the listener has to do that.
 */
package com.teltelio.Custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.teltelio.R;

/**
 * Autocomplete field with a clear icon at its end while it holds text. A tap on the icon calls
 * the OnClearListener.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private OnClearListener onClearListener;

    public interface OnClearListener {
        void onClear();
    }

    /**
     * This is the only constructor, the one used when the view is inflated from XML attributes.
     */
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The relative slots are start, top, end and bottom. Only the end slot at index 2 is
        // replaced, so any start, top or bottom drawables set in the layout are kept.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                text.length() > 0 ? ContextCompat.getDrawable(getContext(), R.drawable.ic_clear) : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon covers the end padding, which includes the drawable's width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight() && onClearListener != null) {
            onClearListener.onClear();
            // Returning true consumes the touch, so the field does not also handle it as a tap in
            // the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
