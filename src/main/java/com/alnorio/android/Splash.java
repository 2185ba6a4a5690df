/*
 * A launch screen that shows a dots animation, loads the stored email and wallet point value into
 * static fields, then forwards to the home or login screen and finishes itself.
 */
package com.alnorio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;

import pl.tajchert.sample.DotsTextView;

public class Splash extends Activity {

	private static int SPLASH_TIME_OUT = 5000;
	static Boolean flag=false;
	SharedPreferences pref;
	UserSharedPreferences user;
	ProgressDialog dialog;
    DotsTextView dotsTextView;



	/**
	 * Runs after onCreate and sets HomeActivity.email and Constants.Point before either next
	 * screen starts; calling finish removes the splash from the back stack.
	 */
	@Override
	protected void onStart() {
		super.onStart();

			pref = getSharedPreferences("myref", Context.MODE_PRIVATE);
			user = new UserSharedPreferences(this);

			HomeActivity.email = user.getuseremail();
			// A missing "point" key yields an empty string rather than null.
			Constants.Point = pref.getString("point", "");
			Utility.Logg("wallet_money", Constants.Point);
			// Routing depends only on the "boolean" flag in "myref". True opens HomeActivity and
			// false or missing opens LoginScreen.
			if (pref.getBoolean("boolean", false)) {
				Intent mainIntent = new Intent(Splash.this, HomeActivity.class);
				startActivity(mainIntent);
				finish();


			} else {
					Intent mainIntent = new Intent(Splash.this, LoginScreen.class);
					startActivity(mainIntent);
					finish();

			}

	}


	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so getIntent returns the newest launch.
		setIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only builds the layout and starts the animation here; routing happens in onStart.
		setContentView(R.layout.spleshscreen);
		dotsTextView = findViewById(R.id.dots);
		dotsTextView.start();
		pref = getSharedPreferences("myref", Context.MODE_PRIVATE);
	}

}
