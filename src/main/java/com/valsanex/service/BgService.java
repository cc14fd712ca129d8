/*
 * Runs as a started Android service that, on each start, reopens the preference and database
 * handles held in AppUtils, resets the daily earnings state when the stored date is behind today,
 * and, while a network is connected, uploads pending local records. Survey ratings, notification
 * interaction logs, sponsor views and ad guess stats are each copied into their own parallel
 * lists, and each list set is posted as a JSON array by its own AsyncTask. After a result of 1,
 * local tracking rows are deleted, and the lists are cleared after every attempt. Because queueing
 * is skipped while a list set is non-empty, a repeated start does not queue the same rows twice
 * during an upload. Inactive ads are downloaded on a pool thread and marked active once both of
 * their files exist on disk.
 */
package com.valsanex.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valsanex.AppUtils;
import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.SyncManager;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.game.ShowAd;
import com.valsanex.model.AdDetails;
import com.valsanex.model.AdStats;
import com.valsanex.model.CategoryItem;
import com.valsanex.model.ChannelItem;
import com.valsanex.model.NotificationDetails;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SponsorTracking;
import com.valsanex.model.SurveyItem;
import com.valsanex.model.UserPoints;
import com.valsanex.model.ViewLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance persists across onStartCommand calls, so the list fields below keep their contents
 * between starts until an upload task clears them.
 */
