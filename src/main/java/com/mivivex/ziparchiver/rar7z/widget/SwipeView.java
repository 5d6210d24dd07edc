/*
 * A container that lets a downward drag pull a hidden panel (extendView) into view above a
 * scrolling content child. Intercept detects a downward drag past the touch slop once the child
 * can't scroll up. onTouchEvent then moves the panel in proportion to half the finger travel. On
 * lift, slideAnimation returns the panel to hiddenTop, and its end may fire the refresh listener
 * before a SwipeAnimation runs. currentTop is shared by moveExtendView and onLayout so relayouts
 * keep the panel where touch or animation left it.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import app.ui.sheet.SwipeAnimation;

public class SwipeView extends ViewGroup {

    /**
     * Called when the slide-back ends, only if the released pull exceeded 1.5 times maxDrag.
     */
    static public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called once per gesture, when intercept first decides a drag has begun.
     */
    static public interface OnShowListener {
        void onShow();
    }

    /**
     * Found lazily as the first child that is not extendView, and never reset afterwards.
     */
    public View contentView;
    public boolean initialized;
    /**
     * Pull length, in half-scaled finger pixels, that fully reveals the panel. Set to the panel's
     * measured height on first measure.
     */
    public float maxDrag = -1;
    /**
     * Finger Y at which the pull counts as zero: the down point plus touchSlop.
     */
    public float dragStartY;
    public float touchDownY;
    public boolean dragging;
    public boolean refreshPending;
    public final int touchSlop;
    /**
     * Recorded after every move so onLayout places the panel at the same spot.
     */
    public int currentTop;
    public int hiddenTop;
    public float extendHeight;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public ExtendConstraintLayout extendView;
    /**
     * Recomputed on each measure. It is -1 while the panel is not a child.
     */
    public int extendChildIndex = -1;
    public OnRefreshListener refreshListener;
    public OnShowListener showListener;
    public final DecelerateInterpolator interpolator;
    /**
     * Slides from animStartTop to hiddenTop. For example, with a start of 0, a hiddenTop of -300
     * and t=0.5, the target is -150. The offset is taken against the current top because
     * moveExtendView moves the panel relatively.
     */
    public final Animation slideAnimation = new Animation() {

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            moveExtendView(animStartTop + ((int) ((hiddenTop - animStartTop) * interpolatedTime)) - extendView.getTop(), false);
        }
    };
    public int animStartTop;

    public SwipeView(Context context, AttributeSet attr) {
        super(context, attr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        interpolator = new DecelerateInterpolator(2f);
        // Without this, getChildDrawingOrder is not consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * For list views, this is true if any row is scrolled away or the first row sits above the top
     * padding. Other views use canScrollVertically or scrollY. It needs contentView to be set.
     */
    public boolean canChildScrollUp() {
        if (contentView instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) contentView;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            return contentView.canScrollVertically(-1) || contentView.getScrollY() > 0;
        }
    }

    public final void findContentView() {
        if (contentView == null) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View v = getChildAt(i);
                if (!v.equals(extendView)) {
                    contentView = v;
                    break;
                }
            }
        }
    }

    /**
     * If the tracked finger lifts, tracking moves to the other of the first two pointers.
     */
    public final void handlePointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * offsetTopAndBottom is relative, so callers pass target minus current top. bringToFront keeps
     * the panel last among children.
     */
    public final void moveExtendView(int offset, boolean invalidate) {
        extendView.bringToFront();
        extendView.offsetTopAndBottom(offset);
        currentTop = extendView.getTop();
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Sets this view's top margin to the top inset, which needs MarginLayoutParams from the
     * parent. Every child except the panel gets the insets with the top zeroed, and the panel gets
     * none. It returns the last child's result, or the input if no child was dispatched.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        ((MarginLayoutParams) getLayoutParams()).topMargin = insets.getSystemWindowInsetTop();
        // Children other than the extend view get the insets without the top inset
        final WindowInsets childInsets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != extendChildIndex) {
                insets = getChildAt(i).dispatchApplyWindowInsets(childInsets);
            }
        }
        return insets;
    }

    // Draws the extend view last so it stays on top of the content
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // For example, with 3 children and the panel at 0, draw steps 0,1,2 map to children 1,2,0.
        if (extendChildIndex < 0) return i;
        if (i == childCount - 1) return extendChildIndex;
        if (i >= extendChildIndex) return i + 1;
        return i;
    }

    /**
     * Does nothing and skips super, so children can never stop this view from intercepting or pass
     * the request upward.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Needed before canChildScrollUp, which reads contentView.
        findContentView();

        final int action = event.getActionMasked();

        if (!isEnabled()
                || canChildScrollUp()
                ) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture snaps the panel back to hiddenTop.
                moveExtendView(hiddenTop - extendView.getTop(), true);

                activePointerId = event.getPointerId(0);
                dragging = false;

                final int initialDownIndex = event.findPointerIndex(activePointerId);
                // -1 marks a pointer that is missing from this event.
                final float y = initialDownIndex < 0 ? -1 : event.getY(initialDownIndex);
                if (y == -1.f) {
                    return false;
                }
                touchDownY = y;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false;
                }
                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float y = pointerIndex < 0 ? -1 : event.getY(pointerIndex);
                if (y == -1.f) {
                    return false;
                }
                final float yDiff = y - touchDownY;

                // Only downward motion counts. With a slop of 16 and a down at 100, a move to 117
                // starts the drag and sets dragStartY to 116.
                if (yDiff > touchSlop && !dragging) {
                    dragStartY = touchDownY + touchSlop;
                    dragging = true;
                    if (showListener != null) {
                        showListener.onShow();
                    }
                }
            }
            break;


            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }

        // The gesture is taken from the child only once dragging starts.
        return dragging;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // Content fills the padded area, and the panel is centred horizontally at currentTop.
        contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        final int midX = width / 2;
        int extendLeft = midX - (extendView.getMeasuredWidth() / 2);
        int extendRight = midX + (extendView.getMeasuredWidth() / 2);
        extendView.layout(extendLeft, currentTop, extendRight, currentTop + this.extendView.getMeasuredHeight());
    }

    @SuppressLint("NewApi")
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }

        contentView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY));

        // The panel's height is unspecified, so it takes its natural height.
        extendView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.UNSPECIFIED));

        // Runs once, so later size changes do not move hiddenTop. With a 300 px panel and content
        // padding top of 48 under fitsSystemWindows, hiddenTop is -252, so the panel's bottom
        // meets the content padding.
        if (!initialized) {
            initialized = true;
            if (contentView.getFitsSystemWindows()) {
                hiddenTop = -extendView.getMeasuredHeight() + contentView.getPaddingTop();
                currentTop = hiddenTop;
            } else {
                hiddenTop = -extendView.getMeasuredHeight();
                currentTop = hiddenTop;
            }
            extendHeight = maxDrag = extendView.getMeasuredHeight();
        }

        extendChildIndex = -1;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) == extendView) {
                extendChildIndex = i;
                break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        if (!isEnabled()
                || canChildScrollUp()
                ) {
            return false;
        }

        switch (action) {

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                // With dragStartY 116, a finger at 516 and maxDrag 300: yDiff is 200 and the ratio
                // 0.667, so the top moves from -300 to -100. The top is clamped at hiddenTop plus
                // extendHeight.
                final float yDiff = (event.getY(pointerIndex) - dragStartY) * 0.5f;
                if (dragging) {
                    final float ratio = yDiff / maxDrag;
                    // Pushing back above the start point leaves the panel where it is.
                    if (ratio < 0) {
                        return false;
                    }

                    final float scale = Math.min(1.f, Math.abs(ratio));
                    final int top = hiddenTop + (int) (extendHeight * scale);

                    if (extendView.getVisibility() != View.VISIBLE) {
                        extendView.setVisibility(VISIBLE);
                    }

                    extendView.setScaleX(1f);
                    extendView.setScaleY(1f);

                    moveExtendView(top - currentTop, true);
                }
            }
            return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }

                // A lift with no drag started has pulled nothing, whatever dragStartY an earlier
                // drag left.
                final float yDiff = dragging ? (event.getY(pointerIndex) - dragStartY) * 0.5f : 0;

                dragging = false;

                // With maxDrag 300, refresh needs yDiff over 450, which is finger travel of more
                // than 900 px past dragStartY.
                if (refreshListener != null && yDiff > maxDrag * 1.5) {
                    refreshPending = true;
                }

                // The listener clears itself from the panel before starting the SwipeAnimation, so
                // that animation's end does not re-enter here.
                final Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (refreshPending) {
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                            refreshPending = false;
                        }
                        final Animation anim = new SwipeAnimation(SwipeView.this);
                        anim.setDuration(150);
                        extendView.setAnimationListener(null);
                        extendView.clearAnimation();
                        extendView.startAnimation(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                };

                // The slide runs from wherever the drag left the panel.
                animStartTop = currentTop;

                // slideAnimation is reused on each release, so it must be reset before it is
                // started again.
                slideAnimation.reset();
                slideAnimation.setDuration(200);
                slideAnimation.setInterpolator(interpolator);
                extendView.setAnimationListener(listener);
                extendView.clearAnimation();
                extendView.startAnimation(slideAnimation);

                activePointerId = MotionEvent.INVALID_POINTER_ID;
            }
            return false;

            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();

                // A new finger takes over tracking.
                activePointerId = event.getPointerId(index);

            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The panel starts GONE and becomes visible on the first drag move. It is added as a child
     * here, so it must be set only once.
     */
    public void setExtendView(ExtendConstraintLayout extendView) {
        this.extendView = extendView;
        this.extendView.setVisibility(View.GONE);
        addView(this.extendView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

}
