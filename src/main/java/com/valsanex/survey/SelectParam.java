/*
 * Shows the current survey's question and one tappable picture tile per category, lets the user
 * toggle tiles on and off, and on Next records the chosen categories before opening SelectChannel.
 * onCreate reads the question, category count and notification id from the intent. It loads the
 * categories for the survey id kept in preferences and builds each tile from nested views whose
 * ids equal the tile's list index. onClick matches a tapped image's id to that index to flip the
 * tile's hidden checkbox, tint and stroke. The Next handler writes per-category flags, ids and a
 * selection count to shared preferences, and SelectProgram reads the static surveyDb and
 * categories, so this screen must run before it.
 */
package com.valsanex.survey;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.R;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.model.CategoryItem;
import com.valsanex.service.PopupService;
import com.valsanex.util.StrokeBackgroundDrawable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

//This Class contains all those Parameters List
//and does not mark for complete
//when user goes some where without submit
public class SelectParam extends Activity implements OnClickListener {
	/**
	 * Database helper rebuilt on every onCreate; SelectProgram reaches it only through this static
	 * field.
	 */
	public static SurveyDatabaseHelper surveyDb;

	Button nextButton;
	TextView questionView;
	String question;

	int categoryCount;
	ScrollView scrollView ;
	LinearLayout mainLayout ;	
	LinearLayout[] rowLayouts;
	LinearLayout[] checkLayouts;
	LinearLayout[] nameLayouts;
	FrameLayout[] itemFrames;
	LinearLayout[] strokeLayouts;
	/**
	 * One stroke drawable per tile, toggled together with that tile's checkbox so the outline
	 * follows the selection.
	 */
	public static StrokeBackgroundDrawable[] strokeDrawables;
	ImageView[] images;
	TextView[] titles;
	CheckBox[] checkBoxes;
	/**
	 * Categories of the current survey; SelectProgram walks this list by position when it clears a
	 * finished category's flag.
	 */
	public static List<CategoryItem> categories; 

	FileInputStream fs;
	BufferedInputStream bufferedInputStream;
	Bitmap bmp;
	Context context;

