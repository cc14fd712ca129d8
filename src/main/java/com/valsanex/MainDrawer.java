/*
 * Hosts the navigation drawer and swaps the main content fragment for the chosen drawer entry. Two
 * entries first run a server request behind a modal progress dialog. selectItem records the index
 * and builds a fragment, and showFragment commits it; the FAQ tasks set the fragment in
 * onPostExecute and call showFragment themselves. onCreate wires the toolbar, the drawer's four
 * follow-us icons to links read from the local database, and a local receiver for
 * push-registration and push-message broadcasts, live only between onResume and onPause. The push
 * token is sent to the server until the fcmreg preference records success.
 */
package com.valsanex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valsanex.app.FragmentDrawer;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.dialog.ContactDialog;
import com.valsanex.home.AccountFragment;
import com.valsanex.home.AnnouncementFragment;
import com.valsanex.home.FaqFragment;
import com.valsanex.home.FaqFragment2;
import com.valsanex.home.HomeFragment;
import com.valsanex.home.ProfileFragment;
import com.valsanex.home.SurveyFragment;
import com.valsanex.model.FollowUsItem;
import com.valsanex.service.MyReciever;
import com.valsanex.service.PopupService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawer extends AppCompatActivity implements FragmentDrawer.DrawerItemListener {

	private static String TAG = MainDrawer.class.getSimpleName();

	private FragmentDrawer drawerFragment;

	private BroadcastReceiver receiver;

	private CharSequence title;

	/**
	 * Static, so other classes can reach the toolbar and preferences; each onCreate reassigns
	 * them.
	 */
	public static Toolbar toolbar;

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	/**
	 * The drawer index shown last; onBackPressed uses it to choose between returning to index 0
	 * and leaving.
	 */
	int currentPosition;
	public Fragment currentFragment;
	/**
	 * Static copy of the last index passed to selectItem, set before any fragment is chosen.
	 */
	public static int position;
	/**
	 * Follow-us URLs in database row order; rows not present leave their link null.
	 */
	String link1, link2, link3, link4;
	
	/**
	 * Status of the last toggle or FAQ request, written in doInBackground and read in
	 * onPostExecute.
	 */
	Integer apiResult;
	
	/**
	 * Shared by ToggleTask and FaqTask; each creates its own dialog in onPreExecute and dismisses
	 * it in onPostExecute.
	 */
	ProgressDialog progressDialog;

	/**
	 * Sends the stored token with the uid until fcmreg records success; onCreate assigns prefs
	 * just before its first call, and the receiver calls it again on registrationComplete.
	 */
	private void registerDevice() {

		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		// Fetching the device token from shared preferences
		String regId = pref.getString("regId", null);

		// Without a token there is nothing to register; the registrationComplete broadcast
		// brings it later.
		if (!TextUtils.isEmpty(regId) && prefs.getInt("fcmreg", 0)==0) {
			new RegisterTask().execute(prefs.getInt("uid", 0)+"",regId);
		}
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {

		selectItem(position);

	}

	/**
	 * With a network connection, indices 3 and 5 leave currentFragment null, so the showFragment
	 * call below only logs, and the started task shows the fragment later. Index 7 opens a dialog
	 * and keeps the current content. Indices outside 0 to 7 change only position.
	 */
	@SuppressLint("NewApi")
	public void selectItem(int position) {
		// Cleared first, so an entry that builds no fragment makes showFragment skip the
		// transaction.
		currentFragment = null;
		MainDrawer.position = position;
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
		// update the main content by replacing fragments

		switch (position) {
		case 0:
			// open home fragment
			currentPosition = 0;
			currentFragment = new HomeFragment();
			break;

		case 1:
			currentPosition = 1;
			currentFragment = new AccountFragment();
			break;

		case 2:
			currentPosition = 2;
			currentFragment = new ProfileFragment();
			break;

		case 3:
			currentPosition = 3;
			// open faq fragment
			if (info != null && info.isConnected()) {
				new FaqTask().execute();
			}else{
				currentFragment = new FaqFragment();
			}
			break;

		case 4:
			currentPosition = 4;
			currentFragment = new AnnouncementFragment();
			break;
			
		case 5:
			currentPosition = 5;
			// open second faq fragment
			if (info != null && info.isConnected()) {
				new ToggleTask().execute();
			}else{
				currentFragment = new FaqFragment2();
			}
			break;
			
		case 6:
			currentPosition = 6;
			currentFragment = new SurveyFragment();
			break;

		case 7:
			currentPosition = 7;
			// open contact dialog
			ContactDialog cd = new ContactDialog(MainDrawer.this);
			cd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			cd.show();

			break;

		default:
			break;
		}

		showFragment();

	}

	/**
	 * Replaces whatever is in container_body with currentFragment through a committed transaction;
	 * with a null fragment nothing changes.
	 */
	public void showFragment() {
		if (currentFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, currentFragment);
			fragmentTransaction.commit();

		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}

	}

	@Override
	public void onBackPressed() {
		// Away from index 0, back returns to the home entry. On index 0 it cancels HomeFragment's
		// static refresh timer, sends an explicit broadcast to MyReciever, opens Thankyou and
		// finishes this activity.
		if (currentPosition != 0) {
			selectItem(0);

		} else {
			HomeFragment.refreshTimer.cancel();
			sendBroadcast(new Intent(getApplicationContext(), MyReciever.class));
			Intent i = new Intent(this, Thankyou.class);
			// CLEAR_TOP closes any activities above an existing Thankyou instance in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_drawer);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Add a drawable to the toolbar
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#f8e982'>\tGuess & Earn</font>"));
		 getSupportActionBar().setIcon(R.drawable.title_icon);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
		// Actionbar Drawer Toggle
		toolbar.setNavigationIcon(R.drawable.ic_drawer);
		// The drawer fragment is declared in the layout, so it exists once setContentView has run;
		// setUp ties it to the DrawerLayout and toolbar, and item clicks come back to
		// onDrawerItemSelected.
		drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

		drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
		drawerFragment.setItemClickListener(this);

		/**
		 * Remove the popup view if it is still showing
		 */
		if (PopupService.popupView != null && PopupService.windowManager != null) {
			// The static reference is cleared after removal, so a later check here does not try to
			// remove the same view again.
			PopupService.windowManager.removeView(PopupService.popupView);
			PopupService.popupView = null;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		// Replaces the shared helper in AppUtils with one bound to this activity; getAllFollowUs
		// below reads through it.
		AppUtils.adsDb = new AdsDatabaseHelper(this, null, null, 1);

		// receiver for firebase registration and push notification broadcasts
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					// registration completed, handle the `global` topic
					FirebaseMessaging.getInstance().subscribeToTopic("global");

					registerDevice();

				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
					String message = intent.getStringExtra("message");
					Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
					
				}
			}
		};

		// sending the firebase token to the server if not registered yet
		registerDevice();
		
		/**
		 * Setting urls for follow us buttons
		 */
		List<FollowUsItem> list = AppUtils.adsDb.getAllFollowUs();
        if(list.size()>0){
        	// The counter maps the first four rows, in order, to link1 through link4; rows beyond
        	// the fourth are ignored.
        	int c = 1;
        	for (FollowUsItem nm : list) {
        		if(c==1)link1 = nm.getFollowUs();
        		if(c==2)link2 = nm.getFollowUs();
        		if(c==3)link3 = nm.getFollowUs();
        		if(c==4)link4 = nm.getFollowUs();
        		
        		c++;
        	}
        }
        
        // The icons, in the order they are wired here, open link2, link4, link3 and link1 with
        // ACTION_VIEW and then close the drawer.
        FragmentDrawer.googlePlusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             
            	if (link2 == null) return; // fewer follow-us links synced than icons
        		Uri uri = Uri.parse(link2); // missing 'http://' will cause crashed
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
        		//close drawer after action
        		drawerFragment.closeDrawer();
            }
        });
        
        FragmentDrawer.twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             
            	if (link4 == null) return; // fewer follow-us links synced than icons
        		Uri uri = Uri.parse(link4); // missing 'http://' will cause crashed
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
        		//close drawer after action
        		drawerFragment.closeDrawer();
            }
        });
        
        FragmentDrawer.linkedInIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             
            	if (link3 == null) return; // fewer follow-us links synced than icons
        		Uri uri = Uri.parse(link3); // missing 'http://' will cause crashed
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
        		//close drawer after action
        		drawerFragment.closeDrawer();
            }
        });
        
        FragmentDrawer.facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             
            	if (link1 == null) return; // fewer follow-us links synced than icons
        		Uri uri = Uri.parse(link1); // missing 'http://' will cause crashed
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
        		//close drawer after action
        		drawerFragment.closeDrawer();
            }
        });

		// Runs only on a fresh start: with no extras the home entry opens; otherwise myposition
		// picks the entry, and getInt gives 0 when that key is absent.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				selectItem(0);
			} else {
				currentPosition = extras.getInt("myposition");
				selectItem(currentPosition);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// the token service and push broadcasts are delivered in-process while this screen is in front
		IntentFilter filter = new IntentFilter("registrationComplete");
		filter.addAction("pushNotification");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		// The receiver is unregistered before super.onPause, so broadcasts sent while the screen
		// is not in front are not shown.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.share:

			// txtgneurl is a format string; the stored refcode, or "0" when none is stored, fills
			// its placeholder.
			String refString = String.format(getResources().getString(R.string.txtgneurl), MainDrawer.prefs.getString("refcode", "0"));
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "Guess&Earn");
			share.putExtra(Intent.EXTRA_TEXT, "Download, Install & Earn " + refString);
			startActivity(Intent.createChooser(share, "Share Guess&Earn via"));

			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	@SuppressLint("NewApi")
	public void setTitle(CharSequence title) {
		this.title = title;
		getActionBar().setTitle(this.title);
	}
	
	/******
	 **********************ASYNCTASKS***************************
	 ******/
	
	class ToggleTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(MainDrawer.this);
			progressDialog.setTitle("Loading. . .");
			progressDialog.setMessage("Please wait.");
			// A non-cancelable dialog stays up until onPostExecute dismisses it, which blocks
			// input while the request runs.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		/**
		 * Requesting the toggle status in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			JSONObject j = new JSONObject();
			// The request body is an empty JSON object, and only the status code is kept.
			apiResult = AppUtils.syncManager.postJson("http://app-server.example/app/get_tog.php", "POST", j);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			progressDialog.dismiss();
			if (apiResult == 1) {
				
			}
			

			// FaqFragment2 is shown whatever apiResult holds, so the entry opens even when the
			// request fails.
			currentFragment = new FaqFragment2();
			showFragment();

		}

	}
	
	class FaqTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(MainDrawer.this);
			progressDialog.setTitle("Loading. . .");
			progressDialog.setMessage("Please wait.");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		/**
		 * Requesting the faq in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			JSONObject j = new JSONObject();
			// The request body is an empty JSON object, and only the status code is kept.
			apiResult = AppUtils.syncManager.postJson("http://app-server.example/app/get_faq.php", "POST", j);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			progressDialog.dismiss();
			if (apiResult == 1) {
				
			}
			

			// As in ToggleTask, FaqFragment is shown regardless of apiResult.
			currentFragment = new FaqFragment();
			showFragment();

		}

	}

	class RegisterTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... args) {
			int success = 0;
			
			// Building Parameters
		    JSONObject j = new JSONObject();
		    try{
				// args[0] is the uid and args[1] the token, in the order registerDevice passes
				// them.
				j.put("user_id",args[0]);
				j.put("regId",args[1]);
				
				}catch(Exception ex){
					ex.printStackTrace();
				}
		    JSONObject js;
		 // Getting JSON Object
		   js = AppUtils.jsonRequester.makeHttpRequest("http://app-server.example/app/register.php" , "POST", j);
	 
	        // check for success tag
	        try {
	        	// A null response leaves success at 0, so fcmreg stays 0 and registerDevice sends
	        	// the token again on the next onCreate or registrationComplete.
	        	if(js!=null){
	            success = js.getInt("success");
	        	}
	            if (success == 1) {
	            	// Setting fcmreg to 1 is what stops registerDevice from sending the token
	            	// again.
	            	MainDrawer.prefs.edit().putInt("fcmreg", 1).apply();
	            } 
	 
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		    
			return null;
		}

		
		
	}
}
