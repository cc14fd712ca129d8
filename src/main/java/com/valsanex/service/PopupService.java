/*
 * Shows a dialog-style overlay window above other apps, built from the extras of the start intent.
 * onStartCommand copies the routing extras into fields, removes any overlay still attached from an
 * earlier start, and calls showPopup. showPopup inflates the layout, fills title, description and
 * button labels, and attaches the view through the WindowManager. The OK button opens an activity
 * chosen by "dialogNoti" and "intent" and then dismisses the popup; Cancel only dismisses it.
 * popupView and windowManager are static so that each new start and each dismissal reach the same
 * overlay.
 */
package com.valsanex.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsanex.AppUtils;
import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.ResultActivity;
import com.valsanex.Show;
import com.valsanex.ShowOffer;
import com.valsanex.ShowVideo2;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.model.SurveyItem;
import com.valsanex.survey.SelectParam;

import java.util.List;

public class PopupService extends Service{

	/**
	 * Null whenever no overlay is attached; both onStartCommand and dismissPopup check it before
	 * calling removeView.
	 */
	public static View popupView;
	public static WindowManager windowManager;
	Button okButton,cancelButton;
	TextView titleTextView,durationTextView;
	private static final String logTag = PopupService.class.getSimpleName();
	SurveyDatabaseHelper dbHelper;
	/**
	 * Set from the start intent and read later by the OK listener, so the most recent start
	 * decides where OK leads.
	 */
	String dialogNoti,targetIntent,surveyId;
	int notiId;

	/**
	 * Stops the service and detaches the overlay, then clears popupView. A second call finds
	 * popupView null and does nothing.
	 */
	private void dismissPopup() {
		if (popupView != null && windowManager!=null) {
			getApplicationContext().stopService(new Intent(getApplicationContext(),PopupService.class));
			windowManager.removeView(popupView);
			popupView = null;

		}
	}
	
	public static void cancelNotification(Context ctx, int notifyId) {
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    nMgr.cancel(notifyId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every extra is read as a String. "NotiId" must be a decimal integer, e.g. "42" gives
		// notiId 42; otherwise parseInt throws NumberFormatException.
		String description = intent.getStringExtra("Description");
		String title = intent.getStringExtra("dtitle");
		String cancelLabel = intent.getStringExtra("buttonL");
		String okLabel = intent.getStringExtra("buttonR");
		dialogNoti = intent.getStringExtra("dialogNoti");
		targetIntent = intent.getStringExtra("intent");
		notiId=Integer.parseInt(intent.getStringExtra("NotiId"));

		// "BId" is read only for the SelectParam target; for any other target surveyId keeps the
		// value from an earlier start.
		if(targetIntent.equals("SelectParam")){
			surveyId= intent.getStringExtra("BId");
		}
		
		// Removes an overlay left from an earlier start, so at most one popup is attached at a
		// time.
		if (popupView != null && windowManager!=null) {
			windowManager.removeView(popupView );
			popupView = null;
		}
		
		showPopup(title,description,cancelLabel,okLabel);

		// Not sticky: a restart after the process is killed would bring no intent to read.
		return START_NOT_STICKY;
	}

	private void showPopup(String title,String description,String cancelLabel,String okLabel){

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		popupView = View.inflate(getApplicationContext(),R.layout.popupdialog, null);

		popupView.setTag(logTag);

		okButton = (Button)popupView.findViewById(R.id.popOkB);
		cancelButton = (Button)popupView.findViewById(R.id.popCancelB);
		titleTextView=(TextView)popupView.findViewById(R.id.title);
		durationTextView=(TextView)popupView.findViewById(R.id.durationTitle);
		LinearLayout menuEditItemLayout=(LinearLayout)popupView.findViewById(R.id.menuEditItemLayout);

		// Resets the shared AppUtils preference handles; the SelectParam branch below writes
		// through AppUtils.prefs.
		AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AppUtils.prefsEditor = AppUtils.prefs.edit();

		dbHelper=new SurveyDatabaseHelper(getApplicationContext(), null, null, 1);

		int pixelsHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		// Top and bottom margins are each half the screen height, e.g. 1920 px gives 960 px for
		// each.
		int margin=pixelsHeight/2;

		LinearLayout.LayoutParams menuItemLayoutprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		menuItemLayoutprams.topMargin=margin;
		menuItemLayoutprams.bottomMargin=margin;
		popupView.setLayoutParams(menuItemLayoutprams);

		titleTextView.setText(title);
		durationTextView.setText(description);
		cancelButton.setText(cancelLabel);
		okButton.setText(okLabel);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With dialogNoti "1", targetIntent chooses the activity; any other value opens
				// MainDrawer with no extras. An unmatched targetIntent starts nothing and leaves
				// the popup showing, but the notification is still cancelled.
				if(dialogNoti.equals("1")){
					if(targetIntent.equals("show")){
						Intent showIntent= new Intent(getApplicationContext(),Show.class); 
						showIntent.putExtra("NotiRandomId", notiId);
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a Service context rather than from an Activity.
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					else if(targetIntent.equals("showoffer")){
						Intent showIntent= new Intent(getApplicationContext(),ShowOffer.class); 
						showIntent.putExtra("NotiRandomId", notiId);
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					else if(targetIntent.equals("ResultActivity")){
						Intent showIntent= new Intent(getApplicationContext(),ResultActivity.class); 
						showIntent.putExtra("NotiRandomId", notiId);
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					else if(targetIntent.equals("MainDrawer")){
						Intent showIntent= new Intent(getApplicationContext(),MainDrawer.class); 
						showIntent.putExtra("myposition", 4);
						showIntent.putExtra("NotiRandomId", notiId);
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					else if(targetIntent.equals("ShowVideo2")){
						Intent showIntent= new Intent(getApplicationContext(),ShowVideo2.class); 
						showIntent.putExtra("NotiRandomId", notiId);
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					else if(targetIntent.equals("SelectParam")){
						// The survey is looked up by the "BId" value. Its first row supplies cost
						// and question, so an id with no rows makes get(0) throw
						// IndexOutOfBoundsException.
						String noOfCategories=String.valueOf(dbHelper.countCategories(surveyId));
						List<SurveyItem> surveyItem = dbHelper.getSurveyById(surveyId);
						// Cost and survey id go into default preferences, while the question and
						// category count travel as extras on the intent.
						AppUtils.prefs.edit().putString("scost", surveyItem.get(0).getSurveyCost()).apply();
						AppUtils.prefs.edit().putString("sid", surveyId).apply();
						Intent showIntent= new Intent(getApplicationContext(),SelectParam.class); 
						showIntent.putExtra("NotiRandomId", notiId);
						showIntent.putExtra("squestion", surveyItem.get(0).getSurveyQuestion());
						showIntent.putExtra("noOfCategories", noOfCategories);
						showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(showIntent);
						dismissPopup();
					}
					// Runs after whichever branch matched, removing the notification with the id
					// given in "NotiId".
					cancelNotification(getApplicationContext(),notiId);
				}
				else{
					Intent i = new Intent(getApplicationContext(),MainDrawer.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					dismissPopup();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});

		// TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission. The flags
		// show the window over the lock screen, dismiss the keyguard, and turn the screen on and
		// keep it on while the popup is shown.
		WindowManager.LayoutParams paramsF = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.RGBA_8888);


		popupView.setVisibility(View.VISIBLE);
		// The WindowManager params passed here take the place of the LinearLayout params set
		// earlier on popupView.
		windowManager.addView(popupView, paramsF);
		windowManager.updateViewLayout(popupView, paramsF);

	}



}
