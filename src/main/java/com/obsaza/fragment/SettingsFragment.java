/*
 * Builds the settings screen: a header with the user's name, email and avatar, or a login prompt,
 * above cards that open the profile, web pages, sharing, contact chat, the welcome screen and the
 * language and region chooser. updateUI runs on every onResume, so the header shows the current
 * App.getCurrentUser after the user returns from sign-up or the profile. One listener serves the
 * about, FAQ, privacy and terms cards and picks the page from the clicked view's id. Two of the
 * listeners cast the host activity to MainActivity, so this fragment needs that host.
 */
package com.obsaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CustomChromeTabsAndroid;
import com.obsaza.activity.MainActivity;
import com.obsaza.activity.WelcomeActivity;
import com.obsaza.model.User;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.obsaza.widget.CircleTransform;
import com.squareup.picasso.Picasso;

public class SettingsFragment extends Fragment {

  /**
   * Shown only while a user is signed in; set to INVISIBLE rather than GONE otherwise, so it keeps
   * its space in the layout.
   */
  private TextView tvProfile;
  private CardView profile;
  private TextView userName;
  private TextView userEmail;
  private ImageView userPhoto;
  private CardView about;
  private CardView faq;
  private CardView privacy;
  private CardView terms;
  private CardView share;
  private CardView contact;
  private CardView welcome;
  private CardView languageRegions;
  private TextView mTvAppVersion;

