/*
 * Shows a paged notification list with pull-to-refresh, load-more and a mark-all-read action.
 * Every onStart calls refreshFetchingData, which swaps in an empty adapter and requests page 1; a
 * swipe down does the same. The RefreshLayout load gesture and the footer's "more" text both call
 * refreshLoadingMoreData for the next page. updateListWithData sends the request; its callbacks
 * either append rows through displayData or roll the page counter back. mAdapter also serves as a
 * generation marker, so replies to requests sent before a refresh are ignored.
 */
package com.obsaza.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.demievil.library.RefreshLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.NotificationAdapter;
import com.obsaza.api.NotificationsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Notifications;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    private ListView mListView;
    private NotificationAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private ProgressBar progressBarLoadMore;
    private LinearLayout mLLEmptyList;
    private TextView mMarkAllRead;

    /**
     * 1-based page of the latest request. Reset to 1 on refresh and raised by one before each
     * load-more request; lowered again when that page fails.
     */
    private int mPageData = 1;

    private View footerLayout;
    private TextView textMore;

    public static final NotificationsFragment newInstance() {
        NotificationsFragment f = new NotificationsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onStart() {
        // Runs after onCreateView, so every view used by refreshFetchingData exists. Returning to
        // the screen reloads from page 1 and drops pages loaded earlier.
        super.onStart();
        refreshFetchingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_notifications, null);

        mListView = rootView.findViewById(R.id.lv);
        mLLEmptyList = rootView.findViewById(R.id.ll_EmptyList);
        mMarkAllRead = rootView.findViewById(R.id.tv_MarkAllRead);
        mRefreshLayout = rootView.findViewById(R.id.swipe_container);
        // The footer holds the "more" text and a small progress bar. It is added once; later
        // setAdapter calls keep it at the end of the list.
        footerLayout = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        textMore = (TextView) footerLayout.findViewById(R.id.text_more);
        progressBarLoadMore = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        mListView.addFooterView(footerLayout);

        setToolBarUI();

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFetchingData();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLoadingMoreData();
            }
        });

        mRefreshLayout.setChildView(mListView);
        mRefreshLayout.setColorSchemeResources(R.color.blue_obsaza, R.color.blue_light, R.color.blue_obsaza, R.color.blue_light);

        mMarkAllRead.setOnClickListener(onClickMarkAllRead);
        textMore.setOnClickListener(onClickTextMore);

        AnalyticsUtils.trackScreenView(getActivity(), "Notifications");

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    private void setToolBarUI() {
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView iv_Centre = (ImageView)mToolbar.findViewById(R.id.iv_logo_top_centre);
        TextView tv_Title = (TextView)mToolbar.findViewById(R.id.title);

        mToolbar.setVisibility(View.VISIBLE);
        iv_Centre.setVisibility(View.GONE);
        tv_Title.setVisibility(View.VISIBLE);
        tv_Title.setText(getString(R.string.left_drawer_notifications));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu items for use in the action bar
        menuInflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        MenuItem item = menu.findItem(R.id.action_language);
        item.setVisible(false);
    }

    /**
     * Order matters here. The adapter is replaced first, so a reply still in flight for the old
     * adapter fails the identity check in updateListWithData and is discarded.
     */
    private void refreshFetchingData() {
        setUpAndClearData();

        mPageData = 1;
        updateListWithData(mPageData);
    }

    /**
     * Example: if page 3 fails, the callback sets mPageData back to 2, so the next load-more asks
     * for page 3 again. Two quick load-more calls send pages 2 and 3, and both replies are
     * appended in arrival order.
     */
    private void refreshLoadingMoreData() {
        // The page number is advanced before the request is sent, and taken back if it fails.
        mPageData++;
        updateListWithData(mPageData);
    }

    /**
     * Hides the list and the mark-all-read link but leaves the refresh layout alone, so its
     * spinner stays visible during the reload.
     */
    private void setUpAndClearData() {
        mMarkAllRead.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        // A new, empty backing list; no rows from earlier pages carry over.
        ArrayList<Notifications.Notification> mItems = new ArrayList<>();

        mAdapter = new NotificationAdapter(getActivity(), mItems);

        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickTextMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshLoadingMoreData();
        }
    };

    private View.OnClickListener onClickMarkAllRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Indeterminate and not cancelable, so the user waits until one of the three callbacks
            // dismisses it.
            final ProgressDialog mProgress = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true, false);

            NotificationsAPI.setAllNotificationsAsRead(new NotificationsAPI.VolleyCallback2() {
                @Override
                public void onSuccess(boolean status) {
                    mProgress.dismiss();

                    // Sets the cached unread count to zero locally, so it matches the server
                    // without a new fetch.
                    App.getCurrentUser().getUser().getStatistics().setUnreadNotifications(0);

                    // Reloads from page 1, so the list shows the rows after the change.
                    refreshFetchingData();
                }

                @Override
                public void onFailure() {
                    mProgress.dismiss();

                    Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(APIError theError) {
                    mProgress.dismiss();

                    String errorMessage;
                    if (theError != null) {
                        errorMessage = Utils.toString(theError.getErrorMessage());
                    } else {
                        errorMessage = "Error on Obsaza Server";
                    }
                    Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().log(errorMessage);
                }
            });
        }
    };

    /**
     * Turns on both the pull spinner and the footer progress bar, whatever page is requested. Each
     * callback turns them off again, unless the reply is stale. The refresh layout is made visible
     * because displayEmptyList may have hidden it.
     */
    private void updateListWithData(final int thePage) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setRefreshing(true);
        progressBarLoadMore.setVisibility(View.VISIBLE);

        // A refresh replaces the adapter, so the reply to a request sent before it is dropped.
        final NotificationAdapter theAdapter = mAdapter;

        NotificationsAPI.getAllNotifications(thePage, new NotificationsAPI.VolleyCallback() {
            @Override
            public void onSuccess(Notifications theData) {
                if (theAdapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);

                displayData(theData);
            }

            @Override
            public void onFailure() {
                if (theAdapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);
                // If page 1 fails, mPageData drops to 0, and the next load-more then asks for page
                // 1 again.
                mPageData = thePage - 1;

                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError theError) {
                if (theAdapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);
                mPageData = thePage - 1;

                String errorMessage;
                if (theError != null) {
                    errorMessage = Utils.toString(theError.getErrorMessage());
                } else {
                    errorMessage = "Error on Obsaza Server";
                }
                Toast.makeText(App.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(errorMessage);
            }
        });
    }

    private void displayData(Notifications theData) {
        List<Notifications.Notification> mList = theData.getNotifications();

        // Only an empty first page counts as an empty list. An empty later page appends nothing
        // and keeps the rows already shown.
        if (mPageData == 1 && mList.size() == 0) {
            displayEmptyList();
        } else {
            mMarkAllRead.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);

            for (Notifications.Notification nf : mList) {
                mAdapter.addItem(nf);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the refresh layout too, so the swipe and load gestures are unavailable until
     * updateListWithData makes it visible again.
     */
    private void displayEmptyList() {
        mMarkAllRead.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }
}
