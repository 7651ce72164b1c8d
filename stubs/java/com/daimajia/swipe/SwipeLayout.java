/*
 * Stand-in for a swipe-to-reveal row layout (served by no registry). The first child is the
 * bottom view behind, the last child the surface in front. A horizontal swipe moves the surface
 * with the finger; released past a third of the width it opens (surface fully aside), else it
 * closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    /** -1: the surface opens to the left, 1: to the right. */
    private int side = -1;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        // Only FrameLayout reads attrs here, so the library's own attributes, such as drag_edge
        // and show_mode, have no effect in this stub.
        super(context, attrs);
        // Twice the slop, so a seek bar or switch in the surface claims its drag first.
        touchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(true, smooth, true);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(false, smooth, true);
    }

    private View getSurface() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private void moveTo(final boolean opening, boolean smooth, boolean notifyStart) {
        View surface = getSurface();
        if (surface == null) {
            return;
        }
        surface.animate().cancel();
        if (notifyStart && opening != open) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                if (opening) {
                    listener.onStartOpen(this);
                } else {
                    listener.onStartClose(this);
                }
            }
        }
        float target = opening ? side * getWidth() : 0;
        if (smooth) {
            surface.animate().translationX(target).setDuration(200)
                    .setUpdateListener(animation -> onOffsetChanged())
                    .withEndAction(() -> settle(opening));
        } else {
            surface.setTranslationX(target);
            onOffsetChanged();
            settle(opening);
        }
    }

    private void settle(boolean opened) {
        open = opened;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (opened) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private void onOffsetChanged() {
        View surface = getSurface();
        // The bottom view is hidden while covered, so taps on the surface never reach it.
        getChildAt(0).setVisibility(surface.getTranslationX() == 0 ? INVISIBLE : VISIBLE);
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(this, (int) (surface.getLeft() + surface.getTranslationX()), surface.getTop());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurface();
        if (surface != null) {
            // An open row keeps its surface aside when its size changes (or was 0 when opened).
            if (changed && open && !dragging) {
                surface.setTranslationX(side * getWidth());
            }
            getChildAt(0).setVisibility(surface.getTranslationX() == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getSurface() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startDragIfSwiping(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getSurface() == null) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSwiping(event)) {
                    float offset = Math.max(-getWidth(), Math.min(getWidth(), startOffset + event.getX() - downX));
                    getSurface().setTranslationX(offset);
                    onOffsetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && velocityTracker != null) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    }
                    float offset = getSurface().getTranslationX();
                    if (offset != 0) {
                        side = offset < 0 ? -1 : 1;
                    }
                    // The choice to open or close rests on the offset alone; the velocity passed
                    // to onHandRelease above plays no part, unlike the library, where a fast fling
                    // also decides.
                    moveTo(Math.abs(offset) > getWidth() / 3f, true, false);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        startOffset = getSurface().getTranslationX();
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /** Starts a drag once the finger has moved further sideways than the slop and than down. */
    private boolean startDragIfSwiping(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            getSurface().animate().cancel();
            getParent().requestDisallowInterceptTouchEvent(true);
            // Start the drag from here, so the surface does not jump by the slop.
            downX = event.getX();
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                if (open) {
                    listener.onStartClose(this);
                } else {
                    listener.onStartOpen(this);
                }
            }
        }
        return dragging;
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }
}
