// Stand-in for the old AdMob SDK, which no registry serves: a banner-sized placeholder that
// shows, and loadAd hands its listener one ad at once. Nothing goes over a network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * density));
		setMinHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// The request is ignored here, whereas the SDK uses it to fetch an ad.
		listener.onReceiveAd(this);
	}
}
