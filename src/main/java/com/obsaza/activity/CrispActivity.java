/*
 * Shows the Crisp screen and, when a user with an inner profile object is logged in, copies that
 * user's email, "forename surname" nickname, phone number and avatar URL into Crisp's user
 * profile. With no user or no inner profile, nothing is set.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.User;

import im.crisp.sdk.Crisp;

public class CrispActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crisp);

        User currentUser = App.getCurrentUser();
        if(currentUser != null){
            User.User_ userObject = currentUser.getUser();
            if(userObject != null) {
                Crisp.User.setEmail(userObject.getEmail());
                Crisp.User.setNickname(userObject.getForename() + " " + userObject.getSurname());
                Crisp.User.setPhone(userObject.getPhoneNumber());
                Crisp.User.setAvatar(userObject.getAvatarUrl());
            }
        }
    }
}
