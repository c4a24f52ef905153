// Stand-in for the AdMob SDK's banner view, which no registry serves: a plain placeholder banner
// that logs each load and fetches no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	private static final String TAG = "AdView";
	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId);
	}
}
