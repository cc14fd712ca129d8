/*
 * Plays the announcement's mp4 from the app's private AnnVideo folder with no title bar, while a
 * one-second timer counts down the remaining seconds in a text view. On a fresh opening, once the
 * video is prepared, the count is set to its duration in whole seconds and playback starts. The
 * timer then shows and decrements the count each second unless paused, and cancels itself at 0.
 * onPause stores the position and pauses; onRestart and onResume seek back and resume. Finishing
 * the video or pressing back starts ShowAnnouncementImage again with video set to 1.
 */
package com.valsanex.announcement;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import com.valsanex.R;

import java.util.Timer;
import java.util.TimerTask;

public class ShowAnnouncementVideo extends AppCompatActivity {
    VideoView videoView;
    String announcementId;
    String title,description;
    TextView countdownView;
    /**
     * These fields are static, so a countdown or paused state survives a re-creation of this
     * screen; a fresh opening resets the countdown and the position.
     */
    public static  int savedPosition;
    public static int secondsLeft=0;
    public static boolean paused=false;
    Timer countdownTimer;

    @Override
    public void onBackPressed() {
        // Playback is released before leaving; video 1 makes the image screen's picture clickable
        // again, so the video can be replayed.
        videoView.clearFocus();
        videoView.suspend();
        Intent i=new Intent(getApplicationContext(), ShowAnnouncementImage.class);
        i.putExtra("Id",announcementId);
        i.putExtra("position", "abc");
        i.putExtra("title",title);
        i.putExtra("desc", description);
        i.putExtra("video",1);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();


    }




    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.show_announcement_video);

        videoView=(VideoView)findViewById(R.id.videoView);
        countdownView =(TextView)findViewById(R.id.editText1);
        // A null bundle means a fresh start, so the static values left by an earlier viewing are
        // cleared.
        if (savedInstanceState==null) {
            secondsLeft=0;
            savedPosition=0;
        }

        Bundle extras=getIntent().getExtras();
        announcementId=extras.getString("Id");
        description=extras.getString("desc");
        title=extras.getString("title");
        // This is the same path that ShowAnnouncementImage deletes when its trash button is used
        // with video set to 1.
        Uri uri=Uri.parse("/data/data/com.valsanex/AnnVideo/"+announcementId+".mp4");
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.clearFocus();
                videoView.suspend();
                Intent i=new Intent(getApplicationContext(),ShowAnnouncementImage.class);
                i.putExtra("Id",announcementId);
                i.putExtra("position", "abc");
                i.putExtra("title",title);
                i.putExtra("desc", description);
                i.putExtra("video",1);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                finish();

            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback only while the countdown is 0, as it is on a fresh opening; a
                // re-created screen keeps its countdown and resumes in onResume.
                if (secondsLeft==0) {
                    int duration=videoView.getDuration();
                    // Integer division drops the fraction: a 15500 ms video gives 15.
                    secondsLeft=(duration/1000);
                    videoView.start();
                }

            }
        });


        // The timer runs on its own thread, first after 1000 ms and then every 1000 ms;
        // runOnUiThread is needed because the text view may only be changed on the UI thread.
        countdownTimer=new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paused==false) {
                            // The count is shown before it is decremented, so 15 shows 15 down to
                            // 1 and then cancels. If the video is not yet prepared at the first
                            // tick, the count is 0, so the view shows "Sec: 0" and the timer stops
                            // for good.
                            countdownView.setText("Sec: "+ShowAnnouncementVideo.secondsLeft);
                            ShowAnnouncementVideo.secondsLeft--;
                            if (ShowAnnouncementVideo.secondsLeft<=0){
                                countdownTimer.cancel();
                            }
                        }
                    }
                });


            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling here stops ticks from reaching a destroyed screen.
        countdownTimer.cancel();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The position is saved so that onRestart or onResume can seek back to it; paused set to
        // true freezes the countdown.
        savedPosition=videoView.getCurrentPosition();
        videoView.pause();
        paused=true;

    }

    /**
     * onResume always follows and repeats the seek and start.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        videoView.seekTo(savedPosition);
        videoView.start();
        paused=false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        videoView.seekTo(savedPosition);
        videoView.start();
        paused=false;


    }


}
