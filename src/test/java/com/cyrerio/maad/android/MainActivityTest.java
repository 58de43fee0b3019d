/*
 * Runs MainActivity under Robolectric and drives AdWhirlWrapper through its static callbacks, then
 * checks the views, started intents and log lines that result. The callbacks' work runs through
 * the activity's main-thread handler, so each test drains the main looper with idle() before
 * asserting. The private helpers read wrapper fields by reflection, gather the analytics agent's
 * log lines, register fake installed packages and unwrap the chooser intent that sharing starts.
 */
package com.cyrerio.maad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private RelativeLayout layout;

	@Before
	public void start() throws Exception {
		// the wrapper is a singleton: start each test with a new one
		Field oInstance = AdWhirlWrapper.class.getDeclaredField("instance");
		oInstance.setAccessible(true);
		// The target is null because the field is static; this must happen before buildActivity so
		// initWrapper registers this test's activity with a new wrapper and not an old one.
		oInstance.set(null, null);
		// setup() takes the activity through its creation lifecycle, so onCreate has already
		// handed the wrapper its handler.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// android.R.id.content holds the view passed to setContentView, so child 0 is the layout
		// MainActivity made for the ads.
		layout = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle() {
		// Runs every task queued on the main looper, including tasks that are queued while it
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object wrapperField(String name) throws Exception {
		Field oField = AdWhirlWrapper.class.getDeclaredField(name);
		oField.setAccessible(true);
		return oField.get(AdWhirlWrapper.getInstance());
	}

	private List<String> flurryLog() {
		List<String> oLines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) oLines.add(item.msg);
		return oLines;
	}

	private void install(String packageName) {
		PackageInfo oInfo = new PackageInfo();
		oInfo.packageName = packageName;
		// Registers the package with the shadow package manager, so an installed-store check made
		// through the activity finds it.
		shadowOf(activity.getPackageManager()).installPackage(oInfo);
	}

	private Intent startedChooser() {
		Intent oChooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, oChooser.getAction());
		assertEquals("Share using", oChooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual SEND intent in EXTRA_INTENT; that inner intent carries the
		// shared content.
		Intent oSend = oChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, oSend.getAction());
		return oSend;
	}

	@Test
	public void startHandsTheWrapperActivityContextAndHandler() throws Exception {
		assertTrue(layout instanceof RelativeLayout);
		assertSame(activity, wrapperField("activity"));
		assertSame(activity, wrapperField("context"));
		// The handler must use the main looper; otherwise idle() would never run its messages and
		// every other test would see nothing.
		assertSame(Looper.getMainLooper(), ((Handler) wrapperField("oUIHandler")).getLooper());
	}

	@Test
	public void adWhirlKeyShowsAResizedBannerAtTheTop() {
		AdWhirlWrapper.adWhirlSetKey_Callback("whirl-key");
		// idle() runs the handler's message and then the Runnable that AdWhirlLayout posts once
		// attached, which adds its ad, so the nested children read below exist.
		idle();

		AdWhirlLayout oAdView = (AdWhirlLayout) layout.getChildAt(0);
		assertEquals("whirl-key", oAdView.getKey());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) oAdView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// 300000 ms is the five-minute config expiry the wrapper is expected to set.
		assertEquals(300000L, AdWhirlManager.getConfigExpireTimeout());
		float scale = activity.getResources().getDisplayMetrics().density;
		ImageView oImage = (ImageView) ((RelativeLayout) oAdView.getChildAt(0)).getChildAt(0);
		// Height rounds dp to px, but width truncates: at density 1.5, 48 gives (int) 72.5 = 72
		// and 295 gives (int) 442.5 = 442.
		assertEquals((int) (48 * scale + 0.5f), oImage.getMinimumHeight());
		assertEquals((int) (295 * scale), oImage.getMinimumWidth());
		assertEquals(ImageView.ScaleType.FIT_XY, oImage.getScaleType());
	}

	@Test
	public void setVisibleHidesAndShowsTheAdWhirlBanner() {
		AdWhirlWrapper.adWhirlSetKey_Callback("whirl-key");
		// Both setVisible messages queue behind the key message, so the banner exists before the
		// hide runs.
		AdWhirlWrapper.setVisible(false);
		idle();
		assertEquals(View.INVISIBLE, layout.getChildAt(0).getVisibility());
		AdWhirlWrapper.setVisible(true);
		idle();
		assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
	}

	@Test
	public void setVisibleBeforeAnyKeyDoesNothing() {
		AdWhirlWrapper.setVisible(false);
		AdWhirlWrapper.setVisible(true);
		idle();
		// With no key there is no banner, so hiding and showing must add nothing and must not
		// fail.
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void adMobKeyLoadsABannerAtTheTop() {
		AdWhirlWrapper.adMobSetKey_Callback("admob-key");
		idle();

		AdView oAdView = (AdView) layout.getChildAt(0);
		assertEquals("admob-key", oAdView.getAdUnitId());
		assertSame(AdSize.BANNER, oAdView.getAdSize());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) oAdView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// One child shows that loadAd ran and added its single ad image.
		assertEquals(1, oAdView.getChildCount());
	}

	private Uri viewedUrl() {
		idle();
		Intent oIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, oIntent.getAction());
		return oIntent.getData();
	}

	@Test
	public void androidMarketOpensTheMarketUrlWhenTheStoreIsInstalled() {
		install("com.android.vending");
		AdWhirlWrapper.launchAndroidMarket_Callback("market://details?id=app", "http://market.example/app");
		// The app URL is expected only when that store's package is installed; otherwise the web
		// URL is expected.
		assertEquals(Uri.parse("market://details?id=app"), viewedUrl());
	}

	@Test
	public void slideMeMarketOpensTheMarketUrlWhenTheStoreIsInstalled() {
		install("com.slideme.sam.manager");
		AdWhirlWrapper.launchSlideMeMarket_Callback("sam://details?id=app", "http://slideme.example/app");
		assertEquals(Uri.parse("sam://details?id=app"), viewedUrl());
	}

	@Test
	public void marketsOpenTheWebUrlWhenTheirStoreIsMissing() {
		// each market is keyed on its own store: the other one's being installed does not count
		install("com.slideme.sam.manager");
		AdWhirlWrapper.launchAndroidMarket_Callback("market://details?id=app", "http://market.example/app");
		assertEquals(Uri.parse("http://market.example/app"), viewedUrl());

		// SlideMe is removed so that only the Android store is installed for the SlideMe check.
		shadowOf(activity.getPackageManager()).deletePackage("com.slideme.sam.manager");
		install("com.android.vending");
		AdWhirlWrapper.launchSlideMeMarket_Callback("sam://details?id=app", "http://slideme.example/app");
		assertEquals(Uri.parse("http://slideme.example/app"), viewedUrl());
	}

	@Test
	public void analyticsSessionStartsWithTheKeyThenEnds() {
		AdWhirlWrapper.flurryStartSession_Callback("flurry-key");
		// Both calls are queued before idle(), so the log must keep them in call order.
		AdWhirlWrapper.flurryEndSession_Callback("flurry-key");
		idle();
		List<String> oLines = flurryLog();
		assertTrue(oLines.toString(), oLines.indexOf("session start flurry-key") >= 0);
		// indexOf gives -1 for a missing line, so this also fails if the end line is absent.
		assertTrue(oLines.toString(), oLines.indexOf("session end flurry-key") > oLines.indexOf("session start flurry-key"));
	}

	@Test
	public void analyticsEventIsLoggedWithItsParameter() {
		AdWhirlWrapper.flurryStartSession_Callback("flurry-key");
		AdWhirlWrapper.flurryLogEvent_Callback("level", "name", "one");
		idle();
		// The wrapper is expected to pass the key and value as a one-entry map, which prints as
		// {name=one}.
		assertTrue(flurryLog().contains("event level {name=one}"));
	}

	@Test
	public void analyticsErrorIsLoggedWithItsThreeValues() {
		AdWhirlWrapper.flurryStartSession_Callback("flurry-key");
		AdWhirlWrapper.flurryError_Callback("E1", "went wrong", "Game");
		idle();
		assertTrue(flurryLog().contains("error E1 went wrong Game"));
	}

	@Test
	public void analyticsPageViewIsLogged() {
		AdWhirlWrapper.flurryStartSession_Callback("flurry-key");
		AdWhirlWrapper.flurryPageView_Callback("flurry-key");
		idle();
		assertTrue(flurryLog().contains("page view"));
	}

	@Test
	public void analyticsCallsBeforeTheSessionStartsAreDropped() {
		AdWhirlWrapper.flurryLogEvent_Callback("level", "name", "one");
		AdWhirlWrapper.flurryError_Callback("E1", "went wrong", "Game");
		AdWhirlWrapper.flurryPageView_Callback("flurry-key");
		AdWhirlWrapper.flurryEndSession_Callback("flurry-key");
		idle();
		// An empty list means nothing was logged under the tag at all, not even the session end.
		assertEquals(new ArrayList<String>(), flurryLog());
	}

	private void assertSharedText(String network) {
		idle();
		Intent oSend = startedChooser();
		assertEquals("text/plain", oSend.getType());
		assertEquals(network + " subject", oSend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(network + " text", oSend.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAppFacebookAndTwitterOfferAChooserOfText() {
		AdWhirlWrapper.shareApp_Callback("app subject", "app text");
		// Each check takes the next started activity right after its own callback, so the three
		// choosers are matched in order.
		assertSharedText("app");
		AdWhirlWrapper.shareFacebook_Callback("facebook subject", "facebook text");
		assertSharedText("facebook");
		AdWhirlWrapper.shareTwitter_Callback("twitter subject", "twitter text");
		assertSharedText("twitter");
	}

	@Test
	public void shareFileOffersAChooserOfTheImage() {
		AdWhirlWrapper.shareFile_Callback("file subject", "file body", "/sdcard/shot.jpg");
		idle();
		Intent oSend = startedChooser();
		assertEquals("image/jpeg", oSend.getType());
		// The file path is expected as a file Uri in EXTRA_STREAM, with the image/jpeg type set on
		// the send intent.
		assertEquals(Uri.fromFile(new File("/sdcard/shot.jpg")), oSend.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("file subject", oSend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file body", oSend.getStringExtra(Intent.EXTRA_TEXT));
	}
}
