/*
 * A password field that draws an eye icon at its trailing edge and switches between masked and
 * plain text when that icon is tapped. A touch released near that edge flips passwordVisible;
 * updateTransformation then swaps the masking and updateIcon swaps the icon. Both methods read
 * passwordVisible, so it must be set first. Disabling the field removes the icon, and enabling it
 * restores the icon that matches the current state.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;

/**
 * An EditText with an "eye" button at the end of the field that toggles whether the password is visible.
 */
public class EditPassword extends ExEditText
{

    public Drawable visibilityIcon;
    public Drawable visibilityOffIcon;
    /**
     * Starts false, so the field opens masked.
     */
    public boolean passwordVisible;
    /**
     * Set once in the constructor from the layout direction. It decides which side the icon is
     * drawn on and which side counts as a hit.
     */
    public boolean isRtl = false;

    public EditPassword(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setMaxLines(1);
        // mutate gives these drawables their own state, so the colour filter below does not tint
        // other users of the same resources.
        visibilityOffIcon = getResources().getDrawable(R.drawable.ic_visibility_off).mutate();
        visibilityIcon = getResources().getDrawable(R.drawable.ic_visibility).mutate();
        // A theme colour of 0 is treated as missing, and colorPrimary is used instead.
        int col = UiUtils.getThemeColor(getContext(), android.R.attr.colorControlActivated);
        if (col == 0)
            col = UiUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        visibilityOffIcon.setColorFilter(col, PorterDuff.Mode.SRC_IN);
        visibilityIcon.setColorFilter(col, PorterDuff.Mode.SRC_IN);
        isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both updates run here so the masking and the icon match passwordVisible before the first
        // draw.
        updateTransformation();
        updateIcon();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }
    }

    public final void updateTransformation()
    {
        // Store the current selection
        int selectStart = this.getSelectionStart();
        // The restore below reuses these offsets. Swapping the transformation leaves the text
        // unchanged, so the offsets stay in range.
        int selectEnd = this.getSelectionEnd();

        if (passwordVisible)
        {
            this.setTransformationMethod(null);
        }
        else
        {
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Restore the selection
        this.setSelection(selectStart, selectEnd);
    }

    public final void updateIcon()
    {
        final Drawable icon;
        if (passwordVisible)
        {
            // The icon shows what a tap will do: visible text shows the visibility-off icon, and
            // masked text shows the visibility icon.
            icon = visibilityOffIcon;
        }
        else
        {
            icon = visibilityIcon;
        }
        // In right-to-left layouts the start edge is on the left, so the icon goes in the left
        // compound drawable slot.
        if (isRtl)
            this.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        else
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the release is tested, and not while disabled, because a disabled field draws no
        // icon.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled())
        {
            // updateIcon places visibilityIcon in the constructor, so its bounds are set before
            // any touch. Its width is used whichever icon is showing.
            Rect eyeIconBounds = visibilityIcon.getBounds();
            // The hit zone reaches 50 pixels beyond the icon width. For example, with a 48-pixel
            // icon on a 600-pixel field in a left-to-right layout, a release at x ≥ 502 toggles
            // visibility.
            final int eyeIconOuterPadding = 50;
            final int posX = (int) event.getX();
            final int minX;
            // event.getX() is relative to this view, so the edges are 0 and getWidth()
            if (isRtl)
                minX = eyeIconBounds.width() + eyeIconOuterPadding;
            else
                minX = getWidth() - eyeIconBounds.width() - eyeIconOuterPadding;
            boolean isEyeIconTouched = isRtl ? posX <= minX : posX >= minX;
            if (isEyeIconTouched)
            {
                passwordVisible = !passwordVisible;
                updateTransformation();
                updateIcon();
                // The base class then handles this touch as a cancelled gesture rather than a
                // release.
                event.setAction(MotionEvent.ACTION_CANCEL);
                // Reports the toggle as a click, as Android expects when onTouchEvent acts on a
                // tap.
                performClick();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (enabled)
        {
            updateIcon();
        }
        else
        {
            // Clearing every compound drawable hides the eye icon while the isEnabled check above
            // also ignores touches.
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
