/*
 * Shows popular locations in a horizontally scrolling list. init() binds the adapter and a
 * horizontal layout manager to the RecyclerView, and callers then supply data through updateUI().
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.HorizontalPopularLocationAdapter;
import com.obsaza.model.PopularLocation;

import java.util.List;

public class HorizontalPopularView extends LinearLayout {

    Activity mActivity;

    private RecyclerView mRecyclerView;
    private HorizontalPopularLocationAdapter mAdapter;
    private View rootView;

    public HorizontalPopularView(Activity context) {
        super(context);
        this.mActivity = context;
        init(context);
    }

    /**
     * This constructor skips init(), so no adapter exists for updateUI().
     */
    public HorizontalPopularView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_horizontal_popular, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_horizontal);

        //Bind the adapter to the RecyclerView
        mAdapter = new HorizontalPopularLocationAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        // The 200-pixel right padding, with clipping off, leaves room after the last item without
        // cutting off items as they scroll past it.
        mRecyclerView.setPadding(0,0,200,0);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
    }


    /**
     * A null list keeps the current items but still redraws the whole list.
     */
    public void updateUI(List<PopularLocation> list) {
        if(list != null) {
            mAdapter.addAllItens(list);
        }
        mAdapter.notifyDataSetChanged();
    }

}
