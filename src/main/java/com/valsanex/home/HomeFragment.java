/*
 * Drives a home screen that tracks ad views and earnings. It opens the local ad, view-tracking and
 * sponsor stores into shared AppUtils fields and resets the daily earning when the stored date is
 * older than today. Once today's earning reaches the limit, it locks the start button with a
 * countdown and a midnight alarm. The start button opens the game when active ads exist. The save
 * button copies locally recorded ad and sponsor statistics into parallel AppUtils lists, posts
 * them with background tasks, then deletes the uploaded rows and the allocated ad files, using
 * AppUtils.statsUploading to keep a second save from starting while one runs.
 */
package com.valsanex.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.R;
import com.valsanex.app.PermissionHelper;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.AdDetails;
import com.valsanex.model.AdStats;
import com.valsanex.model.SponsorTracking;
import com.valsanex.model.UserPoints;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.dialog.SaveEarningDialog;
import com.valsanex.game.PlayActivity;
import com.valsanex.service.MyReciever;
import com.valsanex.util.AlarmReceiver;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment
{
	/**
	 * Three signal images; cycleLights lights exactly one of them on each tick.
	 */
	ImageView redLight, yellowLight, greenLight;
	/**
	 * Counter that drives cycleLights: its value modulo 3 picks the lit image, and it grows by one
	 * each tick. It starts at 1 so red is lit first.
	 */
	int lightPhase;
	
	View view;
	/**
	 * Same Timer instance as lightsTimer. It is public and static so the start button listener can
	 * cancel it before leaving, while onDestroyView cancels it through lightsTimer.
	 */
	public static Timer refreshTimer;
	Timer lightsTimer;
	Context context;
	
	Button startButton, saveButton;
	
	/**
	 * Default shared preferences holding keys such as fdate, todayEarn, elimit, getAdsFirst and
	 * uid; static so the inner tasks can reach them.
	 */
	public static SharedPreferences prefs;
	/**
	 * Progress dialog shared by all background tasks; a dismiss call closes whichever dialog was
	 * assigned here last.
	 */
	public static ProgressDialog loadingDialog;
 	public static SharedPreferences.Editor prefsEditor;
 	
 	/**
 	 * Earning row loaded with id 1 from earningStore; its total and referral points go into every
 	 * ad upload entry.
 	 */
 	UserPoints earningSummary;
 	ViewsDatabaseHelper earningStore;
 	
 	StartCountdown countdown;
 	/**
 	 * Mode flag read from the getAdsFirst preference. A value of 1 selects the first-run request
 	 * that sends only the user id, and 0 selects the normal statistics upload; AdsUploadTask
 	 * branches on it throughout.
 	 */
 	int adsFirst;
 	/**
 	 * Dates as yyyy-MM-dd strings, a format the daily reset parses back into dates for comparison.
 	 */
 	String today, lastDate;
 	
 	/**
 	 * Active ads from the local ad store, reloaded on each start click.
 	 */
 	static ArrayList<AdDetails> ads ;
 	/**
 	 * Pending ad count and highest local ad id, captured as strings on save and copied into each
 	 * uploaded ad entry.
 	 */
 	String adCount, adMaxId;
 	/**
 	 * Status from the last sponsor request: null when the post gave no status, 1 on success.
 	 */
 	Integer sponsorStatus;
 	
 		 	
 	/**
 	 * Order matters here. The stores and preferences must exist before the date reset and limit
 	 * check read them, and the limit check runs after the first-run branch because that branch
 	 * zeroes todayEarn.
 	 */
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		view = inflater.inflate(R.layout.activity_main, container, false);
 		
 		context = getActivity().getBaseContext();
 		
 		// The three stores go into static AppUtils fields so the upload tasks and other screens
 		// share the same instances.
 		AppUtils.sponsorViews = new AdTrackingDatabase(context, null, null, 1);
 		AppUtils.adsDb = new AdsDatabaseHelper(getActivity(), null, null, 1);
 		AppUtils.sponsorRepository = new SponsorDatabase(getActivity(), null, null, 1);
 		
 		ads = (ArrayList<AdDetails>) AppUtils.adsDb.getActiveAds();
 		
 		startButton = (Button) view.findViewById(R.id.startgame);
 		saveButton = (Button) view.findViewById(R.id.saveearning);
 		
 		redLight = (ImageView) view.findViewById(R.id.redlight);
 		yellowLight = (ImageView) view.findViewById(R.id.yellowlight);
 		greenLight = (ImageView) view.findViewById(R.id.greenlight);
 		
 		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	 	prefsEditor = prefs.edit();
	 	
	 	earningStore = new ViewsDatabaseHelper(getActivity(), null, null, 1);
		earningSummary = earningStore.findById(1);
	 	
		// Defaults to 0, so without a stored flag the normal upload mode is used.
		adsFirst = prefs.getInt("getAdsFirst", 0);
		
		lightPhase = 1;
		
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		today = dateformat.format(c.getTime());
		
		// With no stored date, lastDate becomes today, so the comparison below finds the two equal
		// and neither fdate nor todayEarn is written.
		lastDate = prefs.getString("fdate", "");
	    if(lastDate.equals("")) {
	    	lastDate = dateformat.format(c.getTime());
	    }
	    
	    // A new day resets today's earnings
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    try {
	    	Date lastDay = sdf.parse(lastDate);
	    	Date currentDay = sdf.parse(today);
		    // A stored day earlier than today gives a negative compareTo, which writes today into
		    // fdate and resets todayEarn to 0.0; an equal or later day leaves both alone.
		    if(lastDay.compareTo(currentDay) < 0) {
		    	prefs.edit().putString("fdate", today).apply();
		    	prefs.edit().putString("todayEarn", "0.0").apply();
		    }
	    } catch (ParseException e1) {
			e1.printStackTrace();
		}
	    
	    
	    
	    Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss"); 
		Date date = null;
		try {
			 // SimpleDateFormat is lenient by default, so hour 24 rolls over to 00:00:00 of the
			 // day after the format's base day. Subtracting the current time of day, parsed the
			 // same way below, gives the milliseconds left until the next midnight.
			 date = dateFormat.parse("24:00:00");
	    } catch (ParseException e1) {
	    	e1.printStackTrace();
		}
		long midnight= date.getTime();
	    
	    String eLimit = "0";
	    
	    try {
	    	// If elimit or todayEarn cannot be parsed as a number, the catch replaces the limit
	    	// with 10.0. Otherwise the stored limit string is kept; the parsed values only serve
	    	// as this check.
	    	eLimit = prefs.getString("elimit", "");
	    	String todayEarn = prefs.getString("todayEarn", "0");
	    	double eLimitValue = Double.parseDouble(eLimit);
	    	double todayEarnValue = Double.parseDouble(todayEarn);
	    	
	    }catch(NullPointerException | NumberFormatException ne) {
	    	eLimit = "10.0";
	    }
	    
	    // In first-run mode today's earning is zeroed and, when online, the sponsor fetch starts.
	    // On success it chains into AdsUploadTask in its first-run branch.
	    if(adsFirst == 1) {
	    	prefs.edit().putString("todayEarn", "0").apply();
	    	
	    	if(AppUtils.isNetworkAvailable(getActivity())) {
		    	new SponsorAdFetchTask().execute(); 
		    }
	    }
	    
		 
	    String todayEarn = prefs.getString("todayEarn", "0");
	    
	    // Daily limit reached: lock the start button until midnight
	    if(Double.parseDouble(eLimit) <= Double.parseDouble(todayEarn)) {
	    	// Example with the fallback limit of 10.0: a todayEarn of 10.0 or more locks the
	    	// button, while 9.5 leaves it enabled. The isTimeChanged flag stored here is not read
	    	// back anywhere in this class.
	    	prefs.edit().putInt("isTimeChanged", 1).apply();
	    	startButton.setClickable(false);
		    startButton.setEnabled(false);
		    
		    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		    String currentTime =  sdf1.format(c.getTime());
		    long current = 0;
			try {
				current = sdf1.parse(currentTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			
		    // Example: at 18:30:00 the current value is 18.5 hours past the base day's start and
		    // midnight is 24 hours past it, so the difference is 5.5 hours, or 19,800,000 ms.
		    long differenceInMilliSeconds = midnight - current;
		    
			Intent intent = new Intent(getActivity(), AlarmReceiver.class); 
			// Flags 0 with a fixed request code returns the same PendingIntent each time for this
			// intent, so setting the alarm again replaces any earlier one instead of adding
			// another.
			PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 234324243, intent, 0);
			AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires on wall-clock time even while the device sleeps. The alarm goes to
			// AlarmReceiver, and the countdown below re-enables the button if this screen is still
			// showing.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+differenceInMilliSeconds, sender);
			
			// Ticks once per second, and each tick rewrites the button text with the time
			// remaining.
			countdown = new StartCountdown(differenceInMilliSeconds, 1000); 
		    countdown.start();
	    } else {
	    	startButton.setClickable(true);
		    startButton.setEnabled(true);
	    }
	    
		// Created on the main thread during onCreateView, so it posts runnables onto the main
		// thread's looper.
		Handler handler = new Handler();
		
		final Runnable lightsUpdate = new Runnable() 
		{
		         public void run() 
		         {
		        	 cycleLights();
		         }
		};
		
		refreshTimer = lightsTimer = new Timer();
		
		// Timer tasks run on the timer's own thread, but views may only change on the main thread,
		// so each tick posts cycleLights through the handler. The first run is immediate, then one
		// every 2000 ms.
		refreshTimer.scheduleAtFixedRate(new TimerTask() { 
            public void run()  
            {
            	handler.post(lightsUpdate);
            }                            
        }, 0, 2000);
	 	
	 	
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Reloaded on every click because the stored ads may have changed since the view
				// was created.
				ads = (ArrayList<AdDetails>) AppUtils.adsDb.getActiveAds();
				
				if(ads == null || ads.size() == 0) {
	        		SaveEarningDialog dialog = new SaveEarningDialog(getActivity());
	                                    	
	        		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        		dialog.show();
	        	} else {
	        		// Stops the light cycling before leaving for the game. A cancelled Timer
	        		// cannot be rescheduled, so the lights only restart when onCreateView builds a
	        		// new one.
	        		refreshTimer.cancel();
	        		
	        		Intent intent = new Intent(getActivity(), PlayActivity.class);
			        startActivity(intent);
	        	}
				
			}
		});
		
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and above the upload runs only if PermissionHelper.allGranted is set
				// right after the storage request. On older versions the same upload runs
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	
					requestStoragePermission();
					if (PermissionHelper.allGranted) {
						adCount = String.valueOf(AppUtils.adsDb
								.countPendingAds());
						String totalEarn = String.valueOf(earningSummary
								.getTotalPoint());
						String uname = prefs.getString("name", "");
	
						if (AppUtils.isNetworkAvailable(getActivity())) {
	
							// statsUploading works as a busy flag: it is set to 1 here and reset
							// to 0 by the tasks' onPostExecute or when nothing was recorded. A
							// second tap during an upload therefore only shows the loading dialog
							// and a toast.
							if (AppUtils.statsUploading == 0) {
								AppUtils.statsUploading = 1;
								List<AdStats> guessTracks = AppUtils.adsDb
										.getAllGuessTracks();
	
								// Each guess track becomes one index across the parallel AppUtils
								// lists, so entry i of every list belongs to the same track, and
								// AdsUploadTask reads them by that shared index. For example, two
								// tracks put two values in each list.
								if (guessTracks.size() > 0) {
									for (AdStats ad : guessTracks) {
										AppUtils.guessTrackIds.add(ad.getGtId());
										AppUtils.adIds.add(ad.getAdId());
										AppUtils.successViews.add(ad
												.getSuccessViews());
										AppUtils.failureViews.add(ad
												.getFailureViews());
										AppUtils.dialHits.add(ad.getDial());
										AppUtils.orderHits.add(ad.getOrder());
										AppUtils.shareHits.add(ad.getShare());
										AppUtils.detailHits.add(ad.getDetail());
										AppUtils.mapHits.add(ad.getMap());
										AppUtils.myLikes.add(ad.getMyLike());
										AppUtils.skipViews.add(ad
												.getSkipViews());
										AppUtils.watchTimes.add(ad.getWatchTime());
									}
	
									adMaxId = String.valueOf(AppUtils.adsDb
											.getMaxAdId());
	
									// Runs with adsFirst 0 in the normal case, so it builds the
									// ads_detail array from the lists just filled.
									new AdsUploadTask().execute();
	
									List<SponsorTracking> sponsorTracking = AppUtils.sponsorViews
											.getSponsorViews();
	
									// Sponsor rows follow the same parallel-list scheme, stored as
									// strings. The sponsor upload starts only when at least one
									// row exists; otherwise only AdsUploadTask resets
									// statsUploading.
									if (sponsorTracking.size() > 0) {
										for (SponsorTracking st : sponsorTracking) {
											AppUtils.sponsorTrackingIds.add(st
													.getTrackingId());
											AppUtils.sponsorAdIds.add(String.valueOf(st
													.getSponsorAd()));
											AppUtils.sponsorCompleteViews.add(String.valueOf(st
													.getCompleteViews()));
											AppUtils.sponsorSkipViews
													.add(String.valueOf(st.getSkipViews()));
											AppUtils.sponsorWatchTimes
													.add(String.valueOf(st.getWatchTime()));
										}
	
										new SponsorViewsUploadTask().execute();
									}
								} else {
									// Nothing was recorded, so the busy flag is released and a
									// later tap can try again.
									AppUtils.statsUploading = 0;
									Toast.makeText(getActivity(), "Watch Ads", Toast.LENGTH_LONG).show();
								}
							} else {
								// Another upload is already in progress, so only the loading
								// dialog is shown briefly.
								new LoadingTask().execute();
	
								Toast.makeText(getActivity(), "Saved", Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(getActivity(), "Check Internet Connection",
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Same sequence as the branch above, without the permission request.
					adCount = String.valueOf(AppUtils.adsDb
							.countPendingAds());
					String totalEarn = String.valueOf(earningSummary
							.getTotalPoint());
					String uname = prefs.getString("name", "");
	
					if (AppUtils.isNetworkAvailable(getActivity())) {
	
						if (AppUtils.statsUploading == 0) {
							AppUtils.statsUploading = 1;
							List<AdStats> guessTracks = AppUtils.adsDb
									.getAllGuessTracks();
	
							if (guessTracks.size() > 0) {
								for (AdStats ad : guessTracks) {
									AppUtils.guessTrackIds.add(ad.getGtId());
									AppUtils.adIds.add(ad.getAdId());
									AppUtils.successViews.add(ad.getSuccessViews());
									AppUtils.failureViews
											.add(ad.getFailureViews());
									AppUtils.dialHits.add(ad.getDial());
									AppUtils.orderHits.add(ad.getOrder());
									AppUtils.shareHits.add(ad.getShare());
									AppUtils.detailHits.add(ad.getDetail());
									AppUtils.mapHits.add(ad.getMap());
									AppUtils.myLikes.add(ad.getMyLike());
									AppUtils.skipViews
											.add(ad.getSkipViews());
									AppUtils.watchTimes.add(ad.getWatchTime());
								}
	
								adMaxId = String.valueOf(AppUtils.adsDb
										.getMaxAdId());
	
								new AdsUploadTask().execute();
	
								List<SponsorTracking> sponsorTracking = AppUtils.sponsorViews
										.getSponsorViews();
	
								if (sponsorTracking.size() > 0) {
									for (SponsorTracking st : sponsorTracking) {
										AppUtils.sponsorTrackingIds.add(st
												.getTrackingId());
										AppUtils.sponsorAdIds.add(String.valueOf(st.getSponsorAd()));
										AppUtils.sponsorCompleteViews.add(String.valueOf(st
												.getCompleteViews()));
										AppUtils.sponsorSkipViews
												.add(String.valueOf(st.getSkipViews()));
										AppUtils.sponsorWatchTimes.add(String.valueOf(st.getWatchTime()));
									}
	
									new SponsorViewsUploadTask().execute();
								}
							} else {
								AppUtils.statsUploading = 0;
								Toast.makeText(getActivity(), "Watch Ads", Toast.LENGTH_LONG).show();
							}
	
						} else {
							new LoadingTask().execute();
	
							Toast.makeText(getActivity(), "Saved", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), "Check Internet Connection",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
        
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the light timer so its task stops posting updates to views that no longer exist.
		lightsTimer.cancel();
	}

	
	/**
	 * Counts down to midnight on the main thread; onFinish restores the button label and makes the
	 * button usable again.
	 */
	public class StartCountdown extends CountDownTimer
    {

        public StartCountdown(long startTime, long interval)
        {
            super(startTime, interval);
        }

        @Override
        public void onFinish()
        {
        	startButton.setText("Start");
        	startButton.setClickable(true);
        	startButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        	StringBuffer time = new StringBuffer("");
        	// Splits the remaining time into days, hours, minutes and seconds by successive
        	// division and remainder. For example, 5,430,000 ms gives 1 h with 1,830,000 left,
        	// then 30 mins with 30,000 left, then 30 secs. Each test is strictly greater than, so
        	// exactly 3,600,000 ms shows as 60 mins.
        	if (millisUntilFinished > AlarmManager.INTERVAL_DAY) {
    			time.append(millisUntilFinished / AlarmManager.INTERVAL_DAY)
    					.append(" days ");
    			millisUntilFinished %= AlarmManager.INTERVAL_DAY;
    		}
    		if (millisUntilFinished > AlarmManager.INTERVAL_HOUR) {
    			time.append(millisUntilFinished / AlarmManager.INTERVAL_HOUR)
    					.append(" h ");
    			millisUntilFinished %= AlarmManager.INTERVAL_HOUR;
    		}
    		if (millisUntilFinished > AlarmManager.INTERVAL_HOUR / 60) {
    			time.append(millisUntilFinished / (AlarmManager.INTERVAL_HOUR / 60))
    					.append(" mins ");
    			millisUntilFinished %= AlarmManager.INTERVAL_HOUR / 60;
    		}
    		if (millisUntilFinished > AlarmManager.INTERVAL_HOUR / 3600) {
    			time.append(
    					millisUntilFinished / (AlarmManager.INTERVAL_HOUR / 3600))
    					.append(" secs ");
    			millisUntilFinished %= AlarmManager.INTERVAL_HOUR / 3600;
    		}
        	startButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        	startButton.setText("Start with in: "+time.toString());
        }
    }

    
   	/**
   	 * Posts an empty JSON object to the sponsor endpoint; the returned status decides whether the
   	 * first-run ads request follows.
   	 */
   	class SponsorAdFetchTask extends AsyncTask<String, String, String> {
           
    	protected String doInBackground(String... args) {
  			JSONObject json = new JSONObject();
  			sponsorStatus = AppUtils.syncManager.postJson("http://rewards-server.example/api/getSponsorAd.php", "POST", json);
  			
  			return null;
   		}
       
  			protected void onPostExecute(String result) {
  				// On status 1 the dialog stays open and AdsUploadTask dismisses it when done,
  				// because its onPreExecute creates no dialog in first-run mode. Any other or
  				// missing status dismisses it here.
  				if(sponsorStatus != null && sponsorStatus == 1) {
	    			new AdsUploadTask().execute();
	    		} else {
	    			loadingDialog.dismiss();
	    		}
  			}
  			
  			@Override
	  		protected void onPreExecute() {
	  			super.onPreExecute();
	  			
	  			loadingDialog = new ProgressDialog(getActivity());
	  			loadingDialog.setTitle("Brand Names Loading. . .");
	  			loadingDialog.setMessage("Please wait.");
	
	  			loadingDialog.setCancelable(false);
	  			loadingDialog.setIndeterminate(true);
	  			loadingDialog.show();
	  		}		
   	}
   	
   	
           
    /**
     * Sends either the first-run request with only the user id or the collected per-ad statistics,
     * then clears the parallel lists and removes allocated ads with their files. It reads the
     * lists filled by the save handler and the adCount and adMaxId fields captured there.
     */
    class AdsUploadTask extends AsyncTask<String, String, String> {
           
    	protected String doInBackground(String... params) {
    		
    		if(adsFirst == 0) {
        		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
        		
        		for(Integer id : AppUtils.adIds) {
        			nameValuePairs.add(new BasicNameValuePair("ads_id[]", String.valueOf(id)));
        		}
        		
        		for(Integer id : AppUtils.successViews) {
        			nameValuePairs.add(new BasicNameValuePair("successViews[]", String.valueOf(id)));
        		} 
        		
        		for(Integer id : AppUtils.failureViews) {
        			nameValuePairs.add(new BasicNameValuePair("failureViews[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.dialHits) {
        			nameValuePairs.add(new BasicNameValuePair("dial[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.orderHits) {
        			nameValuePairs.add(new BasicNameValuePair("order[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.shareHits) {
        			nameValuePairs.add(new BasicNameValuePair("share[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.detailHits) {
        			nameValuePairs.add(new BasicNameValuePair("detail[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.mapHits) {
        			nameValuePairs.add(new BasicNameValuePair("map[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.myLikes) {
        			nameValuePairs.add(new BasicNameValuePair("myLike[]", String.valueOf(id)));
        		}
        		for(Integer id : AppUtils.skipViews) {
        			nameValuePairs.add(new BasicNameValuePair("AdsSkipViews[]", String.valueOf(id)));
        		}
        		
        		for(Integer id : AppUtils.watchTimes) {
        			nameValuePairs.add(new BasicNameValuePair("watchTime[]", String.valueOf(id)));
        		}
        		
    		}
    		
    			JSONObject json = new JSONObject();
    			// First-run body: just the user id as a string, which is 0 when uid is not stored.
    			if(adsFirst == 1) {
	  				try {
	  					json.put("uid", String.valueOf(prefs.getInt("uid", 0)));
	  				} catch (Exception e1) {
	  					e1.printStackTrace();
	  				}
    			} else if(adsFirst == 0) {
  					try {
  						JSONArray adsDetail = new JSONArray();
  						
  						if(adsFirst == 0) {
  							// With nothing recorded, send a single placeholder entry
  							if(AppUtils.adIds.size() == 0) {
  								// Appending zeros to every list keeps them equal in length, so the
  								// index loop below can read index 0 of each without running past
  								// the end.
  								AppUtils.adIds.add(0);
  		  						AppUtils.successViews.add(0);
  		  						AppUtils.failureViews.add(0);
  		  						AppUtils.dialHits.add(0);
  		  						AppUtils.orderHits.add(0);
  		  						AppUtils.shareHits.add(0);
  		  						AppUtils.detailHits.add(0);
  		  						AppUtils.mapHits.add(0);
  		  						AppUtils.myLikes.add(0);
  		  						AppUtils.skipViews.add(0);
  		  						AppUtils.watchTimes.add(0);
  		  						
  		  						JSONObject j = new JSONObject();
  		  						j.put("ads_id", AppUtils.adIds.get(0));
  		  						j.put("successViews", AppUtils.successViews.get(0));
  		  						j.put("failureViews", AppUtils.failureViews.get(0));
  		  						j.put("dial", AppUtils.dialHits.get(0));
  		  						j.put("order", AppUtils.orderHits.get(0));
  		  						j.put("share", AppUtils.shareHits.get(0));
  		  						j.put("detail", AppUtils.detailHits.get(0));
  		  						j.put("map", AppUtils.mapHits.get(0));
  		  						j.put("myLike", AppUtils.myLikes.get(0));
  		  						j.put("AdsSkipViews", AppUtils.skipViews.get(0));
  		  						j.put("watchTime", AppUtils.watchTimes.get(0));
  		  						j.put("ads_uid", String.valueOf(prefs.getInt("uid", 0)));
  		  						j.put("ref_earning", earningSummary.getRefPoint());
  		  						j.put("total_earning", String.valueOf(earningSummary.getTotalPoint()));
  		  						j.put("adMaxId", adMaxId);
  		  						j.put("adCount", adCount);
  		  						adsDetail.put(j);
  							}
  							// One object per index, holding the list values at i plus the user id,
  							// earnings, max ad id and pending count, which repeat in every object.
  							// For example, three recorded tracks give three objects in ads_detail.
  							for(int i = 0; i < AppUtils.adIds.size(); i++) {
  		  						JSONObject j = new JSONObject();
  		  						j.put("ads_id", AppUtils.adIds.get(i));
  		  						j.put("successViews", AppUtils.successViews.get(i));
  		  						j.put("failureViews", AppUtils.failureViews.get(i));
  		  						j.put("dial", AppUtils.dialHits.get(i));
  		  						j.put("order", AppUtils.orderHits.get(i));
  		  						j.put("share", AppUtils.shareHits.get(i));
  		  						j.put("detail", AppUtils.detailHits.get(i));
  		  						j.put("map", AppUtils.mapHits.get(i));
  		  						j.put("myLike", AppUtils.myLikes.get(i));
  		  						j.put("AdsSkipViews", AppUtils.skipViews.get(i));
  		  						j.put("watchTime", AppUtils.watchTimes.get(i));
  		  						j.put("ads_uid", String.valueOf(prefs.getInt("uid", 0)));
  		  						j.put("ref_earning", earningSummary.getRefPoint());
  		  						j.put("total_earning", String.valueOf(earningSummary.getTotalPoint()));
  		  						j.put("adMaxId", adMaxId);
  		  						j.put("adCount", adCount);
  		  						adsDetail.put(j);
  							}
	  						
  		  					json.put("ads_detail", adsDetail);
  		  					Log.d("json: ", json.toString());
  						}
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
    			}
	  			
    			
    			// postJson returns a status Integer or null; the mode flag picks the endpoint.
    			Integer status = AppUtils.syncManager.postJson(adsFirst == 1 ? "http://rewards-server.example/api/getAdsFirst.php"
    					: "http://rewards-server.example/api/getAds.php", "POST", json); 
    				
    			if(status == null) {
    				// Toasts and dialogs must appear on the main thread, hence runOnUiThread from
    				// this background method.
    				getActivity().runOnUiThread(new Runnable() {
    		    	    @Override
    		    	    public void run() {
    		    	    	Toast.makeText(getActivity(), " Connection timeOut !try again later.", Toast.LENGTH_LONG).show();
    		    	    }
    		    	});
    			} else if(status == 1) {
        			// Success clears the first-run flag, so later starts of this screen use the
        			// normal upload mode.
        			prefs.edit().putInt("getAdsFirst", 0).apply();
        		} else if(status == 2) {
    	  			// Status 2 shows the account-disabled dialog on the main thread.
    	  			getActivity().runOnUiThread(new Runnable() {
    	  			    @Override
    	  			    public void run() {
    	  			    	BrandOfferDialog dialog = new BrandOfferDialog(getActivity(), "Your Account Has Been Disable By Admin\n\t\t PLease Contact Us", "Your Account Has Been Disable By Admin\n\t\t PLease Contact Us", "0", "");
    	  	                                    	  	
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
    	  			    }
    	  			});
        		}
    			// A null status becomes the string null, which never equals 1 in onPostExecute.
    			return String.valueOf(status);
        }
       
        protected void onPostExecute(String result) {	
        	// Local guess tracks are deleted only after a successful normal upload. Otherwise they
        	// stay in the store and are read again on the next save.
        	if(adsFirst == 0 && "1".equals(result)) {
        		for(int i = 0; i < AppUtils.guessTrackIds.size(); i++) {
	          		 AppUtils.adsDb.deleteGuessTrack(AppUtils.guessTrackIds.get(i));
	          	 }
        	}
        	
        	// The lists are cleared whatever the outcome, so the next save rebuilds them from the
        	// store rather than adding to old entries.
        	AppUtils.adIds.clear();
			AppUtils.successViews.clear();
			AppUtils.failureViews.clear();
			AppUtils.dialHits.clear();
			AppUtils.orderHits.clear();
			AppUtils.shareHits.clear();
			AppUtils.detailHits.clear();
			AppUtils.mapHits.clear();
			AppUtils.myLikes.clear();
			AppUtils.skipViews.clear();
			AppUtils.guessTrackIds.clear();
			AppUtils.watchTimes.clear();
			
			
			// Every allocated ad is removed from the store and its media file deleted. Type 1 is
			// stored as id.mp4 in the Ads folder, and other types are located by id with
			// findImage.
			List<AdDetails> currAds = AppUtils.adsDb.getAllocatedAds();
			if(currAds.size() > 0) {
				for(AdDetails ad : currAds) {
					AppUtils.adsDb.deleteAd(ad.getAdId());
					
					if(ad.getAdType().equals("1")) {
						try {
							AppUtils.deleteFileInDir("/data/data/com.valsanex/"+"Ads", ad.getAdId()+".mp4");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						String path = AppUtils.findImage("/data/data/com.valsanex/Ads/"+ad.getAdId()); 
						try {
							AppUtils.deleteQuietly(path);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
        		// Closes the dialog from this task's onPreExecute in normal mode, or the one left
        		// open by SponsorAdFetchTask in first-run mode.
        		loadingDialog.dismiss();
        		
        		AppUtils.statsUploading = 0;
        		
        		// After the first-run request, a broadcast is sent to MyReciever.
        		if(adsFirst == 1) {
        			Intent intent = new Intent(getActivity(), MyReciever.class);
			        getActivity().sendBroadcast(intent);
        		}
        		}
        		protected void onPreExecute() {
       			 // In first-run mode the dialog from SponsorAdFetchTask is still showing, so a new
       			 // one is created only in normal mode.
       			 if(adsFirst == 0) {
       				 super.onPreExecute();
       			 
       			loadingDialog = new ProgressDialog(getActivity());
      			loadingDialog.setTitle("Brand Names Loading. . .");
      			loadingDialog.setMessage("Please wait.");

      			loadingDialog.setCancelable(false);
      			loadingDialog.setIndeterminate(true);
      			loadingDialog.show();
       		 }
        }
    }
     
       
   /**
    * Uploads the sponsor view rows collected by the save handler as one JSON array and removes
    * them locally on success.
    */
   class SponsorViewsUploadTask extends AsyncTask<String, String, String> {
           
    protected String doInBackground(String... params) {	
   		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
  			
  			for(String id : AppUtils.sponsorAdIds) {
  	  			nameValuePairs.add(new BasicNameValuePair("ads_id[]", id));
  	  		}
  	  			for(String id : AppUtils.sponsorCompleteViews) {
  	  			nameValuePairs.add(new BasicNameValuePair("c_views[]", id));
  	  		}
  	  			
  	  			for(String id : AppUtils.sponsorSkipViews) {
  	  			nameValuePairs.add(new BasicNameValuePair("s_views[]", id));
  	  		}
  	  			for(String id : AppUtils.sponsorWatchTimes) {
  	  			nameValuePairs.add(new BasicNameValuePair("watchTime[]", id));
  	  		}
  	  			
  			JSONObject json = new JSONObject();
  			try {
  				
  				JSONArray sponsorViews = new JSONArray();
  				// Index i across the four sponsor lists describes one tracking row; each entry
  				// also carries the user id.
  				for(int i = 0; i < AppUtils.sponsorAdIds.size(); i++) {
  					JSONObject j = new JSONObject();
  					j.put("ads_id", AppUtils.sponsorAdIds.get(i));
  					j.put("c_views", AppUtils.sponsorCompleteViews.get(i));
  					j.put("s_views", AppUtils.sponsorSkipViews.get(i));
  					j.put("watchTime", AppUtils.sponsorWatchTimes.get(i));
  					j.put("uid", String.valueOf(prefs.getInt("uid", 0)));
  					sponsorViews.put(j);
  				}
  				json.put("sponsor", sponsorViews);
  				Log.d("json: ", json.toString());
  			} catch (Exception e) {
  					e.printStackTrace();
  			}
				sponsorStatus = AppUtils.syncManager.postJson("http://rewards-server.example/api/updateSponsorViews.php", "POST", json); 
    		return null;
        }
       
        protected void onPostExecute(String result) {
        	// Releases the busy flag set by the save handler, as AdsUploadTask also does.
        	AppUtils.statsUploading = 0;	
        	// Local sponsor rows are removed only when the server returned 1; the lists are
        	// cleared in every case.
        	if(sponsorStatus != null && sponsorStatus == 1) {
        		for(int loadedId : AppUtils.sponsorTrackingIds) {
          			 AppUtils.sponsorViews.deleteSponsorView(loadedId);
          		 }
  				}
  			AppUtils.sponsorTrackingIds.clear();
  			AppUtils.sponsorAdIds.clear();
  			AppUtils.sponsorCompleteViews.clear();
  			AppUtils.sponsorSkipViews.clear();
  			AppUtils.sponsorWatchTimes.clear();
        }
    }
    
    
    
    /**
     * Briefly shows the loading dialog while an upload is already running.
     */
    class LoadingTask extends AsyncTask<String, Void, String> {
 		protected String doInBackground(String... params) {

 			 // The sleep happens on a separate thread, and doInBackground returns right after
 			 // starting it, so onPostExecute follows without waiting the two seconds.
 			 new Thread() {
 		    	  @Override
 		    	   public void run() {
 		    	                try {
 		    	                   sleep(2 * 1000);
 		    	                } catch (Exception e) {
 		    	                }
 		    	   }
 		    	  }.start();
 			
 			return null;
 		}

 		protected void onPostExecute(String result) {
 			loadingDialog.dismiss();
 		}

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();

 			loadingDialog = new ProgressDialog(getActivity());
 			loadingDialog.setTitle("Brand Names Loading. . .");
 			loadingDialog.setMessage("Please wait.");

 			loadingDialog.setCancelable(false);
 			loadingDialog.setIndeterminate(true);
 			loadingDialog.show();
 		}
 	}
    
	/**
	 * Forwards the result to the helper created by requestStoragePermission, then reads the
	 * granted and denied lists of its first group.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResult) {
		AppUtils.permissionHelper.onRequestPermissionsResult(requestCode, permission, grantResult);
		ArrayList<String> granted = AppUtils.permissionHelper.groupPermissions().get(0).grantedPermissions;
		ArrayList<String> denied = AppUtils.permissionHelper.groupPermissions().get(0).deniedPermissions;
	}

	/**
	 * Lights red when lightPhase mod 3 is 1, yellow when it is 2 and green when it is 0, darkening
	 * the other two each time. For example, phases 1, 2, 3 and 4 show red, yellow, green, red.
	 */
	public void cycleLights() {
		if((lightPhase % 3) == 1) {
			redLight.setImageResource(R.drawable.redlight);
			yellowLight.setImageResource(R.drawable.yellowdark);
			greenLight.setImageResource(R.drawable.greendark);
		} else if((lightPhase % 3) == 2) {
			redLight.setImageResource(R.drawable.reddark);
			yellowLight.setImageResource(R.drawable.yellowlight);
			greenLight.setImageResource(R.drawable.greendark);
		} else if((lightPhase % 3) == 0) {
			redLight.setImageResource(R.drawable.reddark);
			yellowLight.setImageResource(R.drawable.yellowdark);
			greenLight.setImageResource(R.drawable.greenlight);
		}
		
		lightPhase++;
	}
	
	/**
	 * Replaces the shared AppUtils.permissionHelper with one that asks only for external storage
	 * write access, then starts the check; onRequestPermissionsResult forwards results to this
	 * same helper.
	 */
	public void requestStoragePermission() {
		AppUtils.permissionHelper = new PermissionHelper() {

			@Override
			public List<String> getRequestedPermissions() {
				List<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				return permissions;
			}
		};
		AppUtils.permissionHelper.checkPermissions(getActivity());
	 }
}
