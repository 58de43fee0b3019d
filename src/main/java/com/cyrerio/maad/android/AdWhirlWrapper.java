/*
 * Routes ad, analytics, store-launch and sharing requests through a Handler. The static *_Callback
 * entry points pack their arguments into a Bundle, tag a Message with one of the MSG_ codes and
 * send it to the Handler stored by initWrapper. The instance methods read the same Bundle keys
 * back from msg.obj to add ad views, drive FlurryAgent or start intents. One lazily created
 * instance holds the activity, context, handler and the layout that ads are attached to.
 * initWrapper must run first, and the Flurry flag makes the Flurry reporting calls do nothing
 * until a session has been started.
 */
package com.cyrerio.maad.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdWhirlWrapper {

	public static final String LOG_TAG = "APIWRAPPER-JAVA";
	
	// messages
	public static final int MSG_ADWHIRL = 400;
	/**
	 * Each code goes into Message.what. MSG_ADWHIRL carries the wanted visibility in arg1 with a
	 * null obj; every other code used by the entry points here comes with either a Bundle or a
	 * null obj.
	 */
	public static final int MSG_ADWHIRL_LAYOUT = 401;
	public static final int MSG_FLURRY_LOGEVENT = 402;
	public static final int MSG_FLURRY_ERROR = 403;
	public static final int MSG_FLURRY_PAGEVIEW = 404;
	public static final int MSG_FLURRY_ENDSESSION = 405;
	public static final int MSG_FLURRY_STARTSESSION = 406;
	public static final int MSG_SHAREAPP = 407;
	public static final int MSG_LAUNCH_ANDROID_MARKET = 408;
	public static final int MSG_LAUNCH_SLIDEME_MARKET = 409;
	public static final int MSG_SHAREFACEBOOK = 422;
	public static final int MSG_SHARETWITTER = 423;
	public static final int MSG_SHAREFILE = 421;
	public static final int MSG_ADMOB_LAYOUT = 420;
	
	// singleton
    private static AdWhirlWrapper instance = null;	
    private static String PUID="";
	
    // Various external objects we need to have access to
	private Activity activity = null;
	private Context context = null;
	/**
	 * Target of every static entry point. It stays null until initWrapper runs, so any _Callback
	 * call before that throws a NullPointerException.
	 */
	private Handler oUIHandler = null;
	/**
	 * Replaced by each call to adWhirlSetKey or adMobSetKey, so it holds the layout passed most
	 * recently.
	 */
	private RelativeLayout oViewGroup = null;

	// Ad whirl layout object
	public AdWhirlLayout adView = null;
	// admob object
	public AdView adMobView = null;
	
	// state checking
	private boolean flurryKeySet = false;
	/**
	 * Set only after the matching ad view has been created and attached. adWhirlHideAds and
	 * adWhirlShowAds check adWhirlKeySet so they never touch a null adView.
	 */
	private boolean adWhirlKeySet = false;
	private boolean adMobKeySet = false;	
	
	// private for singleton use
	private AdWhirlWrapper() { 
	}

	// return single instance
	public static AdWhirlWrapper getInstance() {
		// Created on first call; later calls return the same object, so the fields stored by
		// initWrapper are visible to the static entry points.
		if (instance == null) {
			instance = new AdWhirlWrapper();
		}
		return instance;
	}
	
	// store the activity, context and UI handler
	public void initWrapper(Activity oActivity, Context oContext, Handler oHandler) {
		log("initWrapper");
		// Both context and activity are kept because ad views are built from the activity, while
		// package lookups and intents go through the context.
		activity = oActivity;
		context = oContext;
		oUIHandler = oHandler;
	}	
	
	// set up adwhirl
	public void adWhirlSetKey(RelativeLayout oViewGroup, Message msg) {
		this.oViewGroup = oViewGroup;
		// msg.obj must be a Bundle holding "key", as built by adWhirlSetKey_Callback; any other
		// object makes the cast throw ClassCastException.
		String key = ((Bundle)msg.obj).getString("key");
		
		// 1000 * 60 * 5 = 300000 ms, so a fetched configuration is treated as expired after five
		// minutes.
		AdWhirlManager.setConfigExpireTimeout(1000L * 60 * 5);
		// Built from the stored activity, so initWrapper must have run or the layout gets a null
		// activity.
		getInstance().adView = new AdWhirlLayout(getInstance().activity,key);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Full width, natural height, pinned to the top edge of the given RelativeLayout.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		getInstance().oViewGroup.addView(getInstance().adView,params);
		adWhirlKeySet = true;
		
		// we need to do some manual resizing here...
		
		// create sizes
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 48 density-independent pixels to pixels, rounding to nearest; at density 1.5,
		// 48 * 1.5 + 0.5 = 72.5, giving 72.
		final int MaxHeight = (int) (48 * scale + 0.5f);
		// Unlike the height, this truncates: at density 1.5, 295 * 1.5 = 442.5 becomes 442.
		final int MaxWidth = (int) (295 * scale);
		
		// register for child notifications
		getInstance().adView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}							
			@Override
			public void onChildViewAdded(View parent, View child) {
				// check we have a RelativeLayout
				if (child instanceof RelativeLayout) {
					RelativeLayout oRelativeLayout = (RelativeLayout)child;
					// Only the first child of an added RelativeLayout is checked; other children
					// and other view types are left unchanged.
					if (oRelativeLayout.getChildAt(0) instanceof ImageView) {
						// the layout control adwhirl makes changes to
						ImageView im = (ImageView)oRelativeLayout.getChildAt(0);
						im.setMinimumHeight(MaxHeight);
						im.setMinimumWidth(MaxWidth);						
						// FIT_XY stretches the image to the minimum size set above without keeping
						// its aspect ratio.
						im.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			}
		});
	}	
	
	// set up admob
	public void adMobSetKey(RelativeLayout oViewGroup, Message msg) {
		this.oViewGroup = oViewGroup;
		String key = ((Bundle)msg.obj).getString("key");
		
		// A fixed banner size; the new view replaces any previous adMobView reference but not any
		// view already added to a layout.
		adMobView = new AdView(activity, AdSize.BANNER, key);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.oViewGroup.addView(adMobView,params);
		AdRequest request = new AdRequest();
		// The request is sent right after the view is attached; no targeting is set on it.
		adMobView.loadAd(request);
		adMobKeySet = true;
	}	

	// utility for checking market existence
	public boolean isApplicationIstalledByPackageName(String strPackageName) {
		
	      boolean ret = false;
	      // Scans every installed package, so the cost grows with the number of installed apps;
	      // the first exact name match ends the loop.
	      PackageManager pm = context.getPackageManager();
	      List<PackageInfo> packages = pm.getInstalledPackages(0);
	      
	      // A null package list or a null name both yield false, which sends the launch methods to
	      // the web URL.
	      if(null != packages) {
	            if(null != strPackageName) {
	                  for(PackageInfo packInfo : packages) {
	                  	if( strPackageName.equals( packInfo.packageName ) ) {
	                          ret = true;
	                          break;
	                      }
	                  }
	            }
	      }
	      
	      return ret;
	}
	
	// launch android market
	public void launchAndroidMarket(Message msg) {
		
		Bundle oBundle = (Bundle)msg.obj;
		String marketURL = oBundle.getString("marketURL");
		String webURL = oBundle.getString("webURL");
		
		// If the store app is installed, its marketURL is opened; otherwise webURL goes to
		// whatever handles the view intent. Any exception from parsing or starting is caught and
		// dropped, so the caller gets no signal either way.
		try {
			if (isApplicationIstalledByPackageName("com.android.vending")) {
				log("Launching Android market");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(marketURL));
				context.startActivity(i);
			} else {
				log("Launching Android market web interface");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webURL));
				context.startActivity(i);				
			}
		} catch (Exception ex) {
		}
	}
	
	// launch slide me market
	public void launchSlideMeMarket(Message msg) {
		
		Bundle oBundle = (Bundle)msg.obj;
		String marketURL = oBundle.getString("marketURL");
		String webURL = oBundle.getString("webURL");
		
		try {
			// Same branching as launchAndroidMarket, keyed on a different package name.
			if (isApplicationIstalledByPackageName("com.slideme.sam.manager")) {
				log("Launching SAM market");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(marketURL));
				context.startActivity(i);
			} else {
				log("Launching SAM web page");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webURL));
				context.startActivity(i);				
			}
		} catch (Exception ex) {
		}
	}	
	
	// turn off ad whirl ads
	public void adWhirlHideAds() {
		// Does nothing before adWhirlSetKey has run; INVISIBLE keeps the ad's layout space, unlike
		// GONE.
		if (adWhirlKeySet) getInstance().adView.setVisibility(View.INVISIBLE);		
	}
	
	// turn on ad whirl ads
	public void adWhirlShowAds() {
		if (adWhirlKeySet) getInstance().adView.setVisibility(View.VISIBLE);
	}
	
	// report an error to flurry
	public void flurryError(Message msg) {
		// Skipped until flurryStartSession has set flurryKeySet.
		if (flurryKeySet) {
			Bundle oBundle = (Bundle)msg.obj;
			String errorId = oBundle.getString("errorId");
			String message = oBundle.getString("message");
			String errorClass = oBundle.getString("errorClass");
			FlurryAgent.onError(errorId, message, errorClass);
		}
	}
	
	// log event
	public void flurryLogEvent(Message msg) {
		if (flurryKeySet) {
			Bundle oBundle = (Bundle)msg.obj;
			String eventID = oBundle.getString("eventID");
			String param = oBundle.getString("param");
			String val = oBundle.getString("val");
			Map<String,String> oMap = new HashMap<String,String>();
			// Each event carries exactly one parameter pair; a null param or val is still stored,
			// since HashMap allows null keys and values.
			oMap.put(param, val);
			FlurryAgent.logEvent(eventID, oMap);
		}
	}	
	
	// log page view
	public void flurryPageView() {
		if (flurryKeySet) {
			FlurryAgent.onPageView();
		}
	}
	
	// start new flurry session
	public void flurryStartSession(Message msg){
		String key = ((Bundle)msg.obj).getString("key");
		
		// The session is started before the flag is set, so the reporting methods only call
		// FlurryAgent after onStartSession has been called.
		FlurryAgent.onStartSession(context, key);
		flurryKeySet = true;
	}
	
	// end flurry session
	public void flurryEndSession() {
		// The flag is left true after ending, so reporting calls made afterwards still reach
		// FlurryAgent.
		if (flurryKeySet) FlurryAgent.onEndSession(context);
	}
	
	// share our app with people
	public void shareApp(Message msg) {
		
		Bundle oBundle = (Bundle)msg.obj;
		String subject = oBundle.getString("subject");
		String text = oBundle.getString("text");
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Wraps the send intent in a chooser titled "Share using", so the user picks the target
		// app each time.
		context.startActivity(Intent.createChooser(sharingIntent, "Share using"));		
	}
	
	// share our app with people via facebook
	public void shareFacebook(Message msg) {
		
		Bundle oBundle = (Bundle)msg.obj;
		String subject = oBundle.getString("subject");
		String text = oBundle.getString("text");
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Builds the same plain-text chooser as shareApp; no target app is selected here.
		context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}
	
	// share our app with people via twitter
	public void shareTwitter(Message msg) {
		
		Bundle oBundle = (Bundle)msg.obj;
		String subject = oBundle.getString("subject");
		String text = oBundle.getString("text");
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Same plain-text chooser as shareApp.
		context.startActivity(Intent.createChooser(sharingIntent, "Share using"));		
	}	
	
	// share a file
	public void shareFile(Message msg) {
		
		log("share: file");
		
		Bundle oBundle = (Bundle)msg.obj;
		String subject = oBundle.getString("subject");
		String body = oBundle.getString("body");
		String filename = oBundle.getString("filename");

		log("share: body: " + body);
		log("share: subject: " + subject);
		log("share: filename: " + filename);
		
		log("share: getting url");
		
		log("share: creating intent");
		
		log("share: All done");
		
		// create intent and start it
		final Intent picMessageIntent = new Intent( android.content.Intent.ACTION_SEND);
		// The MIME type is always image/jpeg, whatever the file actually contains.
		picMessageIntent.setType( "image/jpeg" );
		picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile( new File(filename) ) );
		picMessageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		picMessageIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(picMessageIntent, "Share using"));
	}
	
	/* --------------------------------------------------------------------------------------------
	 * Static entry points that post messages to the UI handler
	 * -------------------------------------------------------------------------------------------- */
	
	// post a message to share a file
	public static void shareFile_Callback(String subject, String body, String filename) {
		
		// Bundle keys written here must match those read by shareFile: "subject", "body" and
		// "filename".
		Message msg = new Message();
		msg.what = MSG_SHAREFILE;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("subject", subject);
		oBundle.putString("body", body);
		oBundle.putString("filename", filename);
		
		msg.obj = oBundle;	
		// sendMessage queues the message on the handler's looper thread, so the work runs there
		// rather than on the caller's thread.
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to set up admob
	public static void adMobSetKey_Callback(String keyID) {
		
		Message msg = new Message();
		msg.what = MSG_ADMOB_LAYOUT;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("key", keyID);
		msg.obj = oBundle;	
		getInstance().oUIHandler.sendMessage(msg);
	}
	
	// post a message to launch android market
	public static void launchAndroidMarket_Callback(String marketURL, String webURL) {
		
		Message msg = new Message();
		msg.what = MSG_LAUNCH_ANDROID_MARKET;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("marketURL", marketURL);
		oBundle.putString("webURL", webURL);
		msg.obj = oBundle;	
		getInstance().oUIHandler.sendMessage(msg);
	}
	
	// post a message to launch SAM market
	public static void launchSlideMeMarket_Callback(String marketURL, String webURL) {
		
		Message msg = new Message();
		msg.what = MSG_LAUNCH_SLIDEME_MARKET;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("marketURL", marketURL);
		oBundle.putString("webURL", webURL);
		msg.obj = oBundle;	
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to set up ad whirl
	public static void adWhirlSetKey_Callback(String keyID) {
		
		Message msg = new Message();
		msg.what = MSG_ADWHIRL_LAYOUT;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("key", keyID);
		msg.obj = oBundle;	
		getInstance().oUIHandler.sendMessage(msg);
	}

	// post a message to show or hide ads
	public static void setVisible(boolean bVisible) {
		
		Message msg = new Message();
		// Both branches use MSG_ADWHIRL and differ only in arg1, View.VISIBLE or View.INVISIBLE.
		if (bVisible == true) {
			msg.what = MSG_ADWHIRL;
			msg.obj = null;
			msg.arg1 = View.VISIBLE;
		} else {
			msg.what = MSG_ADWHIRL;
			msg.obj = null;
			msg.arg1 = View.INVISIBLE;
		}
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to send an error
	public static void flurryError_Callback(String errorId, String message, String errorClass ) {				

		Message msg = new Message();
		msg.what = MSG_FLURRY_ERROR;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("errorId", errorId);
		oBundle.putString("message", message);
		oBundle.putString("errorClass", errorClass);
		
		msg.obj = oBundle;	
		getInstance().oUIHandler.sendMessage(msg);
	}

	// post a message to log an event
	public static void flurryLogEvent_Callback(String eventID, String param, String val) {
	
		Message msg = new Message();
		msg.what = MSG_FLURRY_LOGEVENT;
		Bundle oBundle = new Bundle();
		
		oBundle.putString("eventID", eventID);
		oBundle.putString("param", param);
		oBundle.putString("val", val);
		
		msg.obj = oBundle;		
		getInstance().oUIHandler.sendMessage(msg);
	}
	
	// post a message to log a page view
	public static void flurryPageView_Callback(String key) {
	
		Message msg = new Message();
		msg.what = MSG_FLURRY_PAGEVIEW;	
		// The key argument is not put in the message; a page view needs no payload.
		msg.obj = null;
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to start a session
	public static void flurryStartSession_Callback(String key) {
	
		Message msg = new Message();
		msg.what = MSG_FLURRY_STARTSESSION;		
		Bundle oBundle = new Bundle();
		
		oBundle.putString("key", key);
		
		msg.obj = oBundle;		
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to end the session
	public static void flurryEndSession_Callback(String key) {
	
		Message msg = new Message();
		msg.what = MSG_FLURRY_ENDSESSION;		

		// The session is ended without a payload; the key argument is not used.
		msg.obj = null;		
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to share the app
	public static void shareApp_Callback(String subject, String text) {
	
		Message msg = new Message();
		msg.what = MSG_SHAREAPP;		
		Bundle oBundle = new Bundle();
		
		oBundle.putString("subject", subject);
		oBundle.putString("text", text);
		
		msg.obj = oBundle;		
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// post a message to share the app via facebook
	public static void shareFacebook_Callback(String subject, String text) {
	
		Message msg = new Message();
		msg.what = MSG_SHAREFACEBOOK;		
		Bundle oBundle = new Bundle();
		
		oBundle.putString("subject", subject);
		oBundle.putString("text", text);
		
		msg.obj = oBundle;		
		getInstance().oUIHandler.sendMessage(msg);
	}
	
	// post a message to share the app via twitter
	public static void shareTwitter_Callback(String subject, String text) {
	
		Message msg = new Message();
		msg.what = MSG_SHARETWITTER;		
		Bundle oBundle = new Bundle();
		
		oBundle.putString("subject", subject);
		oBundle.putString("text", text);
		
		msg.obj = oBundle;		
		getInstance().oUIHandler.sendMessage(msg);
	}	
	
	// utility logging
	public void log(String message) {
		// All messages go to logcat at debug level under LOG_TAG.
		Log.d(LOG_TAG, message);
	}	
	
}