public class BgService extends Service {
	SyncManager apiClient;
	UserPoints earnings;
	ViewsDatabaseHelper earningsDb;
	/**
	 * today and fileDate hold yyyy-MM-dd strings; adsFirst is the "getAdsFirst" preference read
	 * once per start; adMaxId and adCount are copied into every ad stats row.
	 */
	String today, fileDate, adMaxId, adCount; int adsFirst;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ConnectivityManager connMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		apiClient = new SyncManager();
		// These AppUtils statics are replaced on every start, so other code reading AppUtils sees
		// the instances created here.
		AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AppUtils.prefsEditor = AppUtils.prefs.edit();
		AppUtils.sponsorViews = new AdTrackingDatabase(getApplicationContext(), null, null, 1);
		AppUtils.sponsorRepository = new SponsorDatabase(getApplicationContext(), null, null, 1);
		AppUtils.adsDb = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);
		earningsDb = new ViewsDatabaseHelper(getApplicationContext(), null, null, 1);
		AppUtils.surveyDb = new SurveyDatabaseHelper(getApplicationContext(), null, null, 1);
		// Row 1 supplies the referral and total points that go into each ad stats row.
		earnings = earningsDb.findById(1);
		adsFirst = AppUtils.prefs.getInt("getAdsFirst", 0);
		// Kept as a string and parsed again when compared against the "alimit" preference.
		adCount = String.valueOf(AppUtils.adsDb.countPendingAds());
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = inputFormat.format(cal.getTime());
		// "fdate" stores the last day the daily reset ran.
		fileDate = AppUtils.prefs.getString("fdate", "");
		// With no stored date, today is used, so the first run is not treated as a new day and
		// nothing is reset.
		if(fileDate.equals("")) fileDate = inputFormat.format(cal.getTime());
		SimpleDateFormat mydate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = mydate.parse(fileDate);
			Date date2 = mydate.parse(today);
			// A negative compareTo means the stored day is earlier than today, for example the
			// previous day; equal dates skip the reset.
			if(date1.compareTo(date2)<0) {
				AppUtils.prefs.edit().putString("fdate", today).apply();
				// This reads "todayEarn" before it is reset below, so the alert is shown only when
				// the finished day ended at exactly "0.0".
				if(AppUtils.prefs.getString("todayEarn", "").equals("0.0"))
					if(!AppUtils.prefs.getString("fdate", "").equals("")) 
						showAdNotification(getApplicationContext(), "Watch Ads & Earn Money");
				// Today's earnings restart at "0.0" after the check above has read the old value.
				AppUtils.prefs.edit().putString("todayEarn", "0.0").apply();
				// removeOldAds reads the today field, which has already been set above.
				removeOldAds(getApplicationContext());
			}
		} catch (ParseException p) { p.printStackTrace(); }
		// The date rollover above runs offline as well; every upload and download below needs an
		// active connection.
		if (networkInfo != null && networkInfo.isConnected()) {
			AppUtils.completedSurveys = (ArrayList<SurveyItem>) AppUtils.surveyDb.getCompletedSurveys();
			// An empty programIds means no RateUploadTask is pending, since only its onPostExecute
			// clears the list.
			if(AppUtils.completedSurveys.size()>0 && programIds.isEmpty()) {
				for (SurveyItem survey : AppUtils.completedSurveys) {
					AppUtils.surveyPrograms = (ArrayList<ProgramItem>) AppUtils.surveyDb.getActiveProgramsForSurvey(survey.getSurveyId());
					if(AppUtils.surveyPrograms.size()>0) {
						// For example, a survey with three active programs adds its id and
						// notification id once, followed by "0","0", so all four lists grow by
						// three and stay aligned by index.
						int surveyIdsAdded = 0;
						for (ProgramItem program : AppUtils.surveyPrograms) {
							programIds.add(program.getProgramId());
							rates.add(program.getRating());
							// only the first program of a survey carries its survey and notification ids
							if(surveyIdsAdded==0) {
								surveyIds.add(survey.getSurveyId());
								surveyNotiIds.add(String.valueOf(survey.getNotiId()));
								surveyIdsAdded++;
							}
							else {
								surveyIds.add("0");
								surveyNotiIds.add("0");
							}
						}
						AppUtils.surveyPrograms.clear();
					}
				}
				// A single upload is sent for all completed surveys after every survey has been
				// gathered.
				new RateUploadTask().execute();
			}
			final List<AdDetails> adLists = AppUtils.adsDb.getInactiveAds();
			// cacheAdFiles blocks on each download, so it runs on the pool thread instead of the
			// main thread.
			if(adLists.size() > 0) AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() { cacheAdFiles(adLists); }
			});
			List<ViewLog> vLogs = AppUtils.adsDb.getSeenNotiTracks();
			// queueNotiStats appends to the notification lists, so it runs only when the previous
			// batch has been cleared.
			if(vLogs.size() > 0 && notiIds.isEmpty()) queueNotiStats(vLogs);
			List<SponsorTracking> stLists = AppUtils.sponsorViews.getSponsorViews();
			// The sponsor lists are AppUtils statics, and an empty tracking id list means no
			// sponsor upload is pending.
			if(stLists.size() > 0 && AppUtils.sponsorTrackingIds.isEmpty()) {
				for (SponsorTracking stInfo : stLists) {
					AppUtils.sponsorTrackingIds.add(stInfo.getTrackingId());
					AppUtils.sponsorAdIds.add(String.valueOf(stInfo.getSponsorAd()));
					AppUtils.sponsorCompleteViews.add(String.valueOf(stInfo.getCompleteViews()));
					AppUtils.sponsorSkipViews.add(String.valueOf(stInfo.getSkipViews()));
					AppUtils.sponsorWatchTimes.add(String.valueOf(stInfo.getWatchTime()));
				}
				new SponsorUploadTask().execute();
			}
			// statsUploading is set before any stats task starts and is reset only in
			// AdsStatsUploadTask.onPostExecute or in the empty case below, so overlapping starts
			// send one batch at a time.
			if(adsFirst==0 && AppUtils.statsUploading==0 && AppUtils.prefs.getInt("getAdsFirst", 0)==0) {
				AppUtils.statsUploading=1;
				maxGuessId = AppUtils.adsDb.getMaxGuessId();
				List<AdStats> guessTracks;
				try {
					// When ShowAd.currentAd is set, the tracks are fetched with maxGuessId as the
					// bound instead of all of them; a NullPointerException on that path falls back
					// to fetching all tracks.
					if (ShowAd.currentAd != null) guessTracks = AppUtils.adsDb.getGuessTracksBelow(maxGuessId);
					else guessTracks = AppUtils.adsDb.getAllGuessTracks();
				} catch (NullPointerException n) { n.printStackTrace(); guessTracks = AppUtils.adsDb.getAllGuessTracks(); }
				// Example: with adCount "3" and "alimit" "10", 3 < 10, so the upload runs even
				// with no guess tracks. With the default "alimit" of "0", this branch is never
				// taken, because a count cannot be negative.
				if(Integer.parseInt(adCount)<Integer.parseInt(AppUtils.prefs.getString("alimit", "0"))) {
					if(guessTracks.size() > 0) {
						for (AdStats adinfo : guessTracks) {
							// All eleven stats lists receive one entry per track in the same
							// order, which the index-based loop in doInBackground relies on.
							AppUtils.guessTrackIds.add(adinfo.getGtId());
							AppUtils.adIds.add(adinfo.getAdId());
							AppUtils.successViews.add(adinfo.getSuccessViews());
							AppUtils.failureViews.add(adinfo.getFailureViews());
							AppUtils.dialHits.add(adinfo.getDial());
							AppUtils.orderHits.add(adinfo.getOrder());
							AppUtils.shareHits.add(adinfo.getShare());
							AppUtils.detailHits.add(adinfo.getDetail());
							AppUtils.mapHits.add(adinfo.getMap());
							AppUtils.myLikes.add(adinfo.getMyLike());
							AppUtils.skipViews.add(adinfo.getSkipViews());
							AppUtils.watchTimes.add(adinfo.getWatchTime());
						}
					}
					adMaxId = String.valueOf(AppUtils.adsDb.getMaxAdId());
					AppUtils.pendingCount=1;
					new AdsStatsUploadTask().execute();
				}
				else {
					// At or above the limit, the server is contacted only when there are tracks to
					// send.
					if(guessTracks.size() > 0) {
						for (AdStats adinfo : guessTracks) {
							AppUtils.guessTrackIds.add(adinfo.getGtId());
							AppUtils.adIds.add(adinfo.getAdId());
							AppUtils.successViews.add(adinfo.getSuccessViews());
							AppUtils.failureViews.add(adinfo.getFailureViews());
							AppUtils.dialHits.add(adinfo.getDial());
							AppUtils.orderHits.add(adinfo.getOrder());
							AppUtils.shareHits.add(adinfo.getShare());
							AppUtils.detailHits.add(adinfo.getDetail());
							AppUtils.mapHits.add(adinfo.getMap());
							AppUtils.myLikes.add(adinfo.getMyLike());
							AppUtils.skipViews.add(adinfo.getSkipViews());
							AppUtils.watchTimes.add(adinfo.getWatchTime());
						}
						adMaxId = String.valueOf(AppUtils.adsDb.getMaxAdId());
						AppUtils.pendingCount=1;
						new AdsStatsUploadTask().execute();					
					} else AppUtils.statsUploading=0;
				}
			}
		}
		// Returns the default start mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts the queued guess stats for each ad, or an empty body to the getAdsFirst endpoint when
	 * adsFirst is 1. Afterwards it deletes the sent tracks and all allocated ads.
	 */
	class AdsStatsUploadTask extends AsyncTask<String, String, String> {
		/**
		 * Holds the int returned by postJson; only 1 leads to deleting local tracks.
		 */
		int lastResult;
		@Override
		protected String doInBackground(String... args) {
			if(adsFirst==0) {
				List<NameValuePair> adfields = new ArrayList<NameValuePair>();
				for(Integer adId : AppUtils.adIds) adfields.add(new BasicNameValuePair("ads_id[]", String.valueOf(adId)));
				for(Integer successViews : AppUtils.successViews) adfields.add(new BasicNameValuePair("successViews[]", String.valueOf(successViews)));
				for(Integer failureViews : AppUtils.failureViews) adfields.add(new BasicNameValuePair("failureViews[]", String.valueOf(failureViews)));
				for(Integer dial : AppUtils.dialHits) adfields.add(new BasicNameValuePair("dial[]", String.valueOf(dial)));
				for(Integer order : AppUtils.orderHits) adfields.add(new BasicNameValuePair("order[]", String.valueOf(order)));
				for(Integer share : AppUtils.shareHits) adfields.add(new BasicNameValuePair("share[]", String.valueOf(share)));
				for(Integer detail :AppUtils.detailHits) adfields.add(new BasicNameValuePair("detail[]", String.valueOf(detail)));
				for(Integer map : AppUtils.mapHits) adfields.add(new BasicNameValuePair("map[]", String.valueOf(map)));
				for(Integer myLike : AppUtils.myLikes) adfields.add(new BasicNameValuePair("myLike[]", String.valueOf(myLike)));
				for(Integer skipViews : AppUtils.skipViews) adfields.add(new BasicNameValuePair("AdsSkipViews[]", String.valueOf(skipViews)));
				for(Integer adWatchTime : AppUtils.watchTimes) adfields.add(new BasicNameValuePair("watchTime[]", String.valueOf(adWatchTime)));
			}
			JSONObject jObj = new JSONObject();
			try {
				JSONArray jArray = new JSONArray();
				if(adsFirst==0) {
					// With no tracks queued, a zero entry is added to every list, so the request
					// still carries the user id, earnings, adMaxId and adCount.
					if(AppUtils.adIds.size()==0) {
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
						JSONObject jAdsDetail2 = new JSONObject();
						jAdsDetail2.put("ads_id", AppUtils.adIds.get(0));
						jAdsDetail2.put("successViews", AppUtils.successViews.get(0));
						jAdsDetail2.put("failureViews", AppUtils.failureViews.get(0));
						jAdsDetail2.put("dial", AppUtils.dialHits.get(0));
						jAdsDetail2.put("order", AppUtils.orderHits.get(0));
						jAdsDetail2.put("share", AppUtils.shareHits.get(0));
						jAdsDetail2.put("detail", AppUtils.detailHits.get(0));
						jAdsDetail2.put("map", AppUtils.mapHits.get(0));
						jAdsDetail2.put("myLike", AppUtils.myLikes.get(0));
						jAdsDetail2.put("AdsSkipViews", AppUtils.skipViews.get(0));
						jAdsDetail2.put("watchTime", AppUtils.watchTimes.get(0));
						jAdsDetail2.put("ads_uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
						jAdsDetail2.put("ref_earning", earnings.getRefPoint());
						jAdsDetail2.put("total_earning", String.valueOf(earnings.getTotalPoint()));
						jAdsDetail2.put("adMaxId", adMaxId);
						jAdsDetail2.put("adCount", adCount);
						jArray.put(jAdsDetail2);
					}
					// Index i is read from all eleven lists together, so they must hold the same
					// number of entries. Each row also repeats the user, earnings and ad counters.
					for (int i = 0; i < AppUtils.adIds.size(); i++) {
						JSONObject jAdsDetail = new JSONObject();
						jAdsDetail.put("ads_id", AppUtils.adIds.get(i));
						jAdsDetail.put("successViews", AppUtils.successViews.get(i));
						jAdsDetail.put("failureViews", AppUtils.failureViews.get(i));
						jAdsDetail.put("dial", AppUtils.dialHits.get(i));
						jAdsDetail.put("order", AppUtils.orderHits.get(i));
						jAdsDetail.put("share", AppUtils.shareHits.get(i));
						jAdsDetail.put("detail", AppUtils.detailHits.get(i));
						jAdsDetail.put("map", AppUtils.mapHits.get(i));
						jAdsDetail.put("myLike", AppUtils.myLikes.get(i));
						jAdsDetail.put("AdsSkipViews", AppUtils.skipViews.get(i));
						jAdsDetail.put("watchTime", AppUtils.watchTimes.get(i));
						jAdsDetail.put("ads_uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
						jAdsDetail.put("ref_earning", earnings.getRefPoint());
						jAdsDetail.put("total_earning", String.valueOf(earnings.getTotalPoint()));
						jAdsDetail.put("adMaxId", adMaxId);
						jAdsDetail.put("adCount", adCount);
						jArray.put(jAdsDetail);
					}
					jObj.put("ads_detail", jArray);
					Log.d("json: ", jObj.toString());
				}
			} catch (Exception ex) { ex.printStackTrace(); }
			// The endpoint depends on adsFirst; a result of 1 resets the "getAdsFirst" preference
			// to 0, so later starts take the stats path.
			lastResult = apiClient.postJson((adsFirst==1) ? "http://api.example/app/getAdsFirst.php" : "http://api.example/app/getAds.php", "POST", jObj);
			if(lastResult==1) AppUtils.prefs.edit().putInt("getAdsFirst", 0).apply();
			return null;
		}
		@Override
		protected void onPostExecute(String url) {
			if(adsFirst==0) {
				if(lastResult==1) {
					// Guess tracks are deleted only after the server returns 1; on any other
					// result they stay in the database and are picked up again on a later start.
					for (int i = 0; i < AppUtils.guessTrackIds.size(); i++) {
						AppUtils.adsDb.deleteGuessTrack(AppUtils.guessTrackIds.get(i));
					}
				}
			}
			// The lists are cleared after every attempt, success or not, because the queueing code
			// in onStartCommand appends without clearing.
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
			// Allocated ads are deleted whatever the upload result was. Type "1" ads are stored as
			// id.mp4 in the Ads folder; other types are located by findImage from the id prefix.
			List<AdDetails> list_ads = AppUtils.adsDb.getAllocatedAds();
			if(list_ads.size() > 0) {
				for (AdDetails adC : list_ads) {
					AppUtils.adsDb.deleteAd(adC.getAdId());
					if(adC.getAdType().equals("1")) {
						try { AppUtils.deleteFileInDir("/data/data/com.valsanex/"+"Ads", adC.getAdId()+".mp4"); } 
						catch (FileNotFoundException e) { e.printStackTrace(); }
					} else {
						String path = AppUtils.findImage("/data/data/com.valsanex/Ads/"+adC.getAdId());
						try { AppUtils.deleteQuietly(path); } catch (FileNotFoundException e) { e.printStackTrace(); }
					}
				}
			}
			// The flag is released last, so a start that arrives during this cleanup does not
			// queue a new batch.
			AppUtils.statsUploading=0;
		}
	}

	/**
	 * Appends nine values per log entry to the notification lists in the same order, then starts
	 * one upload for the whole batch.
	 */
	public void queueNotiStats(List<ViewLog> vLogs) {
		for (ViewLog log : vLogs) {
			notiIds.add(String.valueOf(log.getId()));
			dialHits.add(String.valueOf(log.getDial()));
			orderHits.add(String.valueOf(log.getOrder()));
			shareHits.add(String.valueOf(log.getShare()));
			detailHits.add(String.valueOf(log.getDetail()));
			mapHits.add(String.valueOf(log.getMap()));
			myLikes.add(String.valueOf(log.getMyLike()));
			watchTimes.add(String.valueOf(log.getWatchTime()));
			skips.add(String.valueOf(log.getSkipCount()));
		}
		new NotiDetailUploadTask().execute();
	}

	class NotiDetailUploadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> adfields = new ArrayList<NameValuePair>();
			for(String notiId : notiIds) adfields.add(new BasicNameValuePair("NId[]", notiId));
			for(String dialHit : dialHits) adfields.add(new BasicNameValuePair("dialhit[]", dialHit));
			for(String orderHit : orderHits) adfields.add(new BasicNameValuePair("orderhit[]", orderHit));
			for(String shareHit : shareHits) adfields.add(new BasicNameValuePair("sharehit[]", shareHit));
			for(String detailHit : detailHits) adfields.add(new BasicNameValuePair("detailhit[]", detailHit));
			for(String mapHit : mapHits) adfields.add(new BasicNameValuePair("maphit[]", mapHit));
			for(String myLike : myLikes) adfields.add(new BasicNameValuePair("NMyLike[]", myLike));
			for(String watchTime : watchTimes) adfields.add(new BasicNameValuePair("NWatchTime[]", watchTime));
			for(String skip : skips) adfields.add(new BasicNameValuePair("NSkip[]", skip));
			JSONObject jObj = new JSONObject();
			try {
				JSONArray jArray = new JSONArray();
				// Each row joins the nine values at index i with the user id from preferences.
				for (int i = 0; i < notiIds.size(); i++) {
					JSONObject jAdsDetail = new JSONObject();
					jAdsDetail.put("NId", notiIds.get(i));
					jAdsDetail.put("dialhit", dialHits.get(i));
					jAdsDetail.put("orderhit", orderHits.get(i));
					jAdsDetail.put("sharehit", shareHits.get(i));
					jAdsDetail.put("detailhit", detailHits.get(i));
					jAdsDetail.put("maphit", mapHits.get(i));
					jAdsDetail.put("NMyLike", myLikes.get(i));
					jAdsDetail.put("NWatchTime", watchTimes.get(i));
					jAdsDetail.put("NSkip", skips.get(i));
					jAdsDetail.put("uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
					jArray.put(jAdsDetail);
				}
				jObj.put("ads_detail", jArray);
				Log.d("json: ", jObj.toString());
			} catch (Exception ex) { ex.printStackTrace(); }
			// Status 1 deletes the sent tracks on this worker thread before onPostExecute runs; 0,
			// 2 and any other value keep the rows for a later start.
			Integer status = AppUtils.syncManager.postJson("http://api.example/app/update_noti_detail.php", "POST", jObj);
			if(status==0) {}
			else {
				switch(status) {
				case 1:
					for(String nId : notiIds) AppUtils.adsDb.deleteNotiTrack(nId);
					break;
				case 2: break;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String url) {
			// The lists are cleared whatever the status, which lets the isEmpty check in
			// onStartCommand admit the next batch.
			notiIds.clear();
			dialHits.clear();
			orderHits.clear();
			shareHits.clear();
			detailHits.clear();
			mapHits.clear();
			myLikes.clear();
			watchTimes.clear();
			skips.clear();
		}
	}

	/**
	 * Being synchronized on the service, overlapping calls from successive starts run one after
	 * another. An ad is marked active only when both its media file and its brand logo exist after
	 * the downloads.
	 */
	public synchronized void cacheAdFiles(List<AdDetails> adLists) {
		for (AdDetails adInfo : adLists) {
			// Both paths need an extension: the lookahead splits at the last dot only, so
			// "media/clip.v2.mp4" becomes "media/clip.v2" and "mp4".
			String[] cacheAdsFormat = adInfo.getAdPath().split("\\.(?=[^\\.]+$)");
			String[] cacheLogoFormat = adInfo.getBrandLogo().split("\\.(?=[^\\.]+$)");
			String adtype = cacheAdsFormat[1];
			String logotype = cacheLogoFormat[1];
			String filepath = adInfo.getAdPath();
			String brandpath = adInfo.getBrandLogo();
			// Files are named by ad id plus the original extension, which matches the id.mp4 name
			// that AdsStatsUploadTask deletes.
			downloadFile(filepath, adInfo.getAdId()+"."+adtype, "Ads");
			downloadFile(brandpath, adInfo.getAdId()+"."+logotype, "brandLogo");
			String fname = adInfo.getAdId()+"."+adtype;
			String bname = adInfo.getAdId()+"."+logotype;
			File ad = new File("/data/data/com.valsanex/"+"Ads"+"/");
			File brand = new File("/data/data/com.valsanex/" + "brandLogo" + "/");
			String adFilePath = ad + "/" + fname;
			String logoFilePath = brand + "/" + bname;
			File adFile = new File(adFilePath);
			File logoFile = new File(logoFilePath);
			// This check is reliable because downloadFile returns only after its thread ends. A
			// failed download deletes its file, so the ad stays inactive and is tried again on a
			// later start.
			if(adFile.exists() && logoFile.exists())
				AppUtils.adsDb.markAdActive(adInfo.getAdId());
		}
	}

	@SuppressLint("SdCardPath")
	protected void downloadFile(final String fileUrl, final String fileName, final String folderName) {
		File folder = new File("/data/data/com.valsanex/" + folderName + "/");
		if (!folder.exists() )
			folder.mkdirs();
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(fileUrl);
					Log.i("FILE_NAME", "File name is " + fileName);
					Log.i("FILE_URLLINK", "File URL is " + url);
					URLConnection ucon = url.openConnection();
					ucon.setConnectTimeout(14000);
					ucon.setReadTimeout(20000); 
					ucon.connect();
					long fileSize = ucon.getContentLength();
					Log.d("DOWNLOAD_IMAGE", "Length of file: " + fileSize);
					InputStream is = new BufferedInputStream(ucon.getInputStream());
					String targetFileName = folder + "/" + fileName;
					File resultfile = new File(targetFileName);
					OutputStream output;
					// an existing file from an earlier try is written over from the start
					if (resultfile.exists()) {
						int file_size = (int) resultfile.length();
						Log.d("FILE WAS DOWNLOADED", "Length of file: " + file_size);
						output = new FileOutputStream(targetFileName, false);
					} else {
						output = new FileOutputStream(targetFileName);
					}
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Copies the stream in 1024-byte chunks until read returns -1 at end of
					// stream.
					while ((count = is.read(data)) != -1) {
						total += count;
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					is.close();
				} catch (Exception e) { e.printStackTrace(); new File(folder, fileName).delete(); }
			}
		};
		downloadThread.start();
		try {
			// The calling thread waits here, which turns the threaded download into a blocking
			// call for cacheAdFiles.
			downloadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			downloadThread.interrupt();
		}
	}


	/**
	 * For each notification that getExpiredNotifications returns for today, this cancels the shown
	 * notification by its stored random id, deletes its track and notification rows, and removes
	 * its media file from AppUtils.mediaDir.
	 */
	public void removeOldAds(Context c) {
		List<NotificationDetails> notiLists = AppUtils.adsDb.getExpiredNotifications(today);
		if(notiLists.size() > 0) {
			for (NotificationDetails notiDetail : notiLists) {
				String nid = notiDetail.getNotiId();
				// The stored random id must be a numeric string, because parseInt converts it to
				// the id that was passed to the notification manager.
				AppUtils.cancelNotification(c, Integer.parseInt(notiDetail.getNotiRandomId()));
				AppUtils.adsDb.deleteNotiTrack(nid);
				AppUtils.adsDb.deleteNotification(nid);
				String path = AppUtils.findMedia(AppUtils.mediaDir + nid);
				// Video media is deleted by its id.mp4 name; any other media is deleted through
				// the path that findMedia resolved.
				if(path.contains(".mp4")) {
					try {
						AppUtils.deleteFileInDir(AppUtils.mediaDir, nid + ".mp4");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				else {
					try { AppUtils.deleteQuietly(path); } catch (FileNotFoundException e) { e.printStackTrace(); }
				}
			}
		}
	}

	/**
	 * Posts the queued program ratings as a "user_rate" array and, when the response has "success"
	 * 1, deletes every local record of the rated surveys.
	 */
	class RateUploadTask extends AsyncTask<String, String, String> {
		int lastResult;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> adfields = new ArrayList<NameValuePair>();
			for(String pIds : programIds) adfields.add(new BasicNameValuePair("program_id[]", pIds));
			for(String rate : rates) adfields.add(new BasicNameValuePair("rate[]", rate));
			for(String sids : surveyIds) adfields.add(new BasicNameValuePair("sid[]", sids));
			for(String nids : surveyNotiIds) adfields.add(new BasicNameValuePair("nid[]", nids));
			JSONObject jObj = new JSONObject();
			try {
				JSONArray jArray = new JSONArray();
				// One row per rated program; rows after the first program of each survey carry "0"
				// as sid and nid.
				for (int i = 0; i < programIds.size(); i++) {
					JSONObject jAdsDetail = new JSONObject();
					jAdsDetail.put("program_id", programIds.get(i));
					jAdsDetail.put("rate", rates.get(i));
					jAdsDetail.put("sid", surveyIds.get(i));
					jAdsDetail.put("nid", surveyNotiIds.get(i));
					jAdsDetail.put("uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
					jArray.put(jAdsDetail);
				}
				jObj.put("user_rate", jArray);
			} catch (Exception ex) { ex.printStackTrace(); }
			JSONObject jsonObject = AppUtils.jsonRequester.makeHttpRequest("http://api.example/app/insert_rate.php", "POST", jObj);
			// A null response or a missing "success" key leaves lastResult at its default of 0, so
			// nothing is deleted.
			try { if(jsonObject != null) lastResult = jsonObject.getInt("success"); } catch (JSONException e1) { e1.printStackTrace(); } 
			switch(lastResult){
			case 1: 
				break;
			case 0:
				break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String url) {
			if(lastResult==1) {
				// Deletes child records before their parents: category and channel images, then
				// programs, channels, categories, and finally the survey row.
				for(String sid : surveyIds) {
					List<CategoryItem> categoryLists = AppUtils.surveyDb.getCategoriesBySurvey(sid);
					for(CategoryItem catInfo : categoryLists) {
						String catImg = AppUtils.findMedia("/data/data/com.valsanex"+"/SurveyCategory/"+catInfo.getCategoryId());
						try { AppUtils.deleteQuietly(catImg); } catch (FileNotFoundException e) { e.printStackTrace(); }
						List<ChannelItem> channelLists = AppUtils.surveyDb.getChannelsByCategory(catInfo.getCategoryId());
						for(ChannelItem channel : channelLists) {
							String chImg = AppUtils.findMedia("/data/data/com.valsanex"+"/SurveyChannel/"+channel.getChannelId());
							try { AppUtils.deleteQuietly(chImg); } catch (FileNotFoundException e) { e.printStackTrace(); }
							List<ProgramItem> iProgram = AppUtils.surveyDb.getProgramsByChannel(channel.getChannelId());
							for(ProgramItem iProgItem : iProgram) {
								AppUtils.surveyDb.deleteProgramById(iProgItem.getProgramId());
							}
							AppUtils.surveyDb.deleteChannelById(channel.getChannelId());
						}
						AppUtils.surveyDb.deleteCategoryById(catInfo.getCategoryId());
					}
					AppUtils.surveyDb.deleteSurveyById(sid);
				}
			}
			// The lists are cleared after every attempt, so the programIds check in onStartCommand
			// can queue ratings again.
			programIds.clear();
			rates.clear();
			surveyIds.clear();
			surveyNotiIds.clear();
		}
	}

	/**
	 * Posts the queued sponsor view counts as a "sponsor" array and deletes the matching tracking
	 * rows when the result is 1.
	 */
	class SponsorUploadTask extends AsyncTask<String, String, String> {
		int lastResult;
		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> adfields = new ArrayList<NameValuePair>();
			for(String adId : AppUtils.sponsorAdIds) adfields.add(new BasicNameValuePair("ads_id[]", adId));
			for(String completeViews : AppUtils.sponsorCompleteViews) adfields.add(new BasicNameValuePair("c_views[]", completeViews));
			for(String skipViews : AppUtils.sponsorSkipViews) adfields.add(new BasicNameValuePair("s_views[]", skipViews));
			for(String watchTime : AppUtils.sponsorWatchTimes) adfields.add(new BasicNameValuePair("watchTime[]", watchTime));
			JSONObject jObj = new JSONObject();
			try {
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < AppUtils.sponsorAdIds.size(); i++) {
					JSONObject jAdsDetail = new JSONObject();
					jAdsDetail.put("ads_id", AppUtils.sponsorAdIds.get(i));
					jAdsDetail.put("c_views", AppUtils.sponsorCompleteViews.get(i));
					jAdsDetail.put("s_views", AppUtils.sponsorSkipViews.get(i));
					jAdsDetail.put("watchTime", AppUtils.sponsorWatchTimes.get(i));
					jAdsDetail.put("uid", String.valueOf(AppUtils.prefs.getInt("uid", 0)));
					jArray.put(jAdsDetail);
				}
				jObj.put("sponsor", jArray);
				Log.d("json: ", jObj.toString());
			} catch (Exception ex) { ex.printStackTrace(); }
			lastResult = AppUtils.syncManager.postJson("http://api.example/app/updateSponsorViews.php", "POST", jObj);
			return null;
		}
		@Override
		protected void onPostExecute(String url) {
			// On any other result, the tracking rows remain and are queued again by a later start.
			if(lastResult==1) {
				for (int trackingId : AppUtils.sponsorTrackingIds) {
					AppUtils.sponsorViews.deleteSponsorView(trackingId);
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
	 * Set on each stats run and used as the bound when an ad is being shown.
	 */
	int maxGuessId=0;

	/**
	 * Rating lists: index i of all four lists describes one program row; they are filled in
	 * onStartCommand and cleared by RateUploadTask.
	 */
	List<String> programIds = new ArrayList<String>();
	List<String> rates 		= new ArrayList<String>();

	List<String> surveyIds 	= new ArrayList<String>();
	List<String> surveyNotiIds = new ArrayList<String>();

	/**
	 * Notification stat lists: index i of all nine lists describes one ViewLog; they are filled by
	 * queueNotiStats and cleared by NotiDetailUploadTask.
	 */
	List<String> notiIds = new ArrayList<String>();
	List<String> dialHits = new ArrayList<String>();
	List<String> orderHits = new ArrayList<String>();
	List<String> shareHits = new ArrayList<String>();
	List<String> detailHits = new ArrayList<String>();
	List<String> mapHits = new ArrayList<String>();
	List<String> myLikes = new ArrayList<String>();
	List<String> watchTimes = new ArrayList<String>();
	List<String> skips = new ArrayList<String>();

	/**
	 * Posts an alert whose tap opens MainDrawer with "myposition" 0 and dismisses the alert.
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
	 */
	protected static void showAdNotification(Context mContext, String message) {
		Uri soundUri 		= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent mIntent 		= new Intent(mContext, MainDrawer.class);
		mIntent.putExtra("myposition", 0);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
		.setSmallIcon(R.drawable.ic_notification)
		.setTicker("Guess N Earn - Ad Alert"+message)
		.setContentTitle("Guess N Earn")
		.setContentText(message)
		.setContentIntent(pIntent)
		.setAutoCancel(true);
		Random randomGenerator = new Random(); 
		// nextInt(8999) gives 0 to 8998, so the id falls between 1000 and 9998, and repeated
		// alerts usually do not replace one another.
		int m = randomGenerator.nextInt(8999) + 1000;
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(m, builder.build());
	}
}
