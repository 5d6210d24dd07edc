/*
 * A RelativeLayout that implements Checkable and shows its checked state through its own
 * background. The constructor installs a state-list drawable keyed on state_checked. setChecked
 * stores the flag and refreshes the drawable state, and onCreateDrawableState adds state_checked
 * whenever the flag is set.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;

/**
 * A RelativeLayout which can be used with the ChoiceMode of a {@link android.widget.ListView},
 * or {@link android.widget.GridView}.
 * The checked state changes the background colour to the theme color (colorPrimary).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
    public boolean checked = false;

    public CheckableRelativeLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        final int colour = UiUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        final StateListDrawable background = new StateListDrawable();
        // Unchecking fades the highlight out over 400 ms instead of removing it at once.
        background.setExitFadeDuration(400);
        // An alpha of 45 out of 255 makes the primary colour a faint tint rather than a solid
        // fill.
        background.setAlpha(45);
        background.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(colour));
        // The empty state set matches any state. StateListDrawable picks the first matching entry,
        // so this entry must come after the checked one.
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT)); 
        setBackground(background);
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        if (checked)
        {
            // One extra slot is reserved for the merged state_checked attribute.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, new int[]{ android.R.attr.state_checked});
            return drawableState;

        }
        else
        {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        // Without this call the background would not change until something else refreshed the
        // drawable state.
        refreshDrawableState();
    }

    @Override
    public void toggle()
    {
        setChecked(!checked);
    }

}
