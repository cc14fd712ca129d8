/*
 * Routes each launch of the app, decides where the user goes next, and syncs some data along the
 * way. With a network connection it fetches follow-us data and the user's limits in background
 * tasks, and it replays a stored install referrer once to this package's own receiver. A zero
 * finish preference sends the user to the welcome flow. A missing isAppInstalled flag triggers
 * one-time setup and then opens the main drawer. Otherwise it uploads locally tracked ad
 * engagement and opens SponsorAd after a short pause. onCreate fills the AppUtils statics and the
 * parallel lists that the tasks read.
 */
package com.valsanex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.UserPoints;
import com.valsanex.model.ViewLog;
import com.valsanex.service.ReferrerReceiver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity {

	/**
	 * Holds the status code postJson returns for the follow-us request, assigned on the task's
	 * background thread.
	 */
	Integer followUsResult;
	
	/**
	 * Registered in onCreate for the install-referrer action, before the replay broadcast is sent,
	 * and unregistered in the lifecycle callbacks at the end.
	 */
	ReferrerReceiver referrerReceiver = new ReferrerReceiver();
	
	SharedPreferences prefs;
	 /**
	  * Static handles on the default preference store, reachable from other classes after this
	  * activity finishes; prefs and AppUtils.prefs point at the same store.
	  */
	 public static SharedPreferences defaultPrefs;
	  public static SharedPreferences.Editor defaultEditor;
	Context context = this;
	/**
	 * appInstalled mirrors isAppInstalled and picks the launch branch; refDone mirrors isRefDone,
	 * which gates the single referrer replay.
	 */
	boolean appInstalled = false, refDone = false;;

	/**
	 * Nine parallel lists with one entry per tracked ad: index i in every list comes from the same
	 * ViewLog row, and UploadDetailsTask depends on that alignment when it builds its JSON
	 * objects.
	 */
	List<String> nIds = new ArrayList();
	List<String> dialHits = new ArrayList();
	List<String> orderHits = new ArrayList();
	List<String> shareHits = new ArrayList();
	List<String> detailHits = new ArrayList();
	List<String> mapHits = new ArrayList();
	List<String> myLikes = new ArrayList();
	List<String> watchTimes = new ArrayList();
	List<String> skips = new ArrayList();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launcher);

		// AppUtils.prefs is set before anything else because the tasks started below read it
		// through AppUtils.
		AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppUtils.prefsEditor = AppUtils.prefs.edit();
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		   defaultEditor = defaultPrefs.edit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		appInstalled = AppUtils.prefs.getBoolean("isAppInstalled", false);

		// Registering here, ahead of the replay broadcast further down, lets this instance receive
		// that broadcast.
		IntentFilter filter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
		registerReceiver(referrerReceiver, filter);
		
		// The helpers are stored in AppUtils statics; UploadDetailsTask reads and deletes rows
		// through adsDb, so it has to exist before the engagement branch runs.
		AppUtils.adsDb = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);
		AppUtils.sponsorRepository = new SponsorDatabase(getApplicationContext(), null, null, 1);
		
		/**
		 * getting follow us links and limits from api
		 */
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is up, so both fetches run only while
		// connected; the uid argument is 0 when none has been stored.
		if (info != null && info.isConnected()) {
			new FollowUsTask().execute();
			new LimitsTask().execute(String.valueOf( defaultPrefs.getInt("uid", 0)));
		}
		
		/****
		 * Sending the stored referral information to the referrer receiver once
		 ****/
		refDone = AppUtils.prefs.getBoolean("isRefDone", false);
		// The saved referrer, or the empty default, is broadcast once; isRefDone is set right
		// after sending without waiting for any receiver, so later launches skip this step.
		if(!refDone){
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER");
		// setPackage limits delivery to receivers in this package.
		i.setPackage("com.valsanex"); 
		i.putExtra("referrer", AppUtils.prefs.getString("referrer", ""));
		sendBroadcast(i);
		
		AppUtils.prefs.edit().putBoolean("isRefDone", true).apply(); //referral done
		}
		/*****
		 * CHECK IF USER IS NEW JUST LAUNCHED APP FROM PLAYSTORE
		 * If this is successfull then set is app installed to true
		 */
		if (AppUtils.prefs.getInt("finish", 0) == 0) {

			// A finish value of 0, the default when never written, leads to WelcomeActivity;
			// getAdsFirst and todayEarn are seeded first, and finish() keeps the launcher off the
			// back stack.
			AppUtils.prefs.edit().putInt("getAdsFirst", 1).apply();
			AppUtils.prefs.edit().putString("todayEarn", "0.0").apply();
			
			startActivity(new Intent(getApplicationContext(),WelcomeActivity.class));
			finish();
			
		} else if (!appInstalled) {
			// Runs on the first launch after onboarding, while isAppInstalled is still false; when
			// findById(1) finds nothing, a zeroed UserPoints row is inserted.
			AppUtils.prefs.edit().putInt("getAdsFirst", 1).apply();
			ViewsDatabaseHelper db =  new ViewsDatabaseHelper(this, null, null, 1);
			if(db.findById(1)==null)db.insertViewsRecord(new UserPoints(0,0,0.0,0.0));
			db.findById(2);
			db.insertViewsRecord(new UserPoints(2,0,0.0,0.0));
			/****
			 * Creating a shortcut for app on home screen
			 ****/
			Intent shortcutIntent = new Intent(getApplicationContext(), Launcher.class);

			// The shortcut targets this launcher with ACTION_MAIN, so a tap goes through the same
			// routing as a normal start.
			shortcutIntent.setAction(Intent.ACTION_MAIN);

			Intent addIntent = new Intent();

			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Guess N Earn");

			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));

			// Home-screen apps that listen for this action build the shortcut from the launch
			// intent, label and icon extras set above.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			getApplicationContext().sendBroadcast(addIntent);

			// commit writes synchronously, so the flag is stored before MainDrawer starts and this
			// branch does not repeat on the next launch.
			Editor editor = prefs.edit();
			editor.putBoolean("isAppInstalled", true);
			editor.commit();

			Intent i = new Intent(getBaseContext(), MainDrawer.class);
			startActivity(i);
			finish();

		} else if (appInstalled) {

			/******
			 * Uploading user's engagement details to server through network available
			 ******/
			ConnectivityManager conMgr2 = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info2 = conMgr2.getActiveNetworkInfo();
			if (info2 != null && info2.isConnected()) {
				// Each tracked row is copied field by field, as strings, into the parallel lists;
				// with two rows every list ends up with two entries in the same order, and the
				// upload starts only when at least one row exists.
				List<ViewLog> nIdList = AppUtils.adsDb.getSeenNotiTracks();
				if (nIdList.size() > 0) {
					for (ViewLog nm : nIdList) {
						nIds.add(String.valueOf(nm.getId()));
						dialHits.add(String.valueOf(nm.getDial()));
						orderHits.add(String.valueOf(nm.getOrder()));
						shareHits.add(String.valueOf(nm.getShare()));
						detailHits.add(String.valueOf(nm.getDetail()));
						mapHits.add(String.valueOf(nm.getMap()));
						myLikes.add(String.valueOf(nm.getMyLike()));
						watchTimes.add(String.valueOf(nm.getWatchTime()));
						skips.add(String.valueOf(nm.getSkipCount()));
					}
					new UploadDetailsTask().execute();
				}
				// Limits are requested again here whether or not anything was uploaded.
				new LimitsTask().execute(String.valueOf( defaultPrefs.getInt("uid", 0)));
			}

			/******After a short delay close the launcher
			 * and start the sponsor ad activity
			 ******/
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						// The thread sleeps 500 ms; the finally block then starts SponsorAd and
						// finishes the launcher whether the sleep completed or threw.
						sleep(500);
						finish();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
					} finally {
						Intent i = new Intent(getBaseContext(), SponsorAd.class);
						startActivity(i);
						finish();
					}
				}
			};

			thread.start();

		}
	}

	/**
	 * Asynchronous task to request the follow us links from the server
	 * */
	class FollowUsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// The request body is an empty JSON object, and only the status code from postJson is
			// kept.
			JSONObject j = new JSONObject();
			followUsResult = AppUtils.syncManager.postJson("http://app-server.example/app/get_followus.php", "POST", j);

			return null;
		}

	}
	
	/**
	 * Asynchronous task to upload the locally tracked ad engagement details to the server
	 * */
	class UploadDetailsTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... args) {
			
			
				// Building Parameters
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        // Each list becomes a run of form pairs under a key ending in [], one pair per
		        // entry, in list order.
		        for(String s: nIds){
		        params.add(new BasicNameValuePair("NId[]", s));
		        }
		        for(String s: dialHits){
		        params.add(new BasicNameValuePair("dialhit[]", s));
		        }
		        for(String s: orderHits){
		        params.add(new BasicNameValuePair("orderhit[]", s));
		        }
		        for(String s: shareHits){
		        params.add(new BasicNameValuePair("sharehit[]", s));
		        }
		        for(String s: detailHits){
		        params.add(new BasicNameValuePair("detailhit[]", s));
		        }
		        for(String s: mapHits){
		        params.add(new BasicNameValuePair("maphit[]", s));
		        }
		        for(String s: myLikes){
		        params.add(new BasicNameValuePair("NMyLike[]", s));
		        }
		        for(String s: watchTimes){
		        params.add(new BasicNameValuePair("NWatchTime[]", s));
		        }
		        for(String s: skips){
		        params.add(new BasicNameValuePair("NSkip[]", s));
		        }
		        
				JSONObject j = new JSONObject();
			    
				try{
					JSONArray array = new JSONArray();
					// One object per tracked ad takes index i from every list, so all nine lists
					// must be the same length; each object also carries the stored uid, 0 if
					// unset, and the array goes under ads_detail.
					for(int i=0; i<nIds.size(); i++){
						JSONObject sameAdObj = new JSONObject();
						sameAdObj.put("NId", nIds.get(i));
						sameAdObj.put("dialhit", dialHits.get(i));
						sameAdObj.put("orderhit", orderHits.get(i));
						sameAdObj.put("sharehit", shareHits.get(i));
						sameAdObj.put("detailhit", detailHits.get(i));
						sameAdObj.put("maphit", mapHits.get(i));
						sameAdObj.put("NMyLike", myLikes.get(i));
						sameAdObj.put("NWatchTime", watchTimes.get(i));
						sameAdObj.put("NSkip", skips.get(i));
						sameAdObj.put("uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
						array.put(sameAdObj);
					}
					j.put("ads_detail",array);
					
				    Log.d("json: ",j.toString());
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
		      // Only status 1 leads to action: the sent rows are deleted so they are not sent
		      // again. With 0 or 2 the rows stay in the table and are picked up again on a later
		      // launch.
		      Integer result = AppUtils.syncManager.postJson("http://app-server.example/app/update_noti_detail.php","POST", j);
		      
		      if(result==0){
	        	 
	        }else if(result==1){
	        	
	        	//delete from local database
	        	for(int i = 0; i<nIds.size(); i++){
	        	// Rows are deleted by the same ids that were sent, read back from nIds.
	        	AppUtils.adsDb.deleteNotiTrack(nIds.get(i));
	        	}
	        	
	        }else if(result==2){
	        		        		        	
	        }
		        
			return null;
		}

	}

	/**
	 * Asynchronous task to fetch the user's earning and referral limits from the server
	 * */
	class LimitsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// Check for success tag
			int success = -1;
			
			JSONObject j = new JSONObject();
			try{
				// args[0] is the uid as a string, as both callers in onCreate pass it.
				j.put("uid", args[0]);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			JSONObject j1 = null;
			try{
				// A NullPointerException from the request is caught and leaves j1 null, so the
				// task returns without touching preferences.
				j1 = AppUtils.jsonRequester.makeHttpRequest("http://app-server.example/app/getlimits.php", "POST", j);
			}catch(NullPointerException n){
				n.printStackTrace();
			}
			if (j1 == null) {
				return null;
			}
			try {
	        	Log.d("Create Response", j1.toString());
	            success = j1.getInt("success");
	 
	            // Only success 1 updates stored values, each mapped from a response key to a
	            // preference key, for example cost to elimit and mcount to referpeople. A missing
	            // key throws JSONException and stops the updates, but values already applied stay
	            // saved.
	            if (success == 1) {
	            	Editor editor = AppUtils.prefs.edit();
					editor.putString("elimit", j1.getString("cost")).apply();
					editor.putString("alimit", j1.getString("limit")).apply();
					editor.putInt("referpeople", j1.getInt("mcount")).apply();
					editor.putInt("torefer", j1.getInt("torefer")).apply();
					editor.putInt("requestedforreward", j1.getInt("requestreward")).apply();
					editor.putString("rmsg", j1.getString("rmsg")).apply();
	            }
	 
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			return null;
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch absorbs it, so all three callbacks can attempt the unregister
			// and only the first succeeds.
			unregisterReceiver(referrerReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onStop() {

		super.onStop();

		try {
			unregisterReceiver(referrerReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// finish() in onCreate skips onPause and onStop
		try {
			unregisterReceiver(referrerReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
