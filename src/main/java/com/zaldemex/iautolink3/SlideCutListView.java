/*
 * All the work happens in onTouchEvent. ACTION_DOWN records the start point and the row under it
 * and obtains a fresh VelocityTracker. Until a sideways drag is detected, every event goes through
 * to ListView. Once a MOVE qualifies, ListView gets a single cancel event, and the later events
 * move the row through translationX. On UP, the drag distance and the fling speed decide between
 * slideOut, which animates the row off screen and then calls the listener with the position saved
 * at the down, and an animation back to 0.
 */
package com.zaldemex.iautolink3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. A row dragged past half the list's width, or flung,
 * slides out and is reported to the RemoveListener; a shorter drag puts it back. Touches that do
 * not move sideways are left to the ListView, so taps and vertical scrolling work as usual.
 */
public class SlideCutListView extends ListView {

    /**
     * Fling speed, in pixels per second, that slides a row out however short the drag.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Length in milliseconds of both the slide-out and the snap-back animations.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * The number of pixels a finger must move before the motion counts as a drag, scaled for the
     * screen density.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * The adapter position under the finger at ACTION_DOWN. It is INVALID_POSITION when the touch
     * starts off any row; itemView is then null and no slide can begin.
     */
    private int slidePosition = INVALID_POSITION;
    private View itemView;
    /**
     * True from the MOVE that starts a slide until UP or CANCEL; while it is true, ListView
     * receives none of the events.
     */
    private boolean isSlide = false;
    private VelocityTracker velocityTracker;
    private RemoveListener mRemoveListener;

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            isSlide = false;
            slidePosition = pointToPosition((int) downX, (int) downY);
            // getChildAt counts only the visible children, so the first visible position is
            // subtracted; for example, position 12 with 10 as the first visible row gives child 2.
            itemView = (slidePosition == INVALID_POSITION) ? null
                    : getChildAt(slidePosition - getFirstVisiblePosition());
            // A tracker left from an earlier touch is released before a new one is obtained, so
            // none is leaked.
            recycleVelocityTracker();
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        if (action == MotionEvent.ACTION_MOVE && !isSlide && itemView != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // For example, with a slop of 16 px, dx 20 and dy 5 start a slide, while dx 20 and dy
            // 25 leave the gesture to ListView as a scroll.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                isSlide = true;
                // The list drops the press and the click it had started for this touch.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                // Only the cancel copy reaches ListView; the triggering event itself does not.
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }

        if (!isSlide) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                recycleVelocityTracker();
            }
            return super.onTouchEvent(ev);
        }

        // dx is measured from the down point, not from the previous move, so the row follows the
        // finger's total offset.
        float dx = ev.getX() - downX;
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            itemView.setTranslationX(dx);
            break;
        case MotionEvent.ACTION_UP:
            // An argument of 1000 gives pixels per second, the same unit as SNAP_VELOCITY.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            // For example, on a 1080 px list, dx 600 beats 540 and slides the row out. dx 100 with
            // a velocity of 900 also slides it out, because velocityX * dx is positive. dx 100
            // with a velocity of -900 is a fling back toward the start, so the row returns.
            if (Math.abs(dx) > getWidth() / 2
                    || (Math.abs(velocityX) > SNAP_VELOCITY && velocityX * dx > 0)) {
                slideOut(dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT);
            } else {
                // Clearing the listener stops a slide-out listener still held by this view's
                // animator from firing removeItem at the end of the snap-back.
                itemView.animate().translationX(0).setDuration(ANIMATION_DURATION).setListener(null);
            }
            isSlide = false;
            recycleVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel always puts the row back and never removes it.
            itemView.animate().translationX(0).setDuration(ANIMATION_DURATION).setListener(null);
            isSlide = false;
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void slideOut(final RemoveDirection direction) {
        // These are copied into locals because a new ACTION_DOWN can overwrite itemView and
        // slidePosition before the animation ends.
        final View view = itemView;
        final int position = slidePosition;
        // Moving by a full list width puts the row entirely off screen on the chosen side.
        float target = (direction == RemoveDirection.RIGHT) ? getWidth() : -getWidth();
        view.animate().translationX(target).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener stops a later animation on this reused row view
                        // from calling removeItem again.
                        view.animate().setListener(null);
                        // Row views are reused for other items, so this one is put back in place
                        // before the list changes.
                        view.setTranslationX(0);
                        if (mRemoveListener != null) {
                            mRemoveListener.removeItem(direction, position);
                        }
                    }
                });
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Setting the field to null makes addMovement skip the tracker once it has been
            // recycled.
            velocityTracker = null;
        }
    }
}
