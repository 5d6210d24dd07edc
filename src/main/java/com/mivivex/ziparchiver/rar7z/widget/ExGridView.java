package com.mivivex.ziparchiver.rar7z.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.filelist.SelectionAdapter;
import app.settings.Settings;
import app.ui.sheet.ClickPositionSource;

/**
 * GridView that reports the raw position of the last touch, maps mouse button clicks to item
 * clicks and tells its adapter whether it is scrolling.
 */
public class ExGridView extends GridView implements AbsListView.OnScrollListener, View.OnTouchListener,
        ClickPositionSource
{
    /**
     * Works out the first item in the grid that is at least half visible below the top padding,
     * looking at the first five rows.
     * 
     * @return The position of the first item which is considered 'visible'.
     */
    @Override
    public int getFirstItemPosition()
    {
        // Applies only with non-zero top padding. It checks the first child of each of the first
        // five rows and takes the first row whose midpoint is at or below the padding. For
        // example, padding 100, top 20 and height 200 gives 120 >= 100, so that row is chosen.
        int firstPosition = getFirstVisiblePosition();
        final int listPaddingTop = getPaddingTop();
        final int columns = getNumColumns();
        if (listPaddingTop != 0 && columns > 0)
        {
            final int maxItemsInGrid = columns * 5;
            for (int offset = 0; offset < maxItemsInGrid; offset += columns)
            {
                // Child indexes count from the first visible position, which is why offset is
                // added to firstPosition.
                final View thisItem = getChildAt(offset);
                if (thisItem == null)
                {
                    return firstPosition;
                }
                final int topEdge = thisItem.getTop();
                if (thisItem.getHeight() / 2 + topEdge >= listPaddingTop)
                {
                    // We found the position of a partially visible item at the top edge of the screen
                    return firstPosition + offset;
                }
            }
        }
        return firstPosition;
    }

    public int pressedButtonState;
    public int clickRawY;
    public int clickRawX;

    @Override
    public int getClickRawX()
    {
        return clickRawX;
    }

    @Override
    public int getClickRawY()
    {
        return clickRawY;
    }

    public ExGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
        setVerticalSpacing(5);
        setHorizontalSpacing(5);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        this.pressedButtonState = 0;
        this.clickRawY = 0;
        this.clickRawX = 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets)
    {
        final Rect forwardedInsets = new Rect(insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
        // The insets are passed to fitSystemWindows and returned unchanged, not consumed.
        this.fitSystemWindows(forwardedInsets);
        return insets;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        final boolean isScrollActive = scrollState == OnScrollListener.SCROLL_STATE_FLING
                || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        // setAdapter only accepts SelectionAdapter, so this cast holds once an adapter is set.
        final SelectionAdapter adapter = (SelectionAdapter) getAdapter();
        adapter.setScrolling(isScrollActive);
        if (!isScrollActive)
        {
            adapter.refresh();
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event)
    {
        // update coordinates for external use
        clickRawX = (int) event.getRawX();
        clickRawY = (int) event.getRawY();

        // remember which buttons started the touch event
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            pressedButtonState = event.getButtonState();

        // a short click with the secondary button acts as a long click
        if (pressedButtonState == MotionEvent.BUTTON_SECONDARY
                && event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
        {
            final int pos = pointToPosition((int) event.getX(), (int) event.getY());
            view.performClick();
            // A negative position means no item is under the pointer.
            if (pos >= 0 && getOnItemLongClickListener() != null)
                getOnItemLongClickListener().onItemLongClick(null, null, pos, 0);
            pressedButtonState = 0;
            return true;
        }

        // a click with the tertiary button is passed on as an item click with id -8
        if (pressedButtonState == MotionEvent.BUTTON_TERTIARY && event.getAction() == MotionEvent.ACTION_UP)
        {
            final int pos = pointToPosition((int) event.getX(), (int) event.getY());
            view.performClick();
            if (pos >= 0 && getOnItemClickListener() != null)
                getOnItemClickListener().onItemClick(null, null, pos, -8L);
            pressedButtonState = 0;
            return true;
        }

        // Tertiary-button events are consumed so the grid does not scroll or select on them.
        if (event.getButtonState() == MotionEvent.BUTTON_TERTIARY)
        return true;

        // Consumes events while the same non-primary button is still held. Finger touches (state
        // 0) and primary clicks go to normal handling.
        return (event.getButtonState() == pressedButtonState) && pressedButtonState != 0 && pressedButtonState != MotionEvent.BUTTON_PRIMARY;
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    @Override
    public void setAdapter(final ListAdapter anAdapter)
    {
        // Other adapter types are silently ignored, and the previous adapter stays in place.
        if (!(anAdapter instanceof SelectionAdapter))
        {
            return;
        }
        super.setAdapter(anAdapter);
        // Item type 1 shows a single column. Any other type uses auto-fit columns.
        if (((SelectionAdapter) anAdapter).getItemType() == 1)
        {
            setNumColumns(1);
        }
        else
        {
            // The width is 1.76 × iconSize, so an icon size of 100 gives 176.
            setColumnWidth((int) (Settings.iconSize * 1.6F * 1.1));
            setNumColumns(GridView.AUTO_FIT);
        }
    }
}
