/*
 * Plays the video ad behind a tapped notification after removing PopupService's overlay, finding
 * the notification row by the random id carried in the intent. A Handler ticks a countdown as long
 * as the video, saving the elapsed seconds in AdsDatabaseHelper each second. At zero it credits
 * the reward to points account 1 and reveals the close button. Detail, order, like and share taps
 * each mark the ad's tracking row before acting, and closing deletes the notification and its file
 * and restarts home. onPause and onResume stop and restart both the video and the tick together.
 */
package com.valsanex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.model.NotificationDetails;
import com.valsanex.model.UserPoints;
import com.valsanex.service.PopupService;
import com.valsanex.util.CircleProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The video ad of a notification: plays it with a countdown, credits its points once, then lets
 * the user close it.
 */
public class ShowVideo2 extends AppCompatActivity {
    AdsDatabaseHelper database;
    ViewsDatabaseHelper points;
    UserPoints rewardAccount;
    String offerId, adId, linkUrl, description, videoPath;
    /**
     * Points credited at the end, parsed from the notification's cost string.
     */
    double reward;
    /**
     * Set when the countdown reaches zero; onResume checks it so that no tick is posted again
     * after the reward.
     */
    boolean rewarded;
    /**
     * seconds is the whole video length, set once in onPrepared and 0 until then; countdown runs
     * from seconds down to 0; savedPosition is the playback position in milliseconds taken in
     * onPause.
     */
    int seconds, countdown, savedPosition;
    VideoView videoView;
    CircleProgress progressBar;
    FrameLayout adFrame;
    TextView timerText;
    ImageView likeButton, orderButton, detailButton, shareButton, closeButton;
    /**
     * Created on the main thread together with the activity, so tick runs there and may touch the
     * views.
     */
    final Handler handler = new Handler();

