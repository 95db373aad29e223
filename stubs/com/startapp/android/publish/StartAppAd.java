// Stand-in for the ad SDK, which is an outside ad service and is not rebuilt here:
// only the members the app calls; it shows no ads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onBackPressed() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
