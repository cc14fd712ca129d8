/*
 * Shows one ad after a game round, either a stored MP4 video in landscape or a stored image in
 * portrait, and records how the player engages with it. onCreate reads the ad from the launching
 * intent's extras and inserts one guess-track row per game, guarded by the static gameIdStored. It
 * then starts a one-second Timer whose ticks post to the UI thread, count down, and write watch
 * time against gameId through PlayActivity.dbHelper. When the image countdown or the video ends,
 * it adds cost to the account and to the "todayEarn" preference if PlayActivity.won, and bumps the
 * ad's view count. The button handlers record like, share, order, dial, map and detail actions
 * against the same gameId, then open dialogs, a chooser or other activities. Static flags such as
 * isPaused, rewardGiven and savedVideoPosition tie the timers to onPause and onResume.
 */
package com.valsanex.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.valsanex.AppUtils;
import com.valsanex.MyMainActivity;
import com.valsanex.R;
import com.valsanex.app.PermissionHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.dialog.ExitDialog;
import com.valsanex.model.UserPoints;
import com.valsanex.util.CircleProgress;
import com.valsanex.util.LocationHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowAd extends Activity {

	ImageView imageView;
	ImageView likeButton, likeOfferImage, orderButton, detailButton, closeButton,
			shareButton;
	LinearLayout likeOfferButton, closeOfferButton, distanceLayout,
			dialButton, closeAdButton, shareOfferButton, orderOfferButton,
			detailLay;
	LinearLayout adFooterLayout, offerLayout, line1, line2, line3, line4, imagelayout;
	TextView videoTimerText, title, distance, address, time, offerTimerText, adTimerText;
	/**
	 * All of these come from the launching intent's extras. adType "1" selects the video path and
	 * any other value the image path. For image ads, offerFlag "1" selects the offer layout
	 * instead of the plain footer.
	 */
	String adId, adType, offerFlag, cost, contactNumber,offerTime,offerDetail,
			latString, lonString, orderUrl,adTitle,addressString;

	@SuppressLint("SimpleDateFormat")
	String dateString, timeString;

	/**
	 * isLike and viewCount come from the extras. likedState is only read here, to pick the liked
	 * icon and to pass to ExitDialog.
	 */
	int isLike, likedState, viewCount;

	/**
	 * onPause sets this and onResume clears it. Both timers stop counting while it is true, and
	 * their ticks keep firing without changing anything.
	 */
	public static boolean isPaused = false;

	Context context;

	CircleProgress adProgress, offerProgress, videoProgress;

	FrameLayout adFrame;

	/**
	 * Holds the video's length in whole seconds. It is set once in onPrepared and used as the base
	 * for watch time and for the final result.
	 */
	int videoDuration = 0;
	/**
	 * Counts the remaining video seconds down from videoDuration, one per timer tick.
	 */
	int videoSecondsLeft = 0;
	/**
	 * Starts at 5 for image ads and keeps going below zero after the countdown, so the number of
	 * seconds past the end can be derived from it.
	 */
	int imageSecondsLeft = 0;

	UserPoints account;
	/**
	 * Opened in onCreate and used to read account row 1 and to add view points to it.
	 */
	public static ViewsDatabaseHelper viewsHelper;

	LocationHelper locationHelper;

	/**
	 * Set to false before each action that leaves this screen: share, order, dial and map.
	 */
	public static boolean keepPlaying;
	VideoView videoView;

	/**
	 * Holds the video position in milliseconds, saved in onPause and sought to in onResume.
	 */
	public static int savedVideoPosition;
	
	/**
	 * This class only ever sets this to true. Once it is true, later onCreate calls reuse gameId
	 * instead of inserting another track row.
	 */
	public static boolean gameIdStored = false;
	public static boolean rewardGiven = false;

	/**
	 * Holds the row id of the latest guess track. It is also written to the "GId" preference,
	 * which the video completion handler reads back.
	 */
	public static int gameId = 0;

	/**
	 * The ad on screen after a game, so BgService leaves that game's track out of its upload until
	 * ExitDialog or PlayActivity clears it.
	 */
	public static ShowAd currentAd;

	/**
	 * Each ad type schedules only one of these two timers. A java.util.Timer cannot take new tasks
	 * after cancel, so these must not be rescheduled after a close.
	 */
	Timer videoTimer = new Timer();
	Timer imageTimer = new Timer();

	/**
	 * Decoded from the image file so it can be shared as a JPEG. It stays null for video ads and
	 * when decoding fails.
	 */
	Bitmap adBitmap = null;


	/**
	 * Must run after setContentView, because findViewById returns null until the layout is
	 * inflated.
	 */
	private void bindViews(){

		//get views
		imageView = (ImageView) findViewById(R.id.imageView1);
		likeButton = (ImageView) findViewById(R.id.btn_like);
		likeOfferImage = (ImageView) findViewById(R.id.btn_likeoIm);
		likeOfferButton = (LinearLayout) findViewById(R.id.btn_likeo);
		videoView = (VideoView) findViewById(R.id.videoView);
		orderButton = (ImageView) findViewById(R.id.btn_order);
		detailButton = (ImageView) findViewById(R.id.btn_detail);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		adFooterLayout = (LinearLayout) findViewById(R.id.layoutadfooter);

		line1 = (LinearLayout) findViewById(R.id.line1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		line3 = (LinearLayout) findViewById(R.id.line3);
		line4 = (LinearLayout) findViewById(R.id.line4);
		offerLayout = (LinearLayout) findViewById(R.id.offerlayout);
		videoTimerText = (TextView) findViewById(R.id.editText1);
		dialButton = (LinearLayout) findViewById(R.id.btn_dial);
		closeAdButton = (LinearLayout) findViewById(R.id.btn_close1);
		shareOfferButton = (LinearLayout) findViewById(R.id.btn_share1);
		orderOfferButton = (LinearLayout) findViewById(R.id.btn_order1);
		detailLay = (LinearLayout) findViewById(R.id.detailLay);
		imagelayout = (LinearLayout) findViewById(R.id.imagelayout);
		title = (TextView) findViewById(R.id.title);
		distanceLayout = (LinearLayout) findViewById(R.id.distance_lay);
		distance = (TextView) findViewById(R.id.distance);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);

		adProgress = (CircleProgress) findViewById(R.id.progressBar);
		offerProgress = (CircleProgress) findViewById(R.id.progressBarOffer);
		videoProgress = (CircleProgress) findViewById(R.id.progressBarVideo);

		offerTimerText = (TextView) findViewById(R.id.timertextoffer);
		adTimerText = (TextView) findViewById(R.id.timertextad);

		closeOfferButton = (LinearLayout) findViewById(R.id.btn_close3);

		adFrame = (FrameLayout) findViewById(R.id.aef1);
	}

	/**
	 * Applies the haversine formula on a sphere of radius 6371 km and returns kilometres. For
	 * example, two points one degree of latitude apart on the same meridian give a ≈ 7.615e-5, c ≈
	 * 0.017453 rad, and a result of about 111.19 km.
	 */
	public double distanceKm(double lat1,double lon1, double lat2, double lon2){
		final double R = 6371; // Radius of the earth in KM

		double latDistance = Math.toRadians(lat2-lat1);
		double lonDistance = Math.toRadians(lon2-lon1);
		double a = Math.sin(latDistance/2) * Math.sin(latDistance/2) + 
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
				Math.sin(lonDistance/2) * Math.sin(lonDistance/2);
		double c = 2 * Math.asin(Math.sqrt(a));
		double radius = R * c;

		//Back the radius value to two Part KM And Meters
		DecimalFormat decimalFormat =new DecimalFormat("####");
		//Get the KM value
		double kmUnit = radius/1;
		// The "####" pattern rounds to a whole number with no grouping, so 111.19 becomes "111",
		// which Integer.valueOf can parse.
		String km_String = decimalFormat.format(kmUnit);
		int km =Integer.valueOf(km_String);
		double meters = radius % 1000;
		String meter_String = decimalFormat.format(meters);
		int just_Meters =Integer.valueOf(meter_String);

		Log.i("Radius Value",""+radius+"   KM  "+km+" Meter   "+just_Meters);


		return radius;
	}

	/**
	 * Replaces the shared AppUtils.permissionHelper with one that asks only for CALL_PHONE, then
	 * runs its check against this activity. onRequestPermissionsResult forwards results to this
	 * same helper.
	 */
	public void requestPhonePermission() {
		AppUtils.permissionHelper = new PermissionHelper() {
			@Override
			public List<String> getRequestedPermissions() {
				//This List Of Permations are Take at once
				List<String> permissions = new ArrayList<>();
				permissions.add(Manifest.permission.CALL_PHONE);
				return permissions;
			}
		};
		AppUtils.permissionHelper.checkPermissions(this);
	}

	/**
	 * Left empty, so the back key does nothing. The player leaves through the close buttons and
	 * ExitDialog, or through the video error path.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// getExtras must not be null. adType and offerFlag must also be non-null, because equals
		// is called on them below.
		Bundle extras = getIntent().getExtras();
		adId = extras.getString("adsId");
		adType = extras.getString("adType");
		offerFlag = extras.getString("isOffer");
		cost = extras.getString("cost");
		contactNumber = extras.getString("contactNo");
		latString = extras.getString("lat");
		lonString = extras.getString("lon");
		orderUrl = extras.getString("orderUrl");
		offerTime = extras.getString("offerTime");
		offerDetail = extras.getString("offerDetail");
		adTitle = extras.getString("title");
		addressString = extras.getString("address");
		isLike = extras.getInt("is_like");
		viewCount = extras.getInt("view");

		setContentView(R.layout.show_ad);
		// Points the shared AppUtils preferences at this activity's default preferences before any
		// read or write in this class.
		AppUtils.prefs =  PreferenceManager.getDefaultSharedPreferences(ShowAd.this);
		AppUtils.prefsEditor = AppUtils.prefs.edit();
		//get database helper
		viewsHelper = new ViewsDatabaseHelper(ShowAd.this, null, null, 1);
		account = viewsHelper.findById(1);

		context = ShowAd.this;

		// rewardGiven and savedVideoPosition are static, so they are cleared for each new ad shown.
		rewardGiven = false;
		savedVideoPosition = 0;
		currentAd = this;

		// Captures the date and time once, when the ad opens. They are saved as "fdate" and
		// "fdateTimeFormate" when a reward is paid.
		Calendar cc = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		dateString = sdf.format(cc.getTime());
		timeString = sdf2.format(cc.getTime());

		//bind views
		bindViews();
		
		// Inserts one track row per game: (adId, 1, 0, 0) after a win, or (adId, 0, 1, 0)
		// otherwise. The insert has to come first, because getLatestGuessId then picks up that
		// row's id as gameId. adId must be a numeric string for parseInt.
		if(!gameIdStored){
			if(PlayActivity.won){
				PlayActivity.dbHelper.insertGuessTrack(Integer.parseInt(adId), 1, 0, 0);			
			}else{
				PlayActivity.dbHelper.insertGuessTrack(Integer.parseInt(adId), 0, 1, 0);
			}
			
			gameId = PlayActivity.dbHelper.getLatestGuessId();
			AppUtils.prefs.edit().putInt("GId", gameId).apply();
			
			gameIdStored = true;
		}

		if (adType.equals("1")) {
			videoProgress.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			imageView.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);
			// Plays a file named after adId with an .mp4 extension from the app's Ads folder.
			// onPrepared starts playback once the file is ready.
			String videoPath = "/data/data/com.valsanex/Ads/"
					+ adId + ".mp4";
			Uri videoUri = Uri.parse(videoPath);
			videoView.setVideoURI(videoUri);
			videoView.requestFocus();

		} else {
			videoTimerText.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			imagelayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			// findImage receives the base path without an extension and returns the path that
			// Picasso and the decoder below both read.
			String imgPath = AppUtils.findImage("/data/data/com.valsanex/Ads/"
					+ adId);
			File imgFile = new File(imgPath);
			// Picasso only fills the view. The same file is decoded again into adBitmap, because
			// sharing needs a Bitmap. On failure the exception is logged and adBitmap stays null.
			Picasso.with(context).load(imgFile).fit().centerCrop().placeholder(R.drawable.ic_launcher).into(imageView);
			try {
				InputStream in = new FileInputStream(imgPath);
				BufferedInputStream buf = new BufferedInputStream(in);
				this.adBitmap = BitmapFactory.decodeStream(buf);
			} catch (Exception e) {
				Log.e("Here 1", "Here "+ e.toString());
				Log.e("Here 2", "Here-2 "+ e.getCause());

			}
			// In the offer layout, closeOfferButton shows while the countdown runs. The timer
			// swaps it for closeAdButton once the count reaches zero.
			if (offerFlag.equals("1")) {
				closeOfferButton.setVisibility(View.VISIBLE);
				closeAdButton.setVisibility(View.GONE);

				offerTimerText.setVisibility(View.VISIBLE);

				offerProgress.setVisibility(View.VISIBLE);
				// Progress gains one on each countdown tick, which happens while imageSecondsLeft
				// runs from 5 down to 1.
				offerProgress.setMax(6);
				if (isLike == 1) {
					if (likedState == 1) {
						likeOfferImage.setImageResource(R.drawable.likedo);
					}
				} else {
					likeOfferButton.setVisibility(View.GONE);
					likeOfferImage.setVisibility(View.GONE);
				}
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				offerLayout.setVisibility(View.VISIBLE);

				double latitude, longitude;
				// latString and lonString must hold valid numbers here. A null or malformed value
				// makes parseDouble throw and ends onCreate.
				latitude = Double.parseDouble(latString);
				longitude = Double.parseDouble(lonString);
				
				double distanceAway = 0;

				double myLatitude, myLongitude;

				locationHelper = new LocationHelper(context);				

				// Uses only the network provider. If it gives no location, a toast asks for GPS
				// and distanceAway stays 0, so the screen shows "0.00  KM Away".
				Location currentLocation = locationHelper.getLocation(LocationManager.NETWORK_PROVIDER);

				if (currentLocation != null) {
					myLatitude = currentLocation.getLatitude();
					myLongitude = currentLocation.getLongitude();
					distanceAway = distanceKm(myLatitude, myLongitude, latitude, longitude);
					// the shown distance is capped at 1000 km
					if(!(1000 > distanceAway)) {
						distanceAway = 1000;
					}
					// SharedPreferences has no double type, so each coordinate is stored as its
					// raw long bits. Double.longBitsToDouble restores the exact value.
					AppUtils.prefs.edit().putLong("lat", Double.doubleToLongBits(latitude)).apply();
					AppUtils.prefs.edit().putLong("lon", Double.doubleToLongBits(longitude)).apply();
					AppUtils.prefs.edit().putLong("mylat", Double.doubleToLongBits(myLatitude)).apply();
					AppUtils.prefs.edit().putLong("mylon", Double.doubleToLongBits(myLongitude)).apply();
				}
				else{
					Toast.makeText(context.getApplicationContext(), "Turn on your GPS to find the nearest branch", Toast.LENGTH_LONG).show();
				}
				
				// Formats to two decimals in the default locale. For example, 12.3456 is shown as
				// "12.35  KM Away".
				distance.setText(String.format( "%.2f", distanceAway) +"  KM Away");
				address.setText(addressString);
				title.setText(adTitle + " Offer");
				time.setText(offerTime);

			} else {
				// On a plain image ad, the close button stays hidden while adFrame shows the
				// countdown. The timer swaps them once the count reaches zero.
				closeButton.setVisibility(View.GONE);
				adFrame.setVisibility(View.VISIBLE);
				adProgress.setMax(6);

				if (isLike == 1) {

					if (likedState == 1) {
						likeButton.setImageResource(R.drawable.liked);
					}
				} else {
					likeButton.setVisibility(View.GONE);
				}

				imagelayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				adFooterLayout.setVisibility(View.VISIBLE);

			}

			imageSecondsLeft = 5;
			// The first tick comes after one second and later ticks follow every second. Ticks
			// with imageSecondsLeft 5 to 1 show 5 to 1 and record watch times 0 to 4. The sixth
			// tick, at 0, records 5 and unlocks closing. After that the watch time keeps growing
			// every second until a close button cancels the timer.
			imageTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so every view and database update
					// is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isPaused) {
								if (imageSecondsLeft <= 0) {
									// Once the count passes zero, the watch time keeps growing by
									// one each tick. For example, imageSecondsLeft 0 gives 5, and
									// -3 gives 8.
									int watchTime = (imageSecondsLeft*-1) + 5;
									PlayActivity.dbHelper.updateGuessSkipAndWatch(gameId, watchTime, 0);
									if(!adType.equals("1")){
										// rewardGiven is reset only in onCreate. This block
										// therefore runs once per ad, while later ticks only
										// update the watch time.
										if(!rewardGiven){
											if (offerFlag.equals("1")) {
												offerTimerText.setVisibility(View.GONE);
												offerProgress.setVisibility(View.GONE);
												closeOfferButton
														.setVisibility(View.GONE);
												closeAdButton
														.setVisibility(View.VISIBLE);
											} else {
												adFrame.setVisibility(View.GONE);
												closeButton.setVisibility(View.VISIBLE);
											}
											// Points and the daily total are added only after a
											// win. The view count below is increased in either
											// case.
											if(PlayActivity.won){
												viewsHelper.addViewPoints(account,
														Double.parseDouble(cost));
												// The daily total is stored as a string. For
												// example, "2.5" plus a cost of "1.5" is saved as
												// "4.0".
												double todayEarned = Double.parseDouble(AppUtils.prefs.getString("todayEarn", "0.0")) + Double.parseDouble(cost);
												AppUtils.prefs.edit().putString("todayEarn", String.valueOf(todayEarned)).apply();
												AppUtils.prefs.edit().putString("fdate", dateString).apply();
												AppUtils.prefs.edit().putString("fdateTimeFormate", timeString).apply();

												String rewardMessage = "Congratulations you Have earn "+ cost;
												AppUtils.showRewardNotification(ShowAd.this.getApplicationContext(),rewardMessage);
											}
											// The incremented count starts from the "view" extra
											// and is written back for this adId.
											viewCount++;
											PlayActivity.dbHelper.updateAdViews(adId,viewCount);
											rewardGiven = true;
										}
									}
									
								}else{
									// While counting down, this records the seconds already
									// watched. For example, imageSecondsLeft 5 gives 0, and
									// imageSecondsLeft 1 gives 4.
									int watchTime = 5 - imageSecondsLeft;
									PlayActivity.dbHelper.updateGuessSkipAndWatch(gameId, watchTime, 1);
									if (offerFlag.equals("1")) {
										offerTimerText
												.setText(String.valueOf(imageSecondsLeft));
										offerProgress
												.setProgress(offerProgress.getProgress() + 1);
									} else {
										adTimerText
												.setText(String.valueOf(imageSecondsLeft));
										adProgress
												.setProgress(adProgress.getProgress() + 1);
									}
								}
								imageSecondsLeft--;
							} else {
								// Setting the progress to its own value leaves the ring unchanged,
								// so the countdown holds still until onResume clears isPaused.
								if (offerFlag.equals("1")) {
									offerProgress.setProgress(offerProgress.getProgress());
								} else {
									adProgress.setProgress(adProgress.getProgress());
								}
							}
						}
					});
				}
			}, 1000, 1000);

		}

		
		// Runs when playback ends. It writes the final result with videoDuration as the watch
		// time, taking the game id from the "GId" preference that was written together with
		// gameId.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(PlayActivity.won){
					PlayActivity.dbHelper.updateGuessResult(AppUtils.prefs.getInt("GId", 0), 1, 0, videoDuration);
					viewsHelper.addViewPoints(account,Double.parseDouble(cost));
					double todayEarned = Double.parseDouble(AppUtils.prefs.getString("todayEarn", "0.0")) + Double.parseDouble(cost);
					AppUtils.prefs.edit().putString("todayEarn", String.valueOf(todayEarned)).apply();
					AppUtils.prefs.edit().putString("fdate", dateString).apply();
					AppUtils.prefs.edit().putString("fdateTimeFormate", timeString).apply();
					String rewardMessage = "Congratulations you Have earn "+cost;
					AppUtils.showRewardNotification(ShowAd.this.getApplicationContext(),rewardMessage);
				}else{
					PlayActivity.dbHelper.updateGuessResult(AppUtils.prefs.getInt("GId", 0), 0, 1, videoDuration);
				}

				// The countdown views are hidden, and suspend releases the player, before
				// ExitDialog takes over the screen.
				videoProgress.setVisibility(View.GONE);
				videoTimerText.setVisibility(View.GONE);

				viewCount++;
				PlayActivity.dbHelper.updateAdViews(adId,viewCount);

				videoView.clearFocus();
				videoView.suspend();

				// Unlike the image close buttons, this ExitDialog receives the like flags, true
				// and gameId as a string.
				ExitDialog exitDialog = new ExitDialog(ShowAd.this, isLike, likedState, true, String.valueOf(gameId));
				exitDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				exitDialog.show();
			}
		});

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only the first prepare sets up the duration and starts playback. With
				// videoSecondsLeft already counting, a later prepare leaves restarting to
				// onResume. Integer division drops the milliseconds, so 30500 ms gives 30 seconds.
				if (videoSecondsLeft == 0) {
					videoSecondsLeft = videoView.getDuration() / 1000;
					videoDuration = videoSecondsLeft;
					videoProgress.setMax(videoSecondsLeft);
					videoView.start();
				}

			}
		});

		// On a playback error, the timer is stopped and the player returns to PlayActivity in a
		// fresh task. Returning true marks the error as handled, so the default VideoView error
		// dialog is not shown.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("video", "setOnErrorListener ");

				videoView.clearFocus();
				videoView.suspend();
				videoTimer.cancel();

				Intent i = new Intent(ShowAd.this, PlayActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();

				return true;
			}
		});

		// Timer for vidio
		if (adType.equals("1")) {

			// Each tick shows the current count and then decrements it, so watch time is
			// videoDuration minus the remaining seconds. With a duration of 30, the first tick
			// shows 30 and records 1, and the thirtieth tick records 30 and cancels the timer.
			videoTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isPaused) {
								videoTimerText.setText(String.valueOf(videoSecondsLeft));
								videoSecondsLeft--;
								int watchTime = videoDuration - videoSecondsLeft;
								PlayActivity.dbHelper.updateGuessSkipAndWatch(gameId, watchTime, 1);
									if (videoSecondsLeft <= 0) {
										// Cancelling here only stops the countdown. The reward and
										// the exit dialog wait for onCompletion.
										videoTimer.cancel();
									} else {
										videoProgress.setProgress(videoProgress.getProgress() + 1);
									}

							} else {

								videoProgress.setProgress(videoProgress.getProgress());
							}
						}
					});
				}
			}, 1000, 1000);

		}

		// Likes apply only to image ads. The plain footer and the offer layout use different like
		// buttons and icons, but both record the like against gameId.
		if (offerFlag.equals("0") && adType.equals("0")) {
			likeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayActivity.dbHelper.updateGuessLike(gameId, 1);
					likeButton.setImageResource(R.drawable.liked);
				}
			});

		}

		if (offerFlag.equals("1") && adType.equals("0")) {

			likeOfferButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayActivity.dbHelper.updateGuessLike(gameId, 1);
					likeOfferImage.setImageResource(R.drawable.likedo);
				}
			});

		}

		// For image offers, adBitmap was decoded in onCreate. shareBitmap compresses it, so it
		// must not be null at this point.
		shareOfferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keepPlaying = false;
				PlayActivity.dbHelper.updateGuessShare(String.valueOf(gameId),1);
				shareBitmap(adBitmap);
			}
		});

		// Cancels the image timer first, so watch time stops being updated while ExitDialog is
		// open.
		closeAdButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								imageTimer.cancel();
								ExitDialog exitDialog = new ExitDialog(ShowAd.this);
								exitDialog.setCanceledOnTouchOutside(false);
								exitDialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								exitDialog.show();
							}
						});

		orderOfferButton.setOnClickListener(new OnClickListener() {
			// These fields are set when the listener is created in onCreate. The click handler
			// therefore checks the network state from when the ad opened, not from the moment of
			// the click.
			ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			
			@Override
			public void onClick(View v) {
				if (activeNetwork != null && activeNetwork.isConnected()) {
					keepPlaying = false;
					PlayActivity.dbHelper.updateGuessOrder(String.valueOf(gameId), 1);
					Uri url = Uri.parse(orderUrl);
					// Sets the "results" preference to 1 before the browser opens orderUrl.
					// orderUrl must be non-null for Uri.parse.
					AppUtils.prefs.edit().putInt("results", 1).apply();
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW,url);
					launchBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(launchBrowser);
				}else{
					Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// From API 23, CALL_PHONE is a runtime permission. The helper is asked first, and the call
		// goes ahead only if PermissionHelper.allGranted is set. Below 23 the same dial steps run
		// directly.
		dialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Here Check Build Version fot get the Permation
				if(Build.VERSION.SDK_INT >= 23) {
					requestPhonePermission();
					if (PermissionHelper.allGranted) {
						try {
							// A null or empty number shows "Cannot Dial" and records nothing.
							// Otherwise the dial is recorded and ACTION_CALL places the call
							// directly. A SecurityException from a missing permission is only
							// printed.
							if (contactNumber == null
									|| contactNumber.equals("")
									|| contactNumber.length() <= 0) {
								Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
							} else {
								keepPlaying = false;
								PlayActivity.dbHelper.updateGuessDial(String.valueOf(gameId), 1);
								Uri number = Uri.parse("tel:" + contactNumber);
								Intent callIntent = new Intent(Intent.ACTION_CALL, number);
								try {
									context.startActivity(callIntent);
								} catch (SecurityException e) {
									e.printStackTrace();
								}
							}

						} catch (NullPointerException e) {
							Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					try {
						if (contactNumber == null
								|| contactNumber.equals("")
								|| contactNumber.length() <= 0) {
							Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
						} else {
							keepPlaying = false;
							PlayActivity.dbHelper.updateGuessDial(String.valueOf(gameId), 1);
							Uri number = Uri.parse("tel:" + contactNumber);
							Intent callIntent = new Intent(Intent.ACTION_CALL, number);
							try {
								context.startActivity(callIntent);
							} catch (SecurityException e) {
								e.printStackTrace();
							}
						}

					} catch (NullPointerException e) {
						Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Records the detail tap and shows offerDetail in a BrandOfferDialog, passing it as both
		// text arguments.
		detailLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayActivity.dbHelper.updateGuessDetail(String.valueOf(gameId), 1);
				BrandOfferDialog brandDialog = new BrandOfferDialog(context, offerDetail,offerDetail, "0", "");
				brandDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				brandDialog.show();
			}
		});

		// Records the map tap and opens MyMainActivity on top of this screen, without finishing
		// it.
		distanceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keepPlaying = false;
				PlayActivity.dbHelper.updateGuessMap(String.valueOf(gameId), 1);
				Intent mainIntent =  new Intent(getApplicationContext(), MyMainActivity.class);
				startActivity(mainIntent);
			}
		});

		// Does the same as the offer detail handler, for the plain footer's detail button.
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayActivity.dbHelper.updateGuessDetail(String.valueOf(gameId), 1);
				BrandOfferDialog brandDialog = new BrandOfferDialog(context, offerDetail,offerDetail, "0", "");
				brandDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				brandDialog.show();
			}
		});

		// Captures the connectivity state at creation, as the offer order handler does, and
		// records the order against gameId before opening orderUrl.
		orderButton.setOnClickListener(new OnClickListener() {
			ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			
			@Override
			public void onClick(View v) {
				if (activeNetwork != null && activeNetwork.isConnected()) {				
					keepPlaying = false;
					PlayActivity.dbHelper.updateGuessOrder(String.valueOf(gameId), 1);
					Uri url = Uri.parse(orderUrl);
					AppUtils.prefs.edit().putInt("results", 1).apply();
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW,url);
					launchBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(launchBrowser);
				}else{
					Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Shares the plain image ad. adBitmap must have decoded successfully, or the compress call
		// in shareBitmap fails.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keepPlaying = false;
				PlayActivity.dbHelper.updateGuessShare(String.valueOf(gameId), 1);
				shareBitmap(adBitmap);
			}
		});

		// Stops the image countdown and opens ExitDialog, which cannot be dismissed by touching
		// outside it.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTimer.cancel();
				ExitDialog exitDialog = new ExitDialog(ShowAd.this);
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				exitDialog.show();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Setting this flag freezes both timers' counting. For video ads, the current position in
		// milliseconds is also saved so onResume can seek back to it.
		isPaused = true;

		if (adType.equals("1")) {
			savedVideoPosition = videoView.getCurrentPosition();
			videoView.pause();
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the results to the helper that requestPhonePermission set. The granted and
		// denied lists come from its first permission group.
		AppUtils.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

		ArrayList<String> granted = AppUtils.permissionHelper.groupPermissions().get(0).grantedPermissions;
		ArrayList<String> notgranted = AppUtils.permissionHelper.groupPermissions().get(0).deniedPermissions;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the flag lets both timers count again from where they stopped.
		isPaused = false;

		// Seeks to the position saved in onPause. On a first start this is 0, as onCreate clears
		// it.
		if (adType.equals("1")) {
			videoView.seekTo(savedVideoPosition);
			videoView.start();
		}
	}





	/**
	 * Compresses the bitmap to a JPEG at quality 100 and writes it to a fixed file on external
	 * storage, overwriting the previous one. It then sends a share intent with a file URI and
	 * promo text through a chooser. bitmap must not be null.
	 */
	public void shareBitmap(Bitmap bitmap) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory()+ File.separator + "temporary_file.jpg");
		try {
			// createNewFile returns false if the file already exists. FileOutputStream then
			// truncates the file, so each share replaces the last image.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}

		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.jpg"));
		share.putExtra(Intent.EXTRA_TEXT, "Hey, I found this exciting offer on Guess & Earn, download this app from https://play.google.com/apps/testing/com.valsanex");
		// createChooser asks the user to pick a target app each time, even when a default share
		// handler exists.
		startActivity(Intent.createChooser(share, "Share Image"));
	}

}
