// Stand-in for the AdWhirl SDK's ad layout: no ad network is asked. Once attached it shows one
// placeholder ad the way a served ad arrives, a RelativeLayout whose first child is an ImageView.
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	private final String keyAdWhirl;

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		this.keyAdWhirl = keyAdWhirl;
		// runs after the view is attached, so a hierarchy listener set after creation sees the add
		post(new Runnable() {
			public void run() {
				RelativeLayout oAd = new RelativeLayout(getContext());
				ImageView oImage = new ImageView(getContext());
				oImage.setImageDrawable(new ColorDrawable(Color.rgb(255, 152, 0)));
				oAd.addView(oImage);
				addView(oAd);
			}
		});
	}

	public String getKey() {
		return keyAdWhirl;
	}
}