	/**
	 * Removes the posted notification with this id through the system notification service.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(ns);
		mNotificationManager.cancel(notifyId);
	}

	@Override
	public void onClick(View view) {
		// Every view of tile j was given id j in onCreate, and only images carry this listener, so
		// the id names the tapped tile. Example: tapping the third tile's image gives id 2, which
		// matches i == 2.
		int id = view.getId();
		for (int i = 0; i < categories.size(); i++)
			if (id == i) {
				// The checkbox stays invisible and unclickable, so it only holds the tile's
				// selected state. Selecting tints the image with the highlight colour and toggles
				// the stroke. Deselecting toggles the stroke back and clears the tint.
				if (!(checkBoxes[i].isChecked())) {
					checkBoxes[i].setVisibility(View.INVISIBLE);
					checkBoxes[i].setChecked(true);
					images[i].setColorFilter(getApplicationContext().getResources().getColor(R.color.imageBgColor));
					strokeDrawables[i].toggle();

				} else {
                    strokeDrawables[i].toggle();
					checkBoxes[i].setVisibility(View.INVISIBLE);
                    checkBoxes[i].setChecked(false);
					images[i].setColorFilter(Color.TRANSPARENT);
				}
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_param);		
		ActionBar actionBar = getActionBar();		
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
        actionBar.setTitle(Html.fromHtml("<font color='#f8e982'>Guess & Earn</font>"));
		// Removes any floating view that PopupService left on screen and nulls its reference so
		// the view is not removed a second time.
		if (PopupService.popupView != null && PopupService.windowManager != null) { 
			PopupService.windowManager.removeView(PopupService.popupView);
			PopupService.popupView = null;
		}
		
		surveyDb = new SurveyDatabaseHelper(this, null, null, 1);

		// Sets the shared preference handles used here and by the screens that follow.
		AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AppUtils.prefsEditor = AppUtils.prefs.edit();

		context = this;


		Bundle extras = getIntent().getExtras();

		question=extras.getString("squestion");
		// The count arrives as a string extra and sizes every per-tile array, while the loop below
		// runs to categories.size(), so the arrays need at least as many slots as the database
		// returns.
		categoryCount=Integer.parseInt(extras.getString("noOfCategories"));
		int notiId = extras.getInt("NotiRandomId");
		// Zero is the getInt default when no notification id was passed, so only a real id cancels
		// a notification.
		if (notiId != 0) {
			cancelNotification(getApplicationContext(), notiId);
		}
		questionView=(TextView)findViewById(R.id.surveyquestion);
		nextButton=(Button)findViewById(R.id.button1);
		scrollView =(ScrollView)findViewById(R.id.mainscroll);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);		
		checkBoxes = new CheckBox[categoryCount];
		titles = new TextView[categoryCount];
		images = new ImageView[categoryCount];
		itemFrames = new FrameLayout[categoryCount];
		rowLayouts = new LinearLayout[categoryCount];
		nameLayouts = new LinearLayout[categoryCount];
		checkLayouts = new LinearLayout[categoryCount];
		strokeLayouts = new LinearLayout[categoryCount];

		questionView.setText(question);
		// A weight sum equal to the count, with weight 1 on every row, splits the layout evenly
		// between tiles.
		mainLayout.setWeightSum(categoryCount);
		categories = new ArrayList<CategoryItem>();
		categories.clear();
		// Categories come from the survey id in preferences, which the intent's own survey, when
		// it names one (a survey notification), keeps in step for SelectChannel and SelectProgram.
		if (extras.getString("sid") != null) {
			AppUtils.prefs.edit().putString("sid", extras.getString("sid")).apply();
		}
		categories = surveyDb.getCategoriesBySurvey(AppUtils.prefs.getString("sid",""));

		// These params objects are shared by all tiles, so a change to one of them changes every
		// tile.
		LayoutParams checkParam = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT); 
		LayoutParams rowParam = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT); 
		LayoutParams imgParam = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		LayoutParams txtParam = new LayoutParams(LayoutParams.MATCH_PARENT, 40); 
		LayoutParams nameParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT	); 
		LayoutParams chkboxParam = new LayoutParams(60,60);
		chkboxParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		// The stroke box uses the same 60 by 60 size as the checkbox, and its 60 bottom margin
		// lifts it within the centred check column.
		LayoutParams bgboxParam = new LayoutParams(60,60);
		bgboxParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		bgboxParam.bottomMargin = 60;
		strokeDrawables = new StrokeBackgroundDrawable[categoryCount];
		checkParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL; 
		nameParam.gravity = Gravity.BOTTOM; 
		rowParam.weight = 1.0f; 
		rowParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL; 
		// Each tile is a frame that stacks the image, a centred column holding the checkbox and
		// stroke box, and a bottom-aligned title strip; the frame sits in a weighted row that is
		// added to the main layout.
		for (int j = 0; j < categories.size(); j++) {

			strokeDrawables[j] =  new StrokeBackgroundDrawable(
					getResources().getDimensionPixelSize(
							R.dimen.stroke_width),
					Color.parseColor("#30AB9B"), Color.WHITE);
			
			rowLayouts[j] = new LinearLayout(this); 
			itemFrames[j] = new FrameLayout(this); 
			images[j] = new ImageView(this); 
			checkLayouts[j] = new LinearLayout(this);
			checkBoxes[j] = new CheckBox(context, null, android.R.attr.checkboxStyle);
			nameLayouts[j]= new LinearLayout(this);
			titles[j] = new TextView(this); 
			strokeLayouts[j] =new LinearLayout(this);

			// onClick relies on these ids being the tile's index.
			rowLayouts[j].setId(j); 
			rowLayouts[j].setLayoutParams(rowParam); 
			itemFrames[j].setId(j); 
			itemFrames[j].setLayoutParams(imgParam);
			checkLayouts[j].setId(j); 
			checkLayouts[j].setLayoutParams(checkParam);
			checkLayouts[j].setGravity(Gravity.CENTER); 
			checkLayouts[j].setOrientation(LinearLayout.VERTICAL); 
			nameLayouts[j].setId(j); 
			nameLayouts[j].setLayoutParams(nameParam); 
			nameLayouts[j].setGravity(Gravity.BOTTOM); 
			nameLayouts[j].setOrientation(LinearLayout.VERTICAL); 
			images[j].setId(j); 
			images[j].setLayoutParams(imgParam); 
			images[j].setScaleType(ImageView.ScaleType.FIT_XY); 
			images[j].setAdjustViewBounds(true);
			checkBoxes[j].setId(j); 
			checkBoxes[j].setLayoutParams(chkboxParam); 
			checkBoxes[j].setVisibility(View.INVISIBLE);
			checkBoxes[j].setClickable(false);

			strokeLayouts[j].setId(j); 
			strokeLayouts[j].setLayoutParams(bgboxParam); 
			strokeLayouts[j].setBackground(strokeDrawables[j]);
			titles[j].setId(j); 
			titles[j].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			titles[j].setBackgroundColor(Color.parseColor("#80706e6e"));
			titles[j].setTextColor(Color.parseColor("#FFFFFF"));
			titles[j].setTextSize(15);
			titles[j].setLayoutParams(txtParam); 

			try { 
				// Loads the category picture from app storage by category id; any failure, such as
				// a missing file, is printed and leaves the tile without an image.
				String path=AppUtils.findImage("/data/data/com.valsanex/SurveyCategory/"+categories.get(j).getCategoryId());
				fs = new FileInputStream(path);
				bufferedInputStream = new BufferedInputStream(fs);
				bmp = BitmapFactory.decodeStream(bufferedInputStream);
				bufferedInputStream.close();
				images[j].setImageBitmap(bmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			images[j].setOnClickListener(this);
			titles[j].setText(categories.get(j).getCategoryTitle()); 
			checkLayouts[j].addView(checkBoxes[j]);
			checkLayouts[j].addView(strokeLayouts[j]);
			
			nameLayouts[j].addView(titles[j]);
			itemFrames[j].addView(images[j]);
			itemFrames[j].addView(checkLayouts[j]);
			itemFrames[j].addView(nameLayouts[j]); 

			rowLayouts[j].addView(itemFrames[j]);

			mainLayout.addView(rowLayouts[j]);
		} 

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For each tile, a checked box stores flag 1 under the category title and the
				// category id under the title plus "id", and it marks the category selected in the
				// database. An unchecked box stores 0. Because titles are the keys, two categories
				// with the same title share one flag.
				int checkCount=0;
				for(int i=0;i<categories.size();i++){
					if(checkBoxes[i].isChecked()){
						surveyDb.markCategorySelected(categories.get(i).getCategoryId()); 
						checkCount++;
						AppUtils.prefs.edit().putInt(categories.get(i).getCategoryTitle(), 1).apply();
						AppUtils.prefs.edit().putString(categories.get(i).getCategoryTitle()+"id", categories.get(i).getCategoryId()).apply();
					}
					else
					{
						AppUtils.prefs.edit().putInt(categories.get(i).getCategoryTitle(), 0).apply();
					}
				}
				// maincategory holds the number of categories still to rate, and SelectProgram
				// counts it down. Example: picking 2 of 4 tiles stores 2. With nothing picked, a
				// toast keeps the user on this screen.
				if(checkCount > 0){
					
					AppUtils.prefs.edit().putInt("maincategory", checkCount).apply();
					Intent i = new Intent(getApplicationContext(),SelectChannel.class);
					startActivity(i);}
				else
					Toast.makeText(getApplicationContext(), "Make Some Selection", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