    /**
     * One second of the countdown, run only while the screen is in front. The points are credited
     * once, when it reaches zero.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countdown--;
            timerText.setText(String.valueOf(countdown));
            // Progress is the number of seconds elapsed: for a 30 second video, after the third
            // tick countdown is 27 and both the progress bar and the tracking row get 3.
            progressBar.setProgress(seconds - countdown);
            if (countdown > 0) {
                database.updateNotiTrackProgress(adId, 1, seconds - countdown, 1);
                handler.postDelayed(this, 1000);
            } else {
                // The final update writes the full length, and only here is the last argument 0
                // instead of 1.
                database.updateNotiTrackProgress(adId, 1, seconds, 0);
                rewarded = true;
                adFrame.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                points.addViewPoints(rewardAccount, reward);
                AppUtils.showRewardNotification(getApplicationContext(),
                        "Congratulations you Have earn " + reward);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_video);

        // The overlay is removed through the window manager and the shared reference is cleared,
        // so a later screen does not try to remove it again; with no overlay showing, nothing
        // happens.
        if (PopupService.popupView != null && PopupService.windowManager != null) {
            PopupService.windowManager.removeView(PopupService.popupView);
            PopupService.popupView = null;
        }

        database = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);
        points = new ViewsDatabaseHelper(this, null, null, 1);
        rewardAccount = points.findById(1);
        videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (CircleProgress) findViewById(R.id.progressBar);
        adFrame = (FrameLayout) findViewById(R.id.aef1);
        timerText = (TextView) findViewById(R.id.timertextad);
        likeButton = (ImageView) findViewById(R.id.btn_like);
        orderButton = (ImageView) findViewById(R.id.btn_order);
        detailButton = (ImageView) findViewById(R.id.btn_detail);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        closeButton = (ImageView) findViewById(R.id.btn_close);

        // One id serves both as the NotificationManager id and as the key of the notification row,
        // so the same value cancels the notification and finds its ad. It is 0 when the extra is
        // missing.
        int id = getIntent().getIntExtra("NotiRandomId", 0);
        AppUtils.cancelNotification(getApplicationContext(), id);
        List<NotificationDetails> notifications = database.getNotificationsByRandom(String.valueOf(id));
        // The notification is gone once its ad has been closed, so a stale tap leads home.
        if (notifications.isEmpty()) {
            openHome();
            return;
        }
        NotificationDetails note = notifications.get(0);
        offerId = note.getNotiId();
        // The cost string is parsed as a number: "5" gives 5.0 points, and a non-numeric cost
        // throws here.
        reward = Double.parseDouble(note.getNotiCost());
        linkUrl = note.getOrderUrl();
        description = note.getNotiDesc();
        // adId is the tracking id as a string and the key for every mark and progress call, while
        // offerId names the media file and the notification row that close deletes.
        adId = String.valueOf(note.getNotiTrackId());

        // With no link the order button is hidden, so its handler is never reached with an empty
        // URL.
        if (TextUtils.isEmpty(linkUrl)) {
            orderButton.setVisibility(View.GONE);
        }
        // findMedia returns the first existing .png, .jpg or .mp4 under the offer id, or the bare
        // path; a missing or unplayable file ends in the error listener.
        videoPath = AppUtils.findMedia(AppUtils.mediaDir + offerId);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparing again after a return from the background must not restart the count.
                if (seconds == 0) {
                    // getDuration is in milliseconds and is rounded down to whole seconds with a
                    // floor of 1: 30500 ms gives 30 seconds, and 400 ms gives 1.
                    seconds = Math.max(1, mp.getDuration() / 1000);
                    countdown = seconds;
                    progressBar.setMax(seconds);
                    timerText.setText(String.valueOf(countdown));
                    handler.postDelayed(tick, 1000);
                }
            }
        });
        // Without a playable video there is nothing to count down, so the ad can only be closed.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; removing tick means no points are credited.
                handler.removeCallbacks(tick);
                adFrame.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                return true;
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.markNotiDetailViewed(adId);
                BrandOfferDialog dialog = new BrandOfferDialog(ShowVideo2.this, description, "", "0", "");
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is counted as an order only when a connection exists, just before the
                // link is handed to a viewer; offline taps only show the toast.
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    database.markNotiOrdered(adId);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                } else {
                    Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.markNotiLiked(adId);
                likeButton.setImageResource(R.drawable.liked);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                database.markNotiShared(adId);
                shareVideo();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first, so it cannot run after the notification row
                // and the file are gone.
                handler.removeCallbacks(tick);
                videoView.stopPlayback();
                database.deleteNotification(offerId);
                // deleteFile logs and ignores failures, so a missing file does not block the way
                // home.
                AppUtils.deleteFile(videoPath);
                openHome();
            }
        });
    }

    /**
     * Other apps cannot read the app's private folder, so the video is copied to external storage
     * first, as Show does with its image.
     */
    private void shareVideo() {
        // The copy always has the same name, so each share overwrites the previous copy.
        File copy = new File(Environment.getExternalStorageDirectory(), "temporary_file.mp4");
        try {
            InputStream in = new FileInputStream(videoPath);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("ShowVideo2", "share copy failed", e);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        // The copy is passed to the chooser as a file URI with the video/mp4 type set above.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(copy));
        startActivity(Intent.createChooser(share, "Share Video"));
    }

    private void openHome() {
        Intent i = new Intent(this, MainDrawer.class);
        // NEW_TASK with CLEAR_TASK leaves the drawer as the only screen, so Back cannot return to
        // this ad.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Back is swallowed, so the ad can be left only through the close button, which appears after
     * the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tick is removed here, so the count stops while the screen is hidden and time in the
        // background earns nothing.
        handler.removeCallbacks(tick);
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // savedPosition is in milliseconds; on the first resume it is still 0, so playback starts
        // at the beginning.
        videoView.seekTo(savedPosition);
        videoView.start();
        // Before onPrepared, seconds is 0 and onPrepared posts the first tick; after the reward,
        // no tick is posted. Removing first keeps at most one tick pending.
        if (seconds > 0 && !rewarded) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }
}
