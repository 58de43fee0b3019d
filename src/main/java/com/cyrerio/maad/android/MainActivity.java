/*
 * Builds an empty RelativeLayout as the whole screen and passes the activity, as both activity and
 * context, to the AdWhirlWrapper singleton along with a Handler made on the UI thread. The handler
 * switches on msg.what and sends each message to the wrapper method for it: adding an AdWhirl or
 * AdMob banner to the layout, showing or hiding ads, analytics calls, sharing, or opening a
 * market. initWrapper is called last, so the layout and handler already exist before the wrapper
 * holds them.
 */
package com.cyrerio.maad.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// the ads go in this layout
		final RelativeLayout oLayout = new RelativeLayout(this);
		setContentView(oLayout);
		
		// runs each message that the static callbacks post
		Handler oHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AdWhirlWrapper oWrapper = AdWhirlWrapper.getInstance();
				switch (msg.what) {
				case AdWhirlWrapper.MSG_ADWHIRL:
					// arg1 carries a View visibility constant: only VISIBLE shows the ads, and any
					// other value, such as INVISIBLE or GONE, hides them.
					if (msg.arg1 == View.VISIBLE) oWrapper.adWhirlShowAds();
					else oWrapper.adWhirlHideAds();
					break;
				// The layout is passed in so the wrapper can add the banner to it; a msg.what that
				// matches no case is ignored, since the switch has no default.
				case AdWhirlWrapper.MSG_ADWHIRL_LAYOUT: oWrapper.adWhirlSetKey(oLayout, msg); break;
				case AdWhirlWrapper.MSG_ADMOB_LAYOUT: oWrapper.adMobSetKey(oLayout, msg); break;
				case AdWhirlWrapper.MSG_FLURRY_LOGEVENT: oWrapper.flurryLogEvent(msg); break;
				case AdWhirlWrapper.MSG_FLURRY_ERROR: oWrapper.flurryError(msg); break;
				case AdWhirlWrapper.MSG_FLURRY_PAGEVIEW: oWrapper.flurryPageView(); break;
				case AdWhirlWrapper.MSG_FLURRY_STARTSESSION: oWrapper.flurryStartSession(msg); break;
				case AdWhirlWrapper.MSG_FLURRY_ENDSESSION: oWrapper.flurryEndSession(); break;
				case AdWhirlWrapper.MSG_SHAREAPP: oWrapper.shareApp(msg); break;
				case AdWhirlWrapper.MSG_SHAREFACEBOOK: oWrapper.shareFacebook(msg); break;
				case AdWhirlWrapper.MSG_SHARETWITTER: oWrapper.shareTwitter(msg); break;
				case AdWhirlWrapper.MSG_SHAREFILE: oWrapper.shareFile(msg); break;
				case AdWhirlWrapper.MSG_LAUNCH_ANDROID_MARKET: oWrapper.launchAndroidMarket(msg); break;
				case AdWhirlWrapper.MSG_LAUNCH_SLIDEME_MARKET: oWrapper.launchSlideMeMarket(msg); break;
				}
			}
		};
		AdWhirlWrapper.getInstance().initWrapper(this, this, oHandler);
	}
}
