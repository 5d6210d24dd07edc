/*
 * An EditText that can take focus and raise the soft keyboard, either on demand or once after its
 * next layout when showKeyboardOnLayout is set.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExEditText extends EditText
{
    public static final int DEFAULT_FLAG = 0;
    /**
     * Callers set this before layout. The posted task in onLayout clears it, so the keyboard
     * request is not repeated on later layouts.
     */
    public boolean showKeyboardOnLayout;

    public ExEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Request focus and show keyboard for input.
     * 
     * @return Returns true on success.
     */
    public final boolean requestFocusAndShowKeyboard()
    {
        final boolean success = requestFocus();
        // Returns false without asking for the keyboard when focus is refused. Otherwise the
        // result is whatever InputMethodManager.showSoftInput returns.
        return success && ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (showKeyboardOnLayout)
        {
            // Show the keyboard once, after the layout pass has finished.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    requestFocusAndShowKeyboard();
                    // Cleared whatever the request returned, so a failed attempt is not retried on
                    // later layouts.
                    showKeyboardOnLayout = false;
                }
            });
        }
    }
}
