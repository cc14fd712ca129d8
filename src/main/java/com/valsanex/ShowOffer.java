/*
 * Shows one pushed offer that the user opened from a notification, and credits the offer's points
 * to the wallet. The random id in the launching intent does three jobs: it cancels that
 * notification, finds the stored offer row, and fills the title, address, time and distance views.
 * A one-second timer counts down from five and writes view progress for the offer's tracking key
 * into the offer database. When it reaches zero it shows the close button and credits points once
 * more. The static flags paused and offerCredited are shared by the lifecycle callbacks and the
 * timer task, and the click handlers record each action against the same tracking key.
 */
package com.valsanex;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valsanex.app.PermissionHelper;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.model.NotificationDetails;
import com.valsanex.model.UserPoints;
import com.valsanex.service.PopupService;
import com.valsanex.util.CircleProgress;
import com.valsanex.util.LocationHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOffer extends AppCompatActivity {
	TextView addressText, timeText, distanceText, titleText, timerText;

	ImageView likeIcon, offerImage;

	LinearLayout detailLayout, distanceLayout,dialLayout, orderLayout,
			shareLayout, closeLayout,likeLayout,closeTimerLayout;
	Context context;
	public static SharedPreferences prefs;
	public static AdsDatabaseHelper offerDb;
	public static SharedPreferences.Editor prefsEditor;
	String description, address, time, title, offerId, link,latitude,longitude,offerKey,phone;
	ViewsDatabaseHelper pointsStore;
	UserPoints wallet;
	/**
	 * Set to true when the order link is opened in a browser.
	 */
	public static boolean openedExternally=false;
	double points;
	LocationHelper locationHelper;
	/**
	 * Countdown value; the timer reads it and decrements it on the UI thread, starting from 5.
	 */
	int secondsLeft;
	Timer timer = new Timer();

	CircleProgress progressBar;
    /**
     * Set to true by onPause and back to false by onResume; while it is true, timer ticks change
     * nothing.
     */
    public static boolean paused=false;
    /**
     * Reset in onCreate so that each opening can credit the timer reward once.
     */
    public static boolean offerCredited=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showoffer);

		//close pop up service if any
		if (PopupService.popupView!=null && PopupService.windowManager!=null)
		{
			// Removes the overlay window so it does not cover this screen, then clears popupView
			// so a later check does not try to remove it twice.
			PopupService.windowManager.removeView(PopupService.popupView);
			PopupService.popupView = null;
		}

        offerCredited=false;
		// Must run before anything that uses offerDb, prefs, context, wallet or a view field,
		// because initViews assigns all of them.
		initViews();

		// Assumes the intent has extras; the same id is used to cancel the notification and as the
		// database lookup key.
		int notiRandomId = getIntent().getExtras().getInt("NotiRandomId");
		cancelNotification(getApplicationContext(), notiRandomId);
		List<NotificationDetails> notifications= offerDb.getNotificationsByRandomFull(String.valueOf(notiRandomId));

		if (notifications.size()>0)
		{
			// If several rows match, the fields keep the last row's values. If none match, they
			// stay null, and parsing latitude below throws.
			for (NotificationDetails n: notifications) {

				offerId = n.getNotiId();
				// The cost is stored as a string; a non-numeric value throws
				// NumberFormatException.
				points = Double.parseDouble(n.getNotiCost());
				link= n.getOrderUrl();
				description = n.getNotiODetail();
				address = n.getNotiAdd();
				title = n.getNotiOName();
				phone=n.getContactNo();
				latitude=n.getNotiLat();
				longitude=n.getNotiLong();
				time = n.getNotiOTime();
				// This tracking key is used by every mark and updateNotiTrackProgress call in this
				// class.
				offerKey=String.valueOf(n.getNotiTrackId());


			}
		}

		addressText.setText(address);
		timeText.setText(time);
		titleText.setText(title);
		closeTimerLayout.setVisibility(View.VISIBLE);
		// Points are credited as soon as the screen opens; the timer credits the same amount again
		// when the countdown ends.
		pointsStore.addViewPoints(wallet, points);
		String msg="Congratulations you Have earn "+points;
		AppUtils.showRewardNotification(getApplicationContext(), msg);

		// The offer coordinates are parsed before the location check, so a bad value fails even
		// when there is no location fix.
		double restLatitude=Double.parseDouble(latitude);
		double restLongitude=Double.parseDouble(longitude);
		double radius=0;
		locationHelper = new LocationHelper(context);
		// Uses the network provider only; without a fix this returns null and the toast is shown
		// instead.
		Location location = locationHelper.getLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
		{
		  double myLatitude = location.getLatitude();
		  double myLongitude = location.getLongitude();
		  radius = distanceKm(myLatitude, myLongitude, restLatitude, restLongitude);
		  // Written as a negated comparison so that NaN is also capped, since NaN < 1000 is false;
		  // 1523.4 km becomes 1000.
		  if (!(radius < 1000))
			radius = 1000;
		  // SharedPreferences has no double type, so each coordinate is stored as its raw long
		  // bits and must be read back with Double.longBitsToDouble.
		  prefs.edit().putLong("lat", Double.doubleToLongBits(restLatitude)).apply();
		  prefs.edit().putLong("lon", Double.doubleToLongBits(restLongitude)).apply();
		  prefs.edit().putLong("mylat", Double.doubleToLongBits(myLatitude)).apply();
		  prefs.edit().putLong("mylon", Double.doubleToLongBits(myLongitude)).apply();
		}
		else
		{
		  Toast.makeText(context.getApplicationContext(), "Turn on your GPS to find the nearest branch", Toast.LENGTH_LONG).show();
		}
		
		// Without a fix, radius stays 0 and the view shows "0.00  KM Away"; the format follows the
		// default locale.
		distanceText.setText(String.format("%.2f", radius) + "  KM Away");
		String imagePath = AppUtils.findImage("/data/data/com.valsanex/NotiAd/" + offerId);
		File mFile = new File(imagePath);
		Picasso.with(context).load(mFile).fit().centerCrop()
				.placeholder(R.drawable.ic_launcher)
				.into(offerImage);

		//decode the offer image for sharing
		try
        {
            // Kept in a field so the close handler deletes the same file.
            this.imagePath = imagePath;
		    FileInputStream fis = new FileInputStream(imagePath);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // The decoded bitmap is kept for sharing; if any step fails it stays null, and the
            // share button does nothing.
            bitmap= BitmapFactory.decodeStream(bis);
            bis.close();
        }
        catch (Exception e)
        {
            android.util.Log.e("Here 1","Here " + e.toString());
            android.util.Log.e("Here 2","Here-2 " + e.getCause());
        }

		// The bar gains one step on each tick while secondsLeft is above zero (5, 4, 3, 2, 1),
		// which is five increments.
		progressBar.setMax(6);
		secondsLeft = 5;

		 // The first tick comes after one second, then one every second; the work is posted to the
		 // UI thread because it touches views and the counter.
		 timer.scheduleAtFixedRate(new TimerTask(){
             @Override
             public void run(){
                 runOnUiThread(new Runnable(){
                     @Override
                     public void run(){
                         if(!paused)
                         {
                             timerText.setText(String.valueOf(secondsLeft));
                             // views = 5 - secondsLeft: 5 gives 0, 2 gives 3, 0 gives 5, and -2
                             // gives 7, so it keeps growing after zero.
                             int views = (secondsLeft*-1) +5;

                             // After zero, every later tick still writes progress with the last
                             // argument 0; only the credit is guarded, by offerCredited.
                             if(secondsLeft<=0){


                                 if(!offerCredited)
                                 {
                                     closeTimerLayout.setVisibility(View.GONE);
                                     closeLayout.setVisibility(View.VISIBLE);
                                     pointsStore.addViewPoints(wallet, points);
                                     String msg="Congratulations you Have earn "+points;
                                     AppUtils.showRewardNotification(getApplicationContext(), msg);
                                     offerCredited=true;
                                 }

                                 offerDb.updateNotiTrackProgress(offerKey, 1, views, 0);
                             }
                             else
                             {
                                 offerDb.updateNotiTrackProgress(offerKey, 1, views, 1);
                                 progressBar.setProgress(progressBar.getProgress() + 1);
                             }

                             // The decrement continues past zero, so the timer text goes on to
                             // show -1, -2 and so on.
                             secondsLeft--;
                         }
                         else
                             progressBar.setProgress(progressBar.getProgress() + 0);

                     }
                 });
             }
         }, 1000, 1000);


		// Records the like and swaps the icon; a second tap records it again.
		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				offerDb.markNotiLiked(offerKey);

				likeIcon.setImageResource(R.drawable.likedo);
			}
		});

		detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offerDb.markNotiDetailViewed(offerKey);
				BrandOfferDialog bodialog = new BrandOfferDialog(context, description,"","0","");

				// A transparent window background means only the dialog's own layout shows.
				bodialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				bodialog.show();
			}
		});

		distanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				offerDb.markNotiMapViewed(offerKey);

				Intent intent = new Intent(getApplicationContext(),MyMainActivity.class);
				startActivity(intent);
			}
		});

		dialLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On Android M and later, the permission request is asynchronous, but allGranted
				// is read right after it, so dialing goes ahead only if the flag is already true.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					ShowOffer.this.requestPhonePermission();
					if(PermissionHelper.allGranted)
					{
						try {

							if (phone == null || phone.equals("")) {
								Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
							} else {
								Uri phoneLink = Uri.parse("tel:" + phone);

								// The dial is recorded before the call starts, so a call blocked
								// by a SecurityException is still counted.
								offerDb.markNotiDialed(offerKey);
								Intent dial = new Intent(
										Intent.ACTION_CALL, phoneLink);

								try {
									context.startActivity(dial);
								} catch (SecurityException se) {
									se.printStackTrace();
								}
							}
						} catch (NullPointerException ns) {
							Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
						}
					}
				} else
					{

					// Before M, the permission is granted at install time, so the call starts
					// directly with the same checks.
					try {

						if (phone == null || phone.equals("")) {
							Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
						} else {
							Uri phoneLink = Uri.parse("tel:" + phone);

							offerDb.markNotiDialed(offerKey);
							Intent dial = new Intent(
									Intent.ACTION_CALL, phoneLink);

							try {
								context.startActivity(dial);
							} catch (SecurityException se) {
								se.printStackTrace();
							}
						}
					} catch (NullPointerException ns) {
						Toast.makeText(context, "Cannot Dial", Toast.LENGTH_SHORT).show();
					}


				}
			}
		});

		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ConnectivityManager connMgr = (ConnectivityManager)
						getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, which is why null
				// is checked first.
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isConnected()) {
					//mark as ordered
					offerDb.markNotiOrdered(offerKey);
					Uri uriUrl = Uri.parse(link);
					// Set before leaving the app for the browser.
					openedExternally=true;
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					launchBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchBrowser);

				} else {
					Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Null when the image could not be decoded in onCreate.
				if (bitmap == null) {
					return;
				}
				offerDb.markNotiShared(offerKey);

				shareBitmap(bitmap);
			}
		});

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The timer is cancelled first so no later tick writes progress for a notification
				// that is about to be deleted.
				ShowOffer.this.timer.cancel();

				//delete notification and image
				offerDb.deleteNotification(offerId);
				try {
					deleteFile(ShowOffer.this.imagePath,"abc");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(ShowOffer.this, MainDrawer.class);
				// NEW_TASK together with CLEAR_TASK empties the back stack so MainDrawer becomes
				// its root, and finish ends this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Cancels by the id the notification was posted with, so the notification the user tapped
	 * disappears.
	 */
	public static void cancelNotification(Context context, int notifyId)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
		nMgr.cancel(notifyId);
	}

	private String imagePath;

	/**
	 * Ignores the boolean result of File.delete, and only logs exceptions.
	 */
	private void deleteFile(String path, String name) throws FileNotFoundException {
		try
		{

			File file = new File(path);
			file.delete();
		}
		catch (Exception e)
		{
			android.util.Log.e("tag", e.getMessage());
		}
	}

	// great-circle distance in km (haversine)
	public double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6371;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = sindLat * sindLat + sindLng
				* (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sindLng);
		double c = 2 * Math.asin(Math.sqrt(a));
		double dist = earthRadius * c;
		// km and m are used only for the log line. For example, dist 12.6 formats with "####" to
		// km 13, and 12.6 % 1000 formats to m 13.
		DecimalFormat df = new DecimalFormat("####");
		int km = Integer.valueOf(df.format((dist) / 1));
		int m = Integer.valueOf(df.format((dist) % 1000));
		Log.i("Radius Value", "" + dist + "   KM  " + km + " Meter   " + m);
		// Returns the unrounded value. As an example, one degree of latitude at the same longitude
		// gives c ≈ 0.017453 and about 111.19 km.
		return (earthRadius * c);
	}

	/**
	 * Decoded in onCreate and used by the share handler.
	 */
	Bitmap bitmap;

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory and writes it to temporary_file.jpg
	 * in the external storage root. The share chooser starts even if writing failed, because the
	 * IOException is only printed.
	 */
	public void shareBitmap(Bitmap bitmap)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/jpeg");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
		try
		{
			// Returns false if the file already exists, but FileOutputStream still truncates it,
			// so each share overwrites the last image.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.jpg"));
		startActivity(Intent.createChooser(i, "Share Image"));
	}
	public void initViews() {
		// Assigns the static offerDb and prefs that the handlers and other static users rely on.
		offerDb = new AdsDatabaseHelper(getApplicationContext(), null,
				null, 1);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		context = this;
		offerImage = (ImageView) findViewById(R.id.imageView1);
		detailLayout = (LinearLayout) findViewById(R.id.detailLay);
		distanceLayout = (LinearLayout) findViewById(R.id.distance_lay);
		dialLayout = (LinearLayout) findViewById(R.id.btn_dial);
		orderLayout = (LinearLayout) findViewById(R.id.btn_order1);
		shareLayout = (LinearLayout) findViewById(R.id.btn_share1);
		closeLayout = (LinearLayout) findViewById(R.id.btn_close1);
		addressText = (TextView) findViewById(R.id.address);
		timeText = (TextView) findViewById(R.id.time);
		distanceText = (TextView) findViewById(R.id.distance);

		titleText = (TextView) findViewById(R.id.title);
		likeIcon = (ImageView) findViewById(R.id.btn_likeoIm);
		likeLayout = (LinearLayout) findViewById(R.id.btn_likeo);

		pointsStore = new ViewsDatabaseHelper(this, null, null, 1);

		// The wallet is the points record with id 1; both credits in onCreate add to it.
		wallet = pointsStore.findById(1);
		closeTimerLayout=(LinearLayout) findViewById(R.id.btn_close3);

		progressBar=(CircleProgress) findViewById(R.id.progressBarOffer);
		timerText=(TextView) findViewById(R.id.timertextoffer);


	}

	public void requestPhonePermission(){
		// Replaces the shared AppUtils.permissionHelper with one that asks only for CALL_PHONE;
		// onRequestPermissionsResult forwards to whichever helper is current.
		AppUtils.permissionHelper = new PermissionHelper() {

			@Override
			public List<String> getRequestedPermissions() {
				ArrayList<String> permissions = new ArrayList<>();
				permissions.add(Manifest.permission.CALL_PHONE);

				return permissions;
			}
		};

		AppUtils.permissionHelper.checkPermissions(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Forwards the result to the helper set in requestPhonePermission.
		AppUtils.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

		ArrayList<String> grantedPermissions = AppUtils.permissionHelper.groupPermissions().get(0).grantedPermissions;
		ArrayList<String> deniedPermissions = AppUtils.permissionHelper.groupPermissions().get(0).deniedPermissions;
	}

	/**
	 * An empty override, so Back does nothing and the close button is the way out.
	 */
	@Override
	public void onBackPressed() {
	}
    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no tick touches views after the activity is destroyed.
        timer.cancel();
    }

}
