/*
 * Shows one chosen channel's programs, each with a rating bar, saves the ratings to the survey
 * database, and steps through every chosen channel and category, ending by crediting points and
 * uploading ratings. Progress lives in shared preferences: chennelcount drops once per rated
 * channel, maincategory once per finished category, and a flag keyed by each channel's title marks
 * channels still to rate. onCreate either finishes the survey when chennelcount is zero or shows
 * the first flagged channel. The Next handler stores the ratings, updates the counters and
 * relaunches this screen or returns to SelectChannel. SubmitRatesTask posts the collected ratings
 * and, on success, deletes the uploaded surveys' rows and images before opening MainDrawer.
 */
package com.valsanex.survey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.CategoryItem;
import com.valsanex.model.ChannelItem;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SurveyItem;
import com.valsanex.model.UserPoints;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProgram extends Activity {
	String channelId,channelName;
	LinearLayout container;
	Button nextButton;
	TextView titleView,programTitles[];
	ImageView channelImage;
	RatingBar []ratingBars;
	View []dividers;
	FileInputStream fs;
	BufferedInputStream bufferedInputStream;
	Bitmap bmp;
	Context context;
	int successFlag;

	/**
	 * Position in SelectChannel.channels of the channel on screen, used to clear that channel's
	 * flag once it is rated.
	 */
	int channelIndex=0;
	/**
	 * countPending lets the channel counter drop only once per screen even if Next is pressed
	 * again; firstPending makes onCreate show only the first flagged channel.
	 */
	boolean countPending=true,firstPending=true;
	/**
	 * Programs of the channel on screen, indexed in step with ratingBars.
	 */
	public static List<ProgramItem> channelPrograms;
	static ArrayList<ProgramItem> programs;
	static ArrayList<SurveyItem> completedSurveys;
	ProgressDialog progressDialog;
	/**
	 * Parallel lists with one entry per uploaded rating; entry i of each list describes the same
	 * program.
	 */
	List<String> programIds=new ArrayList<String>();
	List<String> rates=new ArrayList<String>();
	List<String> surveyIds=new ArrayList<String>();
	List<String> nodeIds=new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_select);	
		ActionBar actionBar = getActionBar();		
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
        actionBar.setTitle(Html.fromHtml("<font color='#f8e982'>Guess & Earn</font>"));
		
		
		AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppUtils.prefsEditor = AppUtils.prefs.edit();

		titleView=(TextView)findViewById(R.id.title);
		nextButton=(Button)findViewById(R.id.button1);
		channelImage=(ImageView)findViewById(R.id.ivchannel);
		container=(LinearLayout) findViewById(R.id.mainlayout);
		context=this;
		// The label follows the counters. With one channel left and one category it reads Finish,
		// with one channel left and more categories Next Category, and with more channels Next
		// Channel. Example: chennelcount 1 and maincategory 3 gives Next Category.
		if(AppUtils.prefs.getInt("chennelcount",0)==1 && AppUtils.prefs.getInt("maincategory",0)==1)
			nextButton.setText("Finish");
		else if(AppUtils.prefs.getInt("chennelcount",0)==1 && AppUtils.prefs.getInt("maincategory",0)>1)
			nextButton.setText("Next Category");
		else if(AppUtils.prefs.getInt("chennelcount",0)>1)
			nextButton.setText("Next Channel");

		// A channel count of zero on entry means the previous screen used up the last channel, so
		// the survey is finished. Both branches credit points, mark the survey complete and send
		// the ratings.
		if(AppUtils.prefs.getInt("chennelcount",0)==0)
		{

			if(AppUtils.prefs.getInt("maincategory",0)==0)
			{
				ViewsDatabaseHelper pointsDb=new ViewsDatabaseHelper(this,null,null,1);
				UserPoints p=pointsDb.findById(1);
				// scost is the survey's reward read from preferences and added to the points
				// record with id 1.
				String scost=AppUtils.prefs.getString("scost", "");
				pointsDb.addViewPoints(p,Double.parseDouble(scost));// update user points with the survey cost
				String message="Congratulations you Have earn "+scost;
				AppUtils.showRewardNotification(getApplicationContext(), message);
				String sid=AppUtils.prefs.getString("sid", "");
				SelectParam.surveyDb.markSurveyComplete(sid);// complete user survey activity
				//save all selected channel programs rating  to server and reset databases here
				ConnectivityManager manager=(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();//Retrieve the status for only active network
				// Ratings are gathered and uploaded only when a connection is up. Offline,
				// MainDrawer opens with the back stack cleared and nothing is deleted, so the
				// ratings stay in the database.
				if (networkInfo != null && networkInfo.isConnected())
				{
					// Gathers the programs of every completed survey the database returns, not
					// only the one just finished.
					completedSurveys=(ArrayList<SurveyItem>)SelectParam.surveyDb.getCompletedSurveys();
					if(completedSurveys.size()>0)
					{
						for(SurveyItem s : completedSurveys)
						{

							programs=(ArrayList<ProgramItem>) SelectParam.surveyDb.getActiveProgramsForSurvey(s.getSurveyId());
							if(programs.size()>0)
							{
								// Example: a survey with three programs adds sids [s, 0, 0] and
								// nids [n, 0, 0] beside its three program ids and rates.
								int i=0;
								for(ProgramItem p1 : programs)
								{
									programIds.add(p1.getProgramId());
									rates.add(p1.getRating());
									if(i==0)  // only the first program of a survey carries its ids
									{
										surveyIds.add(s.getSurveyId());
										nodeIds.add(String.valueOf(s.getNotiId()));
										++i;
									}
									else
									{
										surveyIds.add("0");
										nodeIds.add("0");
									}

								}
								programs.clear();
							}
						}

						// When no completed survey comes back, no task runs and this screen stays
						// open.
						SubmitRatesTask submitRates=new SubmitRatesTask();
						submitRates.execute();  
					}
				}
				else
				{
					Intent intent=new Intent(this,MainDrawer.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("myposition", 0);
					startActivity(intent);
					finish();
				}   
			


			}
			else
			{
				// The same steps as the branch above, reached when categories are still counted.
				ViewsDatabaseHelper pointsDb=new ViewsDatabaseHelper(this,null,null,1);
				UserPoints p=pointsDb.findById(1);
				String scost=AppUtils.prefs.getString("scost", "");
				pointsDb.addViewPoints(p,Double.parseDouble(scost));// update user points with the survey cost
				String message="Congratulations you Have earn "+scost;
				AppUtils.showRewardNotification(getApplicationContext(), message);
				String sid=AppUtils.prefs.getString("sid", "");
				SelectParam.surveyDb.markSurveyComplete(sid);// complete user survey activity
				//save all selected channel programs rating  to server and reset databases here
				ConnectivityManager manager=(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();//Retrieve the status for only active network
				if (networkInfo != null && networkInfo.isConnected())
				{
					completedSurveys=(ArrayList<SurveyItem>)SelectParam.surveyDb.getCompletedSurveys();
					if(completedSurveys.size()>0)
					{
						for(SurveyItem s : completedSurveys)
						{

							programs=(ArrayList<ProgramItem>) SelectParam.surveyDb.getActiveProgramsForSurvey(s.getSurveyId());
							if(programs.size()>0)
							{
								int i=0;
								for(ProgramItem p1 : programs)
								{
									programIds.add(p1.getProgramId());
									rates.add(p1.getRating());
									if(i==0)  // only the first program of a survey carries its ids
									{
										surveyIds.add(s.getSurveyId());
										nodeIds.add(String.valueOf(s.getNotiId()));
										++i;
									}
									else
									{
										surveyIds.add("0");
										nodeIds.add("0");
									}

								}
								programs.clear();
							}
						}
						SubmitRatesTask submitRates=new SubmitRatesTask();
						submitRates.execute(); 
					}
				}
				else
				{
					Intent intent=new Intent(this,MainDrawer.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("myposition", 0);
					startActivity(intent);
					finish();
				}   
			
		}
	}


		// These params objects are shared by all program rows.
		LayoutParams textParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams rateParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams divParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);


		textParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		textParams.topMargin=15;
		rateParams.topMargin=5;
		rateParams.bottomMargin=5;
		divParams.topMargin=3;
		// Picks the first channel whose title flag is 1; the Next handler clears that flag, so the
		// next launch of this screen shows the following flagged channel.
		for(int i=0;i<SelectChannel.channels.size();i++)
		{
			if(AppUtils.prefs.getInt(SelectChannel.channels.get(i).getChannelTitle(), 0)==1 
					)
				if( firstPending)
				{


					firstPending=false;
					channelIndex=i;
					// Channel id and display name are stored under keys formed from the channel
					// title plus "id" and plus "String".
					channelId=AppUtils.prefs.getString(SelectChannel.channels.get(i).getChannelTitle()+"id", "");
					channelName=AppUtils.prefs.getString(SelectChannel.channels.get(i).getChannelTitle()+"String", "");
					channelPrograms =new ArrayList<ProgramItem>();
					channelPrograms.clear();
					channelPrograms=SelectParam.surveyDb.getProgramsByChannel(channelId);

					try { 
						// Loads the channel picture from app storage; a missing or unreadable file
						// is printed and leaves the previous image in place.
						String path=AppUtils.findImage("/data/data/com.valsanex/SurveyChannel/"+channelId);
						fs = new FileInputStream(path);
						bufferedInputStream = new BufferedInputStream(fs);
						bmp = BitmapFactory.decodeStream(bufferedInputStream);
						bufferedInputStream.close();
						channelImage.setImageBitmap(bmp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}


					titleView.setText(channelName);
					// Arrays sized to this channel's programs; each program adds a title, a rating
					// bar and a divider to the container in that order.
					programTitles = new TextView[channelPrograms.size()];
					ratingBars=new RatingBar[channelPrograms.size()];
					dividers=new View[channelPrograms.size()];
					for(int j=0;j<channelPrograms.size();j++)
					{
						programTitles[j]=new TextView(this);
						ratingBars[j]=new RatingBar(context,null, android.R.attr.ratingBarStyle);
						dividers[j]=new View(this);

						programTitles[j].setId(j);
						programTitles[j].setLayoutParams(textParams);
						programTitles[j].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						programTitles[j].setTextColor(Color.parseColor("#000000"));
						programTitles[j].setTextSize(16);
						programTitles[j].setText(channelPrograms.get(j).getProgramName()+"\nBy "+channelPrograms.get(j).getHostName());
						ratingBars[j].setId(j);
						ratingBars[j].setLayoutParams(rateParams);
						// The stored rating string must parse as a float. The bar starts from it
						// and moves in half-star steps.
						ratingBars[j].setRating(Float.parseFloat(channelPrograms.get(j).getRating()));
						ratingBars[j].setMax(5);
						ratingBars[j].setStepSize(0.5f);
						dividers[j].setId(j);
						dividers[j].setLayoutParams(divParams);
						dividers[j].setBackgroundColor(getResources().getColor(R.color.Colorblack));

						container.addView(programTitles[j]);
						container.addView(ratingBars[j]);
						container.addView(dividers[j]);
					}

				}
		}
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(ratingBars==null)  // the finishing screen shows no channel to rate
					return;
				int ratedCount=0,programCount=0;
				// Every program must have a rating above zero. ratedCount counts rated programs and
				// programCount all of them; when they match, the screen can move on. The counter and
				// channel flag update as soon as any one program is rated, even if the rest are
				// not.
				for(int i=0;i<channelPrograms.size();i++)
				{
					programCount++;
					if(ratingBars[i].getRating()>0.0f)
					{
						ratedCount++;
						// Each rating above zero is saved at once, even if other programs are
						// still unrated.
						SelectParam.surveyDb.updateProgramRate(channelPrograms.get(i).getProgramId(), String.valueOf(ratingBars[i].getRating()));
						if(countPending)
						{
							countPending=false;
							int c= AppUtils.prefs.getInt("chennelcount",0);
							c--;
							AppUtils.prefs.edit().putInt("chennelcount", c).apply();
						}
						// Clearing the flag stops this channel from being picked again when the
						// screen relaunches.
						AppUtils.prefs.edit().putInt(SelectChannel.channels.get(channelIndex).getChannelTitle(), 0).apply();
					}  
				}
				// When all programs are rated and no channels remain but more than one category
				// does, one category is counted off, its flag is cleared and SelectChannel opens.
				// Otherwise this screen relaunches, and its onCreate shows the next flagged
				// channel or, with chennelcount at zero, finishes the survey. Example:
				// chennelcount 0 and maincategory 1 relaunch and finish.
				if(ratedCount==programCount)
				{
					if(AppUtils.prefs.getInt("chennelcount",0)==0 && AppUtils.prefs.getInt("maincategory",0)>1)
					{
						int c= AppUtils.prefs.getInt("maincategory",0);
						c--;
						AppUtils.prefs.edit().putInt("maincategory", c).apply();
						int categoryNumber=0;
						for(int i=0;i< SelectParam.categories.size();i++)
						{
							categoryNumber++;
							// categoryNumber counts from 1, so it matches a selectedCategoryIndex that
							// starts at 1; the category at list position selectedCategoryIndex
							// minus 1 gets its flag reset.
							if(SelectChannel.selectedCategoryIndex==categoryNumber)
							{
								AppUtils.prefs.edit().putInt(SelectParam.categories.get(i).getCategoryTitle(), 0).apply();
							}
						}
						Intent i = new Intent(SelectProgram.this,SelectChannel.class);
						startActivity(i);	
						finish();
					}
					else
					{
						Intent i = new Intent(SelectProgram.this,SelectProgram.class);
						startActivity(i);	
						finish();
					}

				}
				else 
					Toast.makeText(getApplicationContext(), "Rate All Program", Toast.LENGTH_SHORT).show();  
			}

		});
	}

	/**
	 * Posts the gathered ratings in the background behind a progress dialog; onPostExecute runs on
	 * the UI thread and acts only when the server reports success.
	 */
	class SubmitRatesTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SelectProgram.this);
			progressDialog.setMessage("Getting Ready..");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for(String p: programIds)
			{
				params.add(new BasicNameValuePair("program_id[]", p));
			}

			for(String r: rates)
			{
				params.add(new BasicNameValuePair("rate[]", r));
			}

			for(String s: surveyIds)
			{    

				params.add(new BasicNameValuePair("sid[]", s));
			}

			for(String n: nodeIds)
			{    

				params.add(new BasicNameValuePair("nid[]", n));
			}
			// The request body is an object whose user_rate array holds one object per rating.
			// Each object carries the program id, rate, sid, nid and the user id from preferences
			// (0 when unset), and object i comes from index i of the parallel lists.
			JSONObject jobj=new JSONObject();
			try{
				JSONArray jarr = new JSONArray();
				for(int i=0;i<programIds.size();i++)
				{
					JSONObject jobj1=new JSONObject();
					jobj1.put("program_id",programIds.get(i));
					jobj1.put("rate",rates.get(i));
					jobj1.put("sid",surveyIds.get(i));
					jobj1.put("nid",nodeIds.get(i));
					jobj1.put("uid",String.valueOf(AppUtils.prefs.getInt("uid", 0)));
					jarr.put(jobj1);
				}
				jobj.put("user_rate", jarr);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
			// POSTs the JSON through the shared requester; a null reply is treated as failure
			// below.
			JSONObject json =AppUtils.jsonRequester.makeHttpRequest("http://rating-host.example/api/insert_rate.php","POST",jobj);
			try {
				// No reply (the server unreachable) counts as a failure.
				successFlag = json == null ? 0 : json.getInt("success");
				if(successFlag!=1)
				{ 
					// Toasts have to run on the UI thread, so the error is posted there from this
					// background thread.
					runOnUiThread(new Runnable() {  
						public void run() {
							Toast.makeText(getApplicationContext(), "Error Occured", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			} 

			return null; 


		}

		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// On success, for each uploaded survey id, the code deletes the images of its
			// categories and channels and then its program, channel, category and survey rows,
			// children before parents. It then clears the lists and opens MainDrawer in a fresh
			// task. surveyIds holds "0" for every program after a survey's first, so lookups for
			// id "0" run as well. On failure the lists keep their entries and the screen stays
			// open.
			if(successFlag==1){
				programIds.clear();
				rates.clear();
				for(String id : surveyIds)
				{
					List<CategoryItem> c = SelectParam.surveyDb.getCategoriesBySurvey(id);
					for(CategoryItem cat : c){
						// findMedia locates the stored image for the id; a not-found exception
						// from deleteQuietly is printed and the loop goes on.
						String categoryImagePath=AppUtils.findMedia("/data/data/com.valsanex/SurveyCategory/"+cat.getCategoryId());
						try
						{
							AppUtils.deleteQuietly(categoryImagePath);
						} catch (FileNotFoundException fnf) {
							fnf.printStackTrace();
						}

						List<ChannelItem> cn = SelectParam.surveyDb.getChannelsByCategory(cat.getCategoryId());
						for(ChannelItem ch : cn){


							String channelImagePath=AppUtils.findMedia("/data/data/com.valsanex/SurveyChannel/"+ch.getChannelId());
							try
							{
								AppUtils.deleteQuietly(channelImagePath);
							} catch (FileNotFoundException fnf) {
								fnf.printStackTrace();
							}


							List<ProgramItem> pg = SelectParam.surveyDb.getProgramsByChannel(ch.getChannelId());
							for(ProgramItem pr : pg){

								SelectParam.surveyDb.deleteProgramById(pr.getProgramId());

							}
							SelectParam.surveyDb.deleteChannelById(ch.getChannelId());

						}
						SelectParam.surveyDb.deleteCategoryById(cat.getCategoryId());

					}
					SelectParam.surveyDb.deleteSurveyById(id);

				}
				surveyIds.clear();

				Intent intent=new Intent(SelectProgram.this,MainDrawer.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("myposition", 0);
				startActivity(intent);
				finish();	
			}	  
		}
	}
}
