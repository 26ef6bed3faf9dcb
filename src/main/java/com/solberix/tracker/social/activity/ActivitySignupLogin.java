package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

/**
 * Asks a visitor of the community to sign up (new users) or to log in (existing users, a backup
 * account included), and closes once either is done.
 */
public class ActivitySignupLogin extends SuperActivity {
	private static final int LOGIN_REQUEST = 8000;
	private static final int SIGNUP_REQUEST = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_signup_login_titlebar);
		setBackgroundById(R.id.button_signup_login_cancel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActivitySocialLogin answers 8000 after a login, ActivitySignup 10000 after a sign-up.
		if (resultCode == LOGIN_REQUEST || resultCode == SIGNUP_REQUEST) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.dismiss_out);
	}

	public void cancelClick(View v) {
		onBackPressed();
	}

	public void signup(View v) {
		Intent intent = new Intent(this, ActivitySignup.class);
		startActivityForResult(intent, SIGNUP_REQUEST);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public void login(View v) {
		Intent intent = new Intent(this, ActivitySocialLogin.class);
		intent.putExtra("from_signup_login", true);
		startActivityForResult(intent, LOGIN_REQUEST);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
}
