// Stand-in for the AdMob SDK's banner view: no ad network is asked; loadAd shows one placeholder ad
// of the banner's size.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	private final AdSize adSize;
	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		final float scale = getResources().getDisplayMetrics().density;
		ImageView oImage = new ImageView(getContext());
		oImage.setImageDrawable(new ColorDrawable(Color.rgb(63, 81, 181)));
		addView(oImage, new RelativeLayout.LayoutParams((int) (adSize.getWidth() * scale), (int) (adSize.getHeight() * scale)));
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
