// Stand-in for the ad SDK, which is an outside ad service and is not rebuilt here:
// only the member the app calls, doing nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
