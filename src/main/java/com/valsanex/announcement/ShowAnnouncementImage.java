/*
 * Shows one stored announcement. onCreate reads the id, title, description, position and video
 * flag from the starting intent, loads the matching picture from the app's private Announcement
 * folder, stretches it to the display size and sets it as the image view's background. When the
 * video flag is 1, the picture becomes clickable and opens ShowAnnouncementVideo with the same
 * extras. The close button, the back key and the trash button all return to MainDrawer with
 * "myposition" 4 in a cleared task; trash first removes the database row and the announcement's
 * files.
 */
package com.valsanex.announcement;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.database.AdsDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShowAnnouncementImage extends Activity {

    ImageView imageView;
    public static SharedPreferences preferences;
    public static  SharedPreferences.Editor preferencesEditor;
    Bitmap announcementBitmap;
    String announcementId;
    String title,description;
    TextView titleView,detailView;
    LinearLayout closeButton,trashButton;
    AdsDatabaseHelper database;
    Activity activity;
    /**
     * 1 means a video exists for this announcement; any other value, including the 0 that getInt
     * returns for a missing key, keeps the picture unclickable.
     */
    int videoFlag;
    /**
     * Stays null when neither a .png nor a .jpg exists for the id.
     */
    String imagePath=null;
    String videoPath=null;
    int position;

    /**
     * Tries ".png" before ".jpg" and returns the first path that exists, so a png wins when both
     * exist; for example, base ".../Announcement/7" gives ".../Announcement/7.png" if that file is
     * present. Returns null when neither exists.
     */
    public static String findImageFile(String filePath){

        String[] ext={".png",".jpg"};
        for(int i=0;i<ext.length;i++){
            String path=filePath+ext[i];

            if(new File(path).exists()){
                return path;
            }
        }

        return null;
    }

    /**
     * Back does not return to the previous screen; it starts MainDrawer on entry 4 in a new,
     * cleared task and finishes this one, the same exit the close button uses.
     */
    @Override
    public void onBackPressed() {

        Intent i=new Intent(ShowAnnouncementImage.this, MainDrawer.class);
        i.putExtra("myposition",4);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();


    }


    /**
     * Any exception from building or deleting the file is caught and logged, so a failed delete
     * leaves the file in place and the caller still navigates away.
     */
    private void deleteFile(String path,String TAG) {
        try {
            File file = new File(path);
            file.delete();

        } catch (Exception e) {
            Log.e("tag", e.getMessage()) ;

        }

    }
    public static void clearPending(){


    }

    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_announcement);
        // getting the handle of actionbar
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
        actionBar.setTitle(Html.fromHtml("<font color='#f8e982'>Guess & Earn</font>"));

        // Used only by the trash button to remove this announcement's row.
        database = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);

        // These static fields are overwritten on every creation, so all instances share the latest
        // editor.
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();




        imageView=(ImageView)findViewById(R.id.myimage);
        activity=this;
        titleView=(TextView)findViewById(R.id.title);
        detailView=(TextView)findViewById(R.id.detail);
        closeButton=(LinearLayout)findViewById(R.id.close);
        trashButton=(LinearLayout)findViewById(R.id.trash);

        // The starting intent must carry extras because getExtras is dereferenced directly; a
        // missing string key gives null and a missing int key gives 0.
        Bundle extras=getIntent().getExtras();
        position = extras.getInt("position");
        announcementId=extras.getString("Id");
        description=extras.getString("desc");
        title=extras.getString("title");
        videoFlag=extras.getInt("video");
        titleView.setText(title);
        detailView.setText(description);




        FileInputStream inStream = null;
        try {
        // The base path has no extension; findImageFile appends one and checks that the file
        // exists.
        imagePath = findImageFile("/data/data/com.valsanex/Announcement/"+announcementId);
            // The video path is built even when there is no video; it is only deleted when
            // videoFlag is 1.
            videoPath="/data/data/com.valsanex/AnnVideo/"+announcementId+".mp4";
            if (imagePath!= null){
                inStream = new FileInputStream(imagePath);
            }
       }
        catch (FileNotFoundException e) {
            e.printStackTrace();     }





        // inStream is still null here when no image file was found; the bitmap is then null and
        // the screen shows no picture.
        announcementBitmap= BitmapFactory.decodeStream(new BufferedInputStream(inStream));
        // The stream is closed once decoding has finished, whether or not a bitmap came out.
        try {
            if (inStream != null) {
                inStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        // The picture is stretched to the full display size without keeping its aspect ratio: a
        // 400x300 image on a 1080x1920 display becomes 1080x1920. The false argument turns off
        // filtering.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (announcementBitmap != null) {
            announcementBitmap = Bitmap.createScaledBitmap(announcementBitmap, width, height, false);
        }
        // A null bitmap still yields a drawable, which simply draws nothing.
        BitmapDrawable backgroundDrawable=new BitmapDrawable(getResources(),announcementBitmap);


        if (videoFlag!=1){
            imageView.setClickable(false);
        }
        else{imageView.setClickable(true);}

        imageView.setBackgroundDrawable(backgroundDrawable);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked again here, so a click on an announcement with no video does
                // nothing.
                if (videoFlag==1) {
                    Intent intent = new Intent(activity, ShowAnnouncementVideo.class);
                    intent.putExtra("position", position);
                    intent.putExtra("Id", announcementId);
                    intent.putExtra("title", title);
                    intent.putExtra("desc", description);
                    // A new, cleared task drops this screen; the video screen comes back by
                    // starting a fresh instance with video set to 1.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);

                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getApplicationContext(),MainDrawer.class);
                i.putExtra("myposition",4);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed first, then the files: the picture alone, or the picture and
                // the mp4 when videoFlag is 1.
                database.deleteAnnouncement(announcementId);

                if (videoFlag==1){
                    deleteFile(imagePath,"abc");
                    deleteFile(videoPath,"abc");
                }
                else {deleteFile(imagePath,"abc");}

                Intent i=new Intent(getApplicationContext(),MainDrawer.class);
                i.putExtra("myposition",4);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * clearPending currently has an empty body, so the try block catches nothing here.
     */
    @Override
    public void onResume(){
        super.onResume();
        try {
        clearPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
