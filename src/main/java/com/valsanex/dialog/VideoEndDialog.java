/*
 * Ends a video with an untitled dialog that offers a like button and an exit button. The like
 * button appears only when the caller allows likes and the video is likeable. A tap on it marks
 * the video as liked through the ads database. Exit returns to MainDrawer in a fresh task.
 */
package com.valsanex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.database.AdsDatabaseHelper;

public class VideoEndDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button exitButton;
    public ImageView likeImage;
    boolean showLike = false;
    int likedState;
    String videoId;
    TextView bodyText;
    AdsDatabaseHelper helper;
    /**
     * Static, so all instances share these fields, and each onCreate replaces them.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    int isLike;


    public VideoEndDialog(Activity context, int isLike, int likedState, boolean showLike, String videoId) {
        super(context);
        this.activity = context;
        this.isLike = isLike;
        this.likedState = likedState;
        this.showLike = showLike;
        this.videoId = videoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_end_dialog);
        // One helper is created per dialog and used later by the like click.
        helper = new AdsDatabaseHelper(activity, null, null, 1);
        exitButton = (Button) findViewById(R.id.exit);
        exitButton.setGravity(Gravity.CENTER);
        bodyText = (TextView) findViewById(R.id.txt_body);
        bodyText.setText("Like");
        likeImage = (ImageView) findViewById(R.id.likevideo);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        // The like image stays hidden unless showLike is true and isLike is 1; a likedState of 1
        // starts it with the liked image.
        if (showLike && isLike == 1) {
            likeImage.setVisibility(View.VISIBLE);
            if (likedState == 1) {
                likeImage.setImageResource(R.drawable.likedv);
            }
        }
        // Each tap marks videoId as liked in the database and switches to the liked image;
        // repeated taps call markNotiLiked again.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.markNotiLiked(videoId);
                likeImage.setImageResource(R.drawable.likedv);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK clears the task's existing activities, so
                // MainDrawer starts as the root of the task.
                Intent i = new Intent(activity, MainDrawer.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onBackPressed() {
        // back press is ignored


    }
}
