/*
 * Builds the home screen from a search card, a dismissable balloon and four frames that each hold
 * one horizontal list widget. onCreateView only binds views, sets up the shared toolbar and
 * attaches tap listeners; every onResume then runs updateUI, which fetches future bookings and
 * parked places only for a signed-in user, always fetches popular locations for the saved region,
 * and rebuilds the nearby widget. Each request answers through a callback that, while an activity
 * is still attached, empties its frame and adds a freshly filled widget, or hides the frame when
 * the list is null or empty. Request failures and server errors show a toast, and server errors
 * are also logged to Crashlytics.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.SearchActivity;
import com.obsaza.api.ParkedLocationsAPI;
import com.obsaza.api.PopularLocationsAPI;
import com.obsaza.api.ReservationsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Booking;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PopularLocation;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.obsaza.widget.HorizontalBookingsView;
import com.obsaza.widget.HorizontalLocationNearbyView;
import com.obsaza.widget.HorizontalParkingSpacesView;
import com.obsaza.widget.HorizontalPopularView;

import java.util.List;

public class HomeFragment extends Fragment {

	/**
	 * Tapping this card opens the search screen through openSearchActivity.
	 */
	private CardView boxSearchView;

	/**
	 * Each frame is emptied and refilled on every refresh, and its visibility follows whether the
	 * last reply had any items.
	 */
	private FrameLayout frameBookings;
	private FrameLayout frameWhereParked;
	private FrameLayout frameNearby;
	private FrameLayout framePopular;

	/**
	 * Hidden when tapped; a view newly built by onCreateView starts again with the visibility set
	 * in the layout.
	 */
	private LinearLayout viewBalloon;

	/**
	 * The Bundle is attached but holds no values, so the fragment reads no arguments.
	 */
	public static final HomeFragment newInstance() {
		HomeFragment f = new HomeFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so it must stay.
	 */
	public HomeFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		boxSearchView = (CardView) view.findViewById(R.id.box_search_view);

		frameBookings = (FrameLayout) view.findViewById(R.id.frame_bookings);
		frameWhereParked = (FrameLayout) view.findViewById(R.id.frame_where_been_parked);
		frameNearby = (FrameLayout) view.findViewById(R.id.frame_places_nearby_you);
		framePopular = (FrameLayout) view.findViewById(R.id.frame_popular_locations);

		viewBalloon = (LinearLayout) view.findViewById(R.id.view_ballow);

		// The toolbar belongs to the activity and is shared with other screens, so each fragment
		// sets its own logo and title state when its view is built.
		setToolBarUI();

		viewBalloon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				viewBalloon.setVisibility(View.GONE);
			}
		});

		boxSearchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openSearchActivity();
			}
		});

		return view;
	}

	/**
	 * Refreshing here rather than in onCreateView means returning from search or from signing in
	 * or out shows current data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the options-menu callbacks below are never called for this fragment.
		setHasOptionsMenu(true);
	}

	//show the region flag
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is inflated here, so the action_language item must already be in the menu that
		// the activity built.
		if (menu != null) {
			MenuItem item = (MenuItem) menu.findItem(R.id.action_language);
			item.setVisible(true);
			item.setIcon((App.getRegionFlagIcon()));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item that reaches this fragment opens the language and region screen, and the cast
		// needs the host to be a MainActivity.
		item.getItemId();
		((MainActivity) getActivity()).goToLanguagesRegions();
		return super.onOptionsItemSelected(item);
	}

	private void setToolBarUI() {
		// Home shows the centred logo and hides the text title; the bookings tab screen sets these
		// the other way round.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		ImageView view1 = (ImageView) toolbar.findViewById(R.id.iv_logo_top_centre);
		TextView textView = (TextView) toolbar.findViewById(R.id.title);

		view1.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
	}

	public void openSearchActivity() {
		startActivity(new Intent(getActivity(), SearchActivity.class));
		// Called right after startActivity so the slide-up animations replace the default
		// transition.
		getActivity().overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
	}

	/**
	 * Order of the requests does not matter; each callback touches only its own frame.
	 */
	private void updateUI() {
		if (App.getCurrentUser() != null) {
			//get bookings
			getDataIncomingBookings();

			//get parked locations
			getDataParkedLocations();
		} else {
			// Signed out since the last resume: the previous user's sections go.
			frameBookings.setVisibility(View.GONE);
			frameWhereParked.setVisibility(View.GONE);
		}

		//get popular locations
		getDataPopularLocations();

		// The nearby widget needs no request here and is rebuilt synchronously on every refresh.
		addNearbyView();
	}

	private void getDataIncomingBookings() {
		// "future" selects upcoming reservations, the same filter the future bookings page uses.
		ReservationsAPI.getData("future", new ReservationsAPI.VolleyCallback() {
			@Override
			public void onSuccess(List<Booking> bookings) {
				// The reply can arrive after the fragment is detached; the frame then belongs to a
				// view that is gone.
				if (getActivity() == null) {
					return;
				}
				if ((bookings != null) && (bookings.size() > 0)) {
					// Clearing before adding keeps one widget per frame: two resumes that each
					// return 3 bookings still leave a single widget, not two.
					frameBookings.setVisibility(View.VISIBLE);
					frameBookings.removeAllViews();

					HorizontalBookingsView view = new HorizontalBookingsView(getActivity());
					view.updateUI(bookings);
					frameBookings.addView(view);
				} else {
					frameBookings.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure() {
				// The application context is used so the toast can still be shown after the
				// fragment has left its activity; the frame keeps its last state.
				Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError error) {
				// With no error object a fixed message is shown instead of the server's text.
				String message = "";
				if (error != null) {
					message = Utils.toString(error.getErrorMessage());
				} else {
					message = "Error on Obsaza Server";
				}

				Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
				// The same text shown to the user goes to the crash reporting log.
				FirebaseCrashlytics.getInstance().log(message);
			}
		});
	}

	private void getDataParkedLocations() {
		// Reached only for a signed-in user; the same clear-then-add pattern as bookings applies.
		ParkedLocationsAPI.getParkedLocations(new ParkedLocationsAPI.VolleyCallback() {

			@Override
			public void onSuccess(List<ParkingSpace> parkingSpaces) {
				if (getActivity() != null) {
					if ((parkingSpaces != null) && (parkingSpaces.size() > 0)) {
						frameWhereParked.setVisibility(View.VISIBLE);
						frameWhereParked.removeAllViews();

						// The section title is passed in, so this widget class can be reused with
						// other headings.
						HorizontalParkingSpacesView view = new HorizontalParkingSpacesView(getActivity(), getActivity().getString(R.string.places_you_have_parked));
						view.updateUI(parkingSpaces);
						frameWhereParked.addView(view);
					} else {
						frameWhereParked.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure() {
				Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError error) {
				String message = "";
				if (error != null) {
					message = Utils.toString(error.getErrorMessage());
				} else {
					message = "Error on Obsaza Server";
				}
				Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().log(message);
			}
		});
	}

	private void getDataPopularLocations() {
		// Popular places are keyed by the region saved on the device and are fetched whether or
		// not anyone is signed in.
		PopularLocationsAPI.getPopularLocations(SaveLocal.getRegionObject().getId(), new PopularLocationsAPI.VolleyCallback() {
			@Override
			public void onSuccess(List<PopularLocation> popularLocationList) {
				if (getActivity() != null) {
					if ((popularLocationList != null) && (popularLocationList.size() > 0)) {
						framePopular.setVisibility(View.VISIBLE);
						framePopular.removeAllViews();

						HorizontalPopularView view = new HorizontalPopularView(getActivity());
						view.updateUI(popularLocationList);
						framePopular.addView(view);
					} else {
						framePopular.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure() {
				Toast.makeText(App.getInstance(), "Server or Network error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(APIError error) {
				String message = "";
				if (error != null) {
					message = Utils.toString(error.getErrorMessage());
				} else {
					message = "Error on Obsaza Server";
				}
				Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().log(message);
			}
		});
	}

	private void addNearbyView() {
		// Cleared first so repeated resumes leave exactly one nearby widget.
		frameNearby.removeAllViews();
		frameNearby.setVisibility(View.VISIBLE);
		HorizontalLocationNearbyView view = new HorizontalLocationNearbyView(getActivity());
		frameNearby.addView(view);
	}
}
