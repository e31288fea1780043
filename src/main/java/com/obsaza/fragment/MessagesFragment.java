/*
 * Lists the user's conversations page by page, either in the inbox ("open") or in the archive
 * ("close"). A full refresh runs on start, on pull-to-refresh and when the menu switches the
 * status: it builds a fresh empty adapter and asks for page 1. A load more runs from the refresh
 * layout's load listener or a tap on the footer text, and adds the next page to the same adapter.
 * Each request keeps the adapter that was current when it was sent, and its callbacks do nothing
 * if a refresh has replaced that adapter since. mStatus and mPageData are the shared state that
 * each request reads.
 */
package com.obsaza.fragment;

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
import com.obsaza.adapter.MessagesAdapter;
import com.obsaza.api.MessagesAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Conversation;
import com.obsaza.model.Conversations;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends Fragment {

    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private LinearLayout mLLEmptyList;

    private MessagesAdapter mAdapter;

    /**
     * One-based page counter, reset to 1 by every full refresh and incremented by each load more;
     * a page that fails to load is taken off again.
     */
    private int mPageData = 1;

    /**
     * Sent with every request; the inbox menu item sets "open", the archive item sets "close", and
     * "open" is the default.
     */
    private String mStatus = "open";

    //Footer view holding the "more" text and the load-more progress bar
    private View footerLayout;

    private TextView textMore;
    private ProgressBar progressBarLoadMore;

    public static final MessagesFragment newInstance() {
        MessagesFragment f = new MessagesFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_messages, null);

        mListView = rootView.findViewById(R.id.lv);
        mLLEmptyList = rootView.findViewById(R.id.ll_EmptyList);
        mRefreshLayout = rootView.findViewById(R.id.swipe_container);

        //Set listview footer
        footerLayout = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        textMore = footerLayout.findViewById(R.id.text_more);
        progressBarLoadMore = footerLayout.findViewById(R.id.load_progress_bar);
        // The footer belongs to the list view rather than the adapter, so it survives each adapter
        // swap in setUpAndClearData.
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
        textMore.setOnClickListener(onClickTextMore);

        // Track analytics
        AnalyticsUtils.trackScreenView(getActivity(), "Messages");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen always reloads from page 1 with a new
        // adapter.
        refreshFetchingData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);//Options Menu in Fragment needs this
    }


    private void setToolBarUI() {
        //Reset toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.iv_logo_top_centre);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        toolbar.setVisibility(View.VISIBLE);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.left_drawer_messages));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        //Options menu
        MenuItem itemLocale = menu.findItem(R.id.action_language);
        // Hides the language and promo items and shows overflow, inbox and archive, all from the
        // shared main menu.
        itemLocale.setVisible(false);

        MenuItem itemOverflow = menu.findItem(R.id.action_overflow);
        itemOverflow.setVisible(true);

        MenuItem itemInbox = menu.findItem(R.id.menu_inbox);
        itemInbox.setVisible(true);

        MenuItem itemArchive= menu.findItem(R.id.menu_archive);
        itemArchive.setVisible(true);

        MenuItem itemApplyPromo = menu.findItem(R.id.menu_apply_promo);
        itemApplyPromo.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_inbox) {
            // A status change needs a full refresh: items of the other status must not stay in the
            // list, and paging starts again at 1.
            mStatus = "open";
            refreshFetchingData();
        } else if (itemId == R.id.menu_archive) {
            mStatus = "close";
            refreshFetchingData();
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshFetchingData() {
        // The adapter is replaced before the request is sent, so replies to older in-flight
        // requests fail the identity check and are dropped.
        setUpAndClearData();

        mPageData = 1;
        updateListWithData(mPageData);
    }


    private void refreshLoadingMoreData() {

        // The counter moves forward before the request is sent, and the failure paths move it
        // back. For example, with page 3 shown, load more asks for page 4; if that fails the
        // counter returns to 3, so the next load more asks for 4 again.
        mPageData ++;

        updateListWithData(mPageData);
    }


    private void setUpAndClearData() {

        // Both stay hidden until a reply arrives; displayData then shows either the list or the
        // empty panel.
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.GONE);

        ArrayList<Conversation> messagesList = new ArrayList<Conversation>();

        // Each refresh creates a new adapter object, and that identity is what the callbacks
        // compare against.
        mAdapter = new MessagesAdapter(getActivity(), messagesList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    private void updateListWithData(int pageNumber) {

        // The refresh layout may have been hidden by displayEmptyList, so each request makes it
        // visible again.
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setRefreshing(true);
        progressBarLoadMore.setVisibility(View.VISIBLE);

        // A refresh replaces the adapter, so the reply to a request sent before it is dropped.
        final MessagesAdapter adapter = mAdapter;

        MessagesAPI.listAllMessages(mStatus, pageNumber, new MessagesAPI.VolleyCallback2() {
            @Override
            public void onSuccess(Conversations conversations) {
                if (adapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);

                displayData(conversations);
            }

            @Override
            public void onFailure() {
                if (adapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);
                // The failed page is asked for again by the next load more.
                mPageData = pageNumber - 1;

                Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                if (adapter != mAdapter) return;

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                progressBarLoadMore.setVisibility(View.GONE);
                mPageData = pageNumber - 1;

                // A null error falls back to a fixed message. The message is both shown and logged
                // to Crashlytics.
                String msg = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(msg);
            }
        });

    }

    private void displayData(Conversations conversations) {

        List<Conversation> messagesList = conversations.getConversations();

        // The empty panel shows only when the first page is empty. An empty later page adds
        // nothing and leaves the list as it is. This reads the shared counter, not the page number
        // the reply was for.
        if (mPageData == 1 && messagesList.size() == 0)
            displayEmptyList();
        else {

            mListView.setVisibility(View.VISIBLE);
            for (Conversation messagesItem : messagesList) {
                mAdapter.addItem(messagesItem);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    private void displayEmptyList() {
        // Also hides the refresh layout, so the list stays hidden until a menu choice or the next
        // start calls updateListWithData again.
        mRefreshLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLLEmptyList.setVisibility(View.VISIBLE);
    }


    /*
    Click listeners
    */

    private View.OnClickListener onClickTextMore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Open next page
            refreshLoadingMoreData();
        }
    };

}
