/*
 * Shows a tappable search box that opens SearchActivity with a slide-up transition. The host can
 * push a chosen address back in through updateUI. The fragment also inflates the main menu with
 * the language item visible.
 */
package com.obsaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obsaza.R;
import com.obsaza.activity.SearchActivity;

public class BoxGoogleSearchFragment extends Fragment {

    private CardView cardView;
    private TextView location;

    public static final BoxGoogleSearchFragment newInstance() {
        BoxGoogleSearchFragment f = new BoxGoogleSearchFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_box_search, null);
        cardView = rootView.findViewById(R.id.card_view);
        location = rootView.findViewById(R.id.tv_Location);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlaceAutocompleteActivityIntent();
            }
        });

        return rootView;
    }

    /**
     * The animation override must follow startActivity so it applies to this transition.
     */
    private void callPlaceAutocompleteActivityIntent() {
        startActivity(new Intent(getActivity(), SearchActivity.class));
        getActivity().overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
    }

    /**
     * Must run after onCreateView, because location is null before then; the address is shown in
     * the lighter grey.
     */
    public void updateUI(String address){
        location.setText(address);
        int color = ContextCompat.getColor(getActivity(), R.color.grey_text_light);
        location.setTextColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem chooseLanguage = menu.findItem(R.id.action_language);
        // Unlike the booking receipt screen, this screen keeps the language choice visible.
        chooseLanguage.setVisible(true);
    }

}
