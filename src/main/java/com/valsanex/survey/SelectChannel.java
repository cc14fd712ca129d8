/*
 * Lets the user pick channels within one selected category. onCreate sends the user to
 * HomeFragment when the "maincategory" preference is 0. Otherwise it takes the first entry of
 * SelectParam.categories whose title preference is 1, loads that category's channels from
 * SelectParam.surveyDb, and builds one row per channel: an image, the name, a hidden checkbox and
 * a stroked colour box. Tapping a row flips both its checkbox and its box background. The Next
 * button saves per-channel preference flags, marks checked channels in the database and, when at
 * least one is checked, opens SelectProgram. It relies on SelectParam's static categories and
 * database being filled first.
 */
package com.valsanex.survey;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.R;
import com.valsanex.home.HomeFragment;
import com.valsanex.model.ChannelItem;
import com.valsanex.util.StrokeBackgroundDrawable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectChannel extends Activity implements View.OnClickListener{

    LinearLayout mainLayout;
    /**
     * Parallel arrays indexed like channels; entry g of each belongs to the row whose view id is
     * g.
     */
    LinearLayout rowLayouts[],checkColumns[],colorBoxes[];
    Button nextButton;
    ImageView channelImages[];
    CheckBox[] checkBoxes;
    TextView[] channelNames;
    /**
     * One drawable per channel, indexed like channels; toggle() is called together with each
     * checkbox change, so the two stay in step.
     */
    public static StrokeBackgroundDrawable channelBackgrounds[];
    /**
     * 1-based position of the chosen category in SelectParam.categories, e.g. the third entry
     * gives 3; it stays at its previous value when no category matches.
     */
    public static int selectedCategoryIndex = 0;
    String categoryId;
    /**
     * Static list read by onClick and the Next listener; it is replaced when onCreate finds a
     * selected category.
     */
    public static List<ChannelItem> channels;
    FileInputStream fs;
    BufferedInputStream bufferedInputStream;
    Bitmap bmp;

    /**
     * Each row's view id equals its channel index, so the loop matches the tapped row by id. It
     * then flips the checkbox and the colour-box drawable together; an id outside 0..n-1 matches
     * nothing and the tap is ignored.
     */
    @Override
    public void onClick(View v) {
    	 int id = v.getId();
 	    for (int i = 0; i < channels.size(); i++) {
 	        if (id == i) {
 	            if (checkBoxes[i].isChecked()) {
 	                checkBoxes[i].setChecked(false);
 	                channelBackgrounds[i].toggle();
 	            } else {
 	                channelBackgrounds[i].toggle();
 	                checkBoxes[i].setChecked(true);
 	            }
 	        }
 	    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_select);
        
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
        actionBar.setTitle(Html.fromHtml("<font color='#f8e982'>Guess & Earn</font>"));

        mainLayout=(LinearLayout)findViewById(R.id.mainlayout);
        nextButton=(Button)findViewById(R.id.button1);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // These sizes are raw pixels, not dp: an 80×80 image, a 10×10 checkbox and a 60×60 colour
        // box.
        LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(80, 80);
        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams chBparams = new LinearLayout.LayoutParams(10, 10);
        LinearLayout.LayoutParams clparams = new LinearLayout.LayoutParams(60, 60);
        clparams.bottomMargin=10;

        lparams.gravity = Gravity.CENTER;
        lparams.topMargin=4;
        // Weight 1 on each row, with weightSum set to the channel count, gives every row an equal
        // share of mainLayout. For example, 4 channels give each row a quarter.
        lparams.weight = 1;

        iparams.gravity=Gravity.LEFT;
        tparams.leftMargin=10;
        tparams.gravity=Gravity.CENTER;

        cparams.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        cparams.rightMargin=5;



        AppUtils.prefs= PreferenceManager.getDefaultSharedPreferences(SelectChannel.this);
        AppUtils.prefsEditor=AppUtils.prefs.edit();

        // 0 means no main category has been chosen. finish() closes this screen, but onCreate
        // still goes on to attach the Next listener.
        if(AppUtils.prefs.getInt("maincategory", 0)==0){
            Intent intent = new Intent(SelectChannel.this,HomeFragment.class);
            startActivity(intent);
            finish();
        }
        else{
            boolean firstPending=true;
            for(int i=0;i<SelectParam.categories.size();i++){

                // firstPending limits this to the first category whose pref is 1; later selected
                // categories are ignored here.
                if(AppUtils.prefs.getInt(SelectParam.categories.get(i).getCategoryTitle(), 0)==1 && firstPending){

                    selectedCategoryIndex=(i+1);
                    // The category id comes from the preference key formed by the title plus "id",
                    // e.g. title "Sports" gives key "Sportsid"; it is "" when the key is absent.
                    categoryId=(AppUtils.prefs.getString(SelectParam.categories.get(i).getCategoryTitle()+"id", ""));

                    channels = new ArrayList<ChannelItem>();
                    channels.clear();
                    channels=SelectParam.surveyDb.getChannelsByCategory(categoryId);

                    // Every array is sized to the channel count, so index g addresses the same
                    // channel in each.
                    mainLayout.setWeightSum(channels.size());
                    checkBoxes=new CheckBox[channels.size()];
                    channelNames=new TextView[channels.size()];
                    channelImages=new ImageView[channels.size()];

                    rowLayouts = new LinearLayout[channels.size()];
                    checkColumns = new LinearLayout[channels.size()];
                    colorBoxes = new LinearLayout[channels.size()];

                    channelBackgrounds = new StrokeBackgroundDrawable[channels.size()];


                    for (int g = 0; g < channels.size(); g++) {

                        rowLayouts[g] = new LinearLayout(this);
                        channelImages[g] = new ImageView(this);
                        checkColumns[g] = new LinearLayout(this);
                        checkBoxes[g] = new CheckBox(this);
                        channelNames[g] = new TextView(this);
                        colorBoxes[g] = new LinearLayout(this);

                        // Each row gets its own drawable, so toggling one row's colour box leaves
                        // the others unchanged.
                        channelBackgrounds[g] = new StrokeBackgroundDrawable(getResources().getDimensionPixelSize(R.dimen.stroke_width), Color.parseColor("#30AB9B"), Color.WHITE);

                        rowLayouts[g].setId(g);
                        rowLayouts[g].setLayoutParams(lparams);
                        rowLayouts[g].setOrientation(LinearLayout.HORIZONTAL);
                        rowLayouts[g].setOnClickListener(this);

                        checkColumns[g].setId(g);
                        checkColumns[g].setLayoutParams(cparams);
                        checkColumns[g].setOrientation(LinearLayout.VERTICAL);
                        checkColumns[g].setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                        channelImages[g].setId(g);
                        channelImages[g].setLayoutParams(iparams);

                        checkBoxes[g].setId(g);
                        checkBoxes[g].setLayoutParams(chBparams);
                        checkBoxes[g].setGravity(Gravity.CENTER);
                        // The checkbox is invisible and only holds the selection state; the colour
                        // box is what shows it to the user.
                        checkBoxes[g].setVisibility(View.INVISIBLE);

                        colorBoxes[g].setId(g);
                        colorBoxes[g].setLayoutParams(clparams);
                        colorBoxes[g].setBackground(channelBackgrounds[g]);

                        channelNames[g].setId(g);
                        channelNames[g].setGravity(Gravity.CENTER);
                        channelNames[g].setTextSize(18);
                        channelNames[g].setLayoutParams(tparams);
                        channelNames[g].setText(channels.get(g).getChannelTitle());



                        try {
                            // The image is looked up through AppUtils.findImage on a path under
                            // the app's data directory, named by channel id. Any exception, such
                            // as a missing file, is printed and the row is left without an image.
                            String path=AppUtils.findImage("/data/data/com.valsanex/SurveyChannel/" +channels.get(g).getChannelId());
                            fs = new FileInputStream(path);
                            bufferedInputStream = new BufferedInputStream(fs);
                            bmp = BitmapFactory.decodeStream(bufferedInputStream);
                            bufferedInputStream.close();
                            channelImages[g].setImageBitmap(bmp);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Row order, left to right: image, name, then a column holding the hidden
                        // checkbox above the colour box.
                        checkColumns[g].addView(checkBoxes[g]);
                        checkColumns[g].addView(colorBoxes[g]);
                        rowLayouts[g].addView(channelImages[g]);
                        rowLayouts[g].addView(channelNames[g]);
                        rowLayouts[g].addView(checkColumns[g]);
                        mainLayout.addView(rowLayouts[g]);

                    }
                    firstPending=false;
                }

            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkCount=0;

                // Every channel gets an int preference under its title: 1 when checked, 0
                // otherwise, so a channel unchecked since an earlier visit is reset. Checked
                // channels also get title+"id" and title+"String" preferences and are marked
                // selected in the database.
                for (int i = 0; i < channels.size(); i++) {
                    if (checkBoxes[i].isChecked()) {
                        checkCount++;
                        SelectParam.surveyDb.markChannelSelected(channels.get(i).getChannelId());
                        AppUtils.prefs.edit().putInt(channels.get(i).getChannelTitle(), 1).apply();
                        AppUtils.prefs.edit().putString(channels.get(i).getChannelTitle()+"id", channels.get(i).getChannelId()).apply();
                        AppUtils.prefs.edit().putString(channels.get(i).getChannelTitle()+"String", channels.get(i).getChannelTitle()).apply();
                    }
                    else{
                        AppUtils.prefs.edit().putInt(channels.get(i).getChannelTitle(), 0).apply();
                    }
                }


                // At least one channel must be checked. The count is stored under "chennelcount"
                // before SelectProgram opens, and finish() keeps this screen off the back stack.
                if(checkCount>0){
                    AppUtils.prefs.edit().putInt("chennelcount",checkCount).apply();
                    Intent intent = new Intent(SelectChannel.this,SelectProgram.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    // With nothing checked, the user stays on this screen and only sees a short
                    // toast.
                    Toast.makeText(getApplicationContext(),"Make Some Selection",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
