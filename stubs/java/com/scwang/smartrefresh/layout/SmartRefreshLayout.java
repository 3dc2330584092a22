// Small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), written for this app;
// holds only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Wraps one scrollable child; a pull-down while the child is at its top (of at least
 * {@value #TRIGGER_DP}dp) starts a refresh and calls {@link OnRefreshLoadMoreListener#onRefresh}.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int TRIGGER_DP = 60;
    private static final float DRAG_RATE = 0.5f;

    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private final int touchSlop;
    private final float triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The content jumps straight back and no refresh header is ever shown. The library's
        // finishRefresh closes its refresh header with an animation instead.
        refreshing = false;
        resetContent();
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // The flag is only stored, and nothing here reads it, so onLoadMore is never called. The
        // library calls onLoadMore on a pull-up at the end of the content when loading more is
        // enabled.
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentCanScrollUp() {
        View child = content();
        return child != null && child.canScrollVertically(-1);
    }

    private boolean canStartPull(float dy) {
        return isEnabled() && !refreshing && dy > touchSlop && !contentCanScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartPull(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child consumed the down; keep the gesture
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dy = ev.getY() - downY;
                if (!dragging && canStartPull(dy)) {
                    dragging = true;
                }
                if (dragging) {
                    View child = content();
                    if (child != null) {
                        child.setTranslationY(Math.max(0f, dy) * DRAG_RATE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                dy = ev.getY() - downY;
                if (dragging) {
                    dragging = false;
                    resetContent();
                    if (dy >= triggerDistance && !refreshing) {
                        refreshing = true;
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                resetContent();
                return true;
            default:
                return dragging;
        }
    }

    private void resetContent() {
        View child = content();
        if (child != null) {
            child.setTranslationY(0f);
        }
    }
}
