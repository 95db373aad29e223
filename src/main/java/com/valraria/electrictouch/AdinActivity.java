/*
 * Shows a three-button dialog over the ad_activity layout as soon as the activity is created. The
 * negative button closes the activity. The positive button opens a store details page and the
 * neutral button runs a store search. Before starting either store screen, the activity asks the
 * package manager whether any app handles the market URI, and shows a long toast instead when none
 * does.
 */
package com.valraria.electrictouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class AdinActivity extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ad_activity);
         
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources(); 
        builder.setMessage(res.getString(R.string.doy));
        // Cancelable, so back or a tap outside dismisses only the dialog and leaves the activity
        // on screen with its layout.
        builder.setCancelable(true);
        
        builder.setNegativeButton(res.getString(R.string.quit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
        });
        
        builder.setPositiveButton(res.getString(R.string.rate), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent inte = new Intent(Intent.ACTION_VIEW);
				inte.setData(Uri.parse("market://details?id=com.example.funnysnow"));
				// Resolving first avoids the ActivityNotFoundException that startActivity throws
				// when no installed app handles the market scheme.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(inte, 0);
				if (list.size() > 0) {
					startActivity(inte);
				} else {
				    Toast.makeText(
				            getApplicationContext(),
				            "Could not open Android market, please install the market app",
				            Toast.LENGTH_LONG).show();
				}
			}
        });
        
        
        builder.setNeutralButton(res.getString(R.string.ma), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent inte = new Intent(Intent.ACTION_VIEW);
				// Same resolve-then-start guard as the rate button, but for a publisher search.
				inte.setData(Uri.parse("market://search?q=pub:Example Apps"));
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(inte, 0);
				if (list.size() > 0) {
					startActivity(inte);
				} else {
				    Toast.makeText(
				            getApplicationContext(),
				            "Could not open Android market, please install the market app",
				            Toast.LENGTH_LONG).show();
				}
			}
        });
        
        builder.create().show();
	}
	
	/**
	 * Public with a single View parameter, the signature Android requires for a layout onClick
	 * handler; it only closes the activity.
	 */
	public void exitting(View v) {
		finish();
	}
}
