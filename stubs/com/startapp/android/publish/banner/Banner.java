// Stand-in for the ad SDK's banner, which is an outside ad service and is not rebuilt here:
// a plain labelled bar in place of an ad.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class Banner extends TextView {
	public Banner(Context context) {
		super(context);
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}
}
