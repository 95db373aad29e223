/*
 * Main screen: starts the ad SDK, inflates activity_main and adds a banner centred along the
 * bottom of the container layout. Back does not close the screen; it forwards to the ad object and
 * opens AdinActivity.
 */
package com.valraria.electrictouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class MainActivity extends Activity {
	/**
	 * Built with this activity before onCreate runs, and fed the back, pause and resume callbacks
	 * below.
	 */
	private StartAppAd ads = new StartAppAd(this);

	@Override
	public void onBackPressed() {
		ads.onBackPressed();
		Intent inte = new Intent();
    	inte.setClass(this, AdinActivity.class);
    	startActivity(inte);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		
		setContentView(R.layout.activity_main);
		RelativeLayout layout = findViewById(R.id.container);
		Banner banner = new Banner(this);
		RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(banner, bannerParameters);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ads.onPause();
		// The activity finishes on every pause, so opening AdinActivity from back, or leaving the
		// app, ends this screen.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ads.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