  /**
   * With no user it asks MainActivity to open sign-up. Otherwise it swaps the body container to a
   * new ProfileFragment without adding the transaction to the back stack.
   */
  private View.OnClickListener onClickProfile = new View.OnClickListener() {
    @Override
    public void onClick(View v) {


      if (App.getCurrentUser() == null) {
        ((MainActivity) getActivity()).openSignupActivity();
      } else {
        new ProfileFragment();
        ProfileFragment fragment = ProfileFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, fragment, "");
        ft.commit();
      }
    }
  };

  private View.OnClickListener onClickOpenWebView = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The default address is used only if the clicked view's id matches none of the four cases
      // below.
      String urlWeb = "http://www.spotly.example/";
      // Region slug and language are read on every click, so a new language or region choice
      // applies to the next page opened without rebuilding this fragment.
      String region = SaveLocal.getRegionObject().getSlug();
      String language = SaveLocal.getLanguage();

      switch (v.getId()){
        case R.id.about:
          urlWeb = "https://spotly.example/"+region+"/about?mobile_app_view=true&locale="+language;
          break;
        case R.id.faq:
          // Unlike the other three pages, the FAQ address carries no mobile_app_view flag, only
          // the locale.
          urlWeb = "https://spotly.example/"+region+"/help?locale="+language;
          break;
        case R.id.privacy_policy:
          urlWeb ="https://spotly.example/"+region+"/privacy-policy?mobile_app_view=true&locale="+language;
          break;
        case R.id.terms_and_conditions:
          urlWeb = "https://spotly.example/"+region+"/terms-and-conditions?mobile_app_view=true&locale="+language;
          break;
      }

      // Whatever address was chosen is passed to CustomChromeTabsAndroid in the url extra.
      Intent intent = new Intent(getActivity(),CustomChromeTabsAndroid.class);
      intent.putExtra("url",urlWeb);
      getActivity().startActivity(intent);
      getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
  };

  private View.OnClickListener onClickShare = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Utils.shareApp(getActivity());
    }
  };

  private View.OnClickListener onClickLanguageRegion = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((MainActivity) getActivity()).goToLanguagesRegions();
    }
  };

  private View.OnClickListener onClickWelcome = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(getActivity(), WelcomeActivity.class);
      startActivity(intent);
      getActivity().overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
  };

  private View.OnClickListener onClickContact = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      IntentUtils.openCrispActivity(getActivity());
    }
  };

  public static final SettingsFragment newInstance() {
    SettingsFragment fragment = new SettingsFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the fragment manager attaches the returned view itself.
    View view = inflater.inflate(R.layout.fragment_settings, null);

    tvProfile = (TextView) view.findViewById(R.id.tv_Profile);
    profile = (CardView) view.findViewById(R.id.profile);
    userName = (TextView) view.findViewById(R.id.user_full_name);
    userEmail = (TextView) view.findViewById(R.id.user_email);
    userPhoto = (ImageView) view.findViewById(R.id.user_photo);
    about = (CardView) view.findViewById(R.id.about);
    faq = (CardView) view.findViewById(R.id.faq);
    privacy = (CardView) view.findViewById(R.id.privacy_policy);
    terms = (CardView) view.findViewById(R.id.terms_and_conditions);
    share = (CardView) view.findViewById(R.id.share);
    contact = (CardView) view.findViewById(R.id.contact);
    welcome = (CardView) view.findViewById(R.id.welcome);
    languageRegions = (CardView) view.findViewById(R.id.language_region);

    mTvAppVersion = (TextView) view.findViewById(R.id.tv_Version);
    // The label is the localized version text, a space, then App.getAppVersion.
    mTvAppVersion.setText(getString(R.string.app_lbl_version) + " " + App.getAppVersion());

    //set onClickMethods
    profile.setOnClickListener(onClickProfile);
    about.setOnClickListener(onClickOpenWebView);
    faq.setOnClickListener(onClickOpenWebView);
    privacy.setOnClickListener(onClickOpenWebView);
    terms.setOnClickListener(onClickOpenWebView);
    share.setOnClickListener(onClickShare);
    contact.setOnClickListener(onClickContact);
    welcome.setOnClickListener(onClickWelcome);
    languageRegions.setOnClickListener(onClickLanguageRegion);

    setToolBarUI();

    //initialize analytics event
    AnalyticsUtils.trackScreenView(getActivity(), "Settings");

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes on onResume, not only when the view is created, so returning from the profile or
    // sign-up updates the header.
    updateUI();
  }

  private void setToolBarUI() {
    Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    ImageView iconToolbar = (ImageView) mToolbar.findViewById(R.id.iv_logo_top_centre);
    TextView titleToolbar = (TextView) mToolbar.findViewById(R.id.title);
    mToolbar.setVisibility(View.VISIBLE);
    iconToolbar.setVisibility(View.GONE);
    titleToolbar.setVisibility(View.VISIBLE);
    titleToolbar.setText(getString(R.string.left_drawer_settings));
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
    // The shared main menu is reused and its language item is hidden here, the same way
    // ProfileFragment does.
    menu.findItem(R.id.action_language).setVisible(false);
  }

  private void updateUI() {

    //show or hide login area
    User user = App.getCurrentUser();

    // When nobody is signed in, only the profile label and the name text change; the email and
    // photo views keep what they last showed.
    if (user != null) {
      tvProfile.setVisibility(View.VISIBLE);

      // A non-empty avatar URL is loaded with Picasso, cropped round by CircleTransform, with no
      // placeholder. Otherwise the bundled default picture is shown.
      if (!Utils.toString(user.getUser().getAvatarUrl()).isEmpty()) {
        String url = user.getUser().getAvatarUrl();
        Picasso.with(getActivity()).load(url).transform(new CircleTransform()).placeholder(null).into(userPhoto);

      } else {
        userPhoto.setImageResource(R.drawable.default_profile_user);
      }

      // First name and surname are joined with one space, so a missing surname leaves a trailing
      // space.
      String userFullName = Utils.toString(user.getUser().getForename()) + " " +
              Utils.toString(user.getUser().getSurname());
      userName.setText(userFullName);

      //set user email
      String email = Utils.toString(user.getUser().getEmail());
      userEmail.setText(email);

    } else {
      tvProfile.setVisibility(View.INVISIBLE);
      userName.setText(R.string.login);
    }

  }
}
