// Replacement for the demievil RefreshLayout library (not served here): a SwipeRefreshLayout around
// a ListView that also asks for more items. OnLoadListener.onLoad fires when the user scrolls the
// list to its last item, or pulls up while the last item shows, and no load is running; the
// load counts as running from then until setLoading(false).
package com.demievil.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {
    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private int lastFirstVisibleItem;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChildView(ListView listView) {
        this.listView = listView;
        lastFirstVisibleItem = listView.getFirstVisiblePosition();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Layout passes report the same position again; only a move to the end loads, so a
                // list that fits on screen does not load over and over.
                boolean moved = firstVisibleItem != lastFirstVisibleItem;
                lastFirstVisibleItem = firstVisibleItem;
                if (moved && lastItemVisible()) {
                    load();
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - event.getY() > touchSlop && lastItemVisible()) {
                    load();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean lastItemVisible() {
        return listView != null && listView.getAdapter() != null && listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    private void load() {
        if (onLoadListener != null && !loading) {
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
