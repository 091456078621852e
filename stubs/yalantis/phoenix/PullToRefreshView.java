/*
 * Stand-in for the third-party pull-to-refresh widget yalantis.phoenix.PullToRefreshView (not
 * served under that package). Own code, written from its callers: it holds one scrolling child;
 * pulling that child down past a threshold while it is at its top calls
 * OnRefreshListener.onRefresh and keeps a spinner shown above the child until
 * setRefreshing(false).
 */
package yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;
    private int offset;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp, e.g. 128 px at density 2: the pull needed to refresh and the offset kept while
        // refreshing; the spinner is a square half that size.
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setOffset(refreshing ? threshold : 0);
    }

    /** The scrolling child from the layout (the spinner is child 0). */
    private View target() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        spinner.setVisibility(offset > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int spinnerSize = MeasureSpec.makeMeasureSpec(threshold / 2, MeasureSpec.EXACTLY);
        spinner.measure(spinnerSize, spinnerSize);
        if (target() != null) {
            target().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = (getWidth() - spinner.getMeasuredWidth()) / 2;
        // Centres the spinner in the gap above the child: with offset 128 and a 64 px spinner, its
        // top is 32.
        int top = (offset - spinner.getMeasuredHeight()) / 2;
        spinner.layout(left, top, left + spinner.getMeasuredWidth(), top + spinner.getMeasuredHeight());
        if (target() != null) {
            target().layout(0, offset, getWidth(), offset + getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && target() != null
                && ev.getY() - startY > touchSlop && !target().canScrollVertically(-1)) {
            startY = ev.getY();
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Half the finger's travel, at most twice the threshold.
                    setOffset((int) Math.max(0, Math.min((ev.getY() - startY) / 2, threshold * 2)));
                } else if (!refreshing && ev.getY() - startY > touchSlop) {
                    startY = ev.getY();
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh needs an offset of at least the threshold, so finger travel after the
                // drag starts of twice it (256 px at density 2); a shorter pull springs back.
                boolean pulled = dragging && offset >= threshold;
                dragging = false;
                setRefreshing(pulled || refreshing);
                if (pulled && listener != null) {
                    listener.onRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
