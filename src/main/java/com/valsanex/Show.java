/*
 * Plays one ad, chosen by the "NotiRandomId" extra, as a five-second countdown driven by a Timer
 * whose ticks run on the UI thread. Each tick updates the circular progress bar and the ad's
 * tracking row. At zero it credits the reward once and swaps the ad frame for the close button.
 * The detail, order, like and share buttons each record their action through AdsDatabaseHelper.
 * Close stops the timer, deletes the notification row and its image file, and restarts MainDrawer.
 * The static paused flag, set by onPause and onResume, freezes the countdown while the screen is
 * hidden, and Back is ignored, so close is the in-app exit.
 */
package com.valsanex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.model.NotificationDetails;
import com.valsanex.model.UserPoints;
import com.valsanex.service.PopupService;
import com.valsanex.util.CircleProgress;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Show extends AppCompatActivity {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static AdsDatabaseHelper database;
    /**
     * Static, so every timer tick reads the value last set by any instance's onPause or onResume.
     */
    public static boolean paused = false;
    public static boolean active;
    /**
     * Static guard for the one-time reward; onCreate resets it before the timer starts.
     */
    public static boolean rewarded = false;
    public static boolean linkOpened;
    ImageView likeButton;
    String linkUrl, offerId, adId, description, detail;
    double reward;
    public boolean pending;
    CircleProgress progressBar;
    FrameLayout adFrame;
    TextView timerText;
    Context context;
    ViewsDatabaseHelper points;
    UserPoints rewardAccount;
    ImageView photo, orderButton, detailButton, shareButton, closeButton;
    /**
     * Holds the seconds still left; each unpaused tick shows it and then decrements it, so it goes
     * negative after the reward.
     */
    int countdown = 0;
    Timer timer = new Timer();
    String imagePath;
    Bitmap bitmap;

    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * File.delete signals failure by returning false rather than throwing, so only thrown
     * exceptions reach the log.
     */
    private void deleteFile(String filepath, String path) {
        try {
            File fdelete = new File(filepath);
            fdelete.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * The bitmap is compressed to JPEG at quality 100 in memory, then written to
     * temporary_file.jpg in the external storage root. If writing fails, the stack trace is
     * printed and the chooser still opens with the fixed file URI.
     */
    public void shareImage(Bitmap photo) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.jpg"));
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    public void setupViews() {
        // Must run after setContentView, because the findViewById calls below need the inflated
        // layout.
        database = new AdsDatabaseHelper(getApplicationContext(), null, null, 1);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        progressBar = (CircleProgress) findViewById(R.id.progressBar);
        adFrame = (FrameLayout) findViewById(R.id.aef1);
        timerText = (TextView) findViewById(R.id.timertextad);
        active = false;
        linkOpened = false;
        context = this;
        pending = true;

        likeButton = (ImageView) findViewById(R.id.btn_like);
        photo = (ImageView) findViewById(R.id.imageView1);
        orderButton = (ImageView) findViewById(R.id.btn_order);
        detailButton = (ImageView) findViewById(R.id.btn_detail);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        points = new ViewsDatabaseHelper(this, null, null, 1);
        // The account with id 1 is the one the timer credits when the countdown ends.
        rewardAccount = points.findById(1);

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show);

        if (PopupService.popupView != null && PopupService.windowManager != null) {
            PopupService.windowManager.removeView(PopupService.popupView);
            PopupService.popupView = null;
        }

        setupViews();

        Bundle extras = getIntent().getExtras();
        int id = extras.getInt("NotiRandomId");
        // Because the flag is static, it is reset here so an earlier Show instance that already
        // paid out cannot block this ad's reward.
        rewarded = false;
        cancelNotification(getApplicationContext(), id);

        List<NotificationDetails> notifRnd = database.getNotificationsByRandom(String.valueOf(id));

        if (notifRnd.size() > 0) {
            // The last matching row wins. With no match, offerId and adId stay null and reward
            // stays 0.0; parseDouble throws if the stored cost is not numeric.
            for (NotificationDetails note : notifRnd) {
                offerId = note.getNotiId();
                reward = Double.parseDouble(note.getNotiCost());
                linkUrl = note.getOrderUrl();
                description = note.getNotiDesc();
                adId = String.valueOf(note.getNotiTrackId());
            }

        }

        closeButton.setVisibility(View.GONE);
        adFrame.setVisibility(View.VISIBLE);
        // The bar advances only on ticks where countdown is 5 down to 1, so it ends at 5 of this
        // maximum of 6.
        progressBar.setMax(6);
        imagePath = AppUtils.findImage("/data/data/com.valsanex/NotiAd/" + offerId);
        File imgFile = new File(imagePath);
        Picasso.with(context).load(imgFile).fit().centerCrop().placeholder(R.drawable.ic_launcher).into(photo);
        try {
            // The same file is decoded again into bitmap for sharing; on failure bitmap stays null
            // and the share button does nothing.
            FileInputStream fis = new FileInputStream(imagePath);

            BufferedInputStream bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();

        } catch (Exception e) {
            Log.e("Here 1", "Here " + e.toString());
            Log.e("Here 2", "Here-2 " + e.getCause());
        }

        countdown = 5;

        // Counts the ad view down once a second; the reward is granted once when it reaches zero.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so all view and counter work is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While paused, countdown is not decremented and nothing is written, so
                        // time spent away does not count toward the view.
                        if (!paused) {
                            timerText.setText(String.valueOf(countdown));
                            // views = 5 - countdown. The first tick, at countdown 5, gives 0;
                            // countdown 1 gives 4; countdown 0 gives 5. Later ticks keep rising
                            // (6, 7, and so on) until the timer is cancelled.
                            int views = (-1 * countdown) + 5;

                            if (countdown <= 0) {
                                // Ticks keep arriving after zero, so this flag limits the credit,
                                // notification and view swap to the first one.
                                if (!rewarded) {
                                    adFrame.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.VISIBLE);
                                    points.addViewPoints(rewardAccount, reward);
                                    String rewardmsg = "Congratulations you Have earn " + String.valueOf(reward);
                                    AppUtils.showRewardNotification(getApplicationContext(), rewardmsg);
                                    rewarded = true;
                                }
                                // From zero onward, each tick rewrites the tracking row with the
                                // last argument 0; before zero it is 1.
                                database.updateNotiTrackProgress(adId, 1, views, 0);
                            } else {
                                database.updateNotiTrackProgress(adId, 1, views, 1);
                                progressBar.setProgress(progressBar.getProgress() + 1);

                            }
                            countdown--;
                        } else {
                            progressBar.setProgress(progressBar.getProgress() + 0);

                        }
                    }
                });
            }
        }, 1000, 1000);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pending = false;
                database.markNotiDetailViewed(adId);
                final BrandOfferDialog dialog = new BrandOfferDialog(
                        context, description, detail, "0", "");
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            // Fetched once, when the listener is created, and reused on every click.
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            @Override
            public void onClick(View v) {
                pending = false;
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // With no connected network, only the toast appears and the order is not recorded.
                if (networkInfo != null && networkInfo.isConnected()) {
                    database.markNotiOrdered(adId);
                    Uri uri = Uri.parse(linkUrl);
                    linkOpened = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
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
                // Without a decoded bitmap, the click returns before the share is recorded.
                if (bitmap == null) {
                    return;
                }
                linkOpened = true;
                pending = false;
                database.markNotiShared(adId);
                shareImage(bitmap);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops further ticks from writing progress for a notification
                // that is about to be deleted.
                timer.cancel();
                database.deleteNotification(offerId);
                deleteFile(imagePath, "abc");
                Intent i = new Intent(Show.this, MainDrawer.class);
                // The task is cleared so MainDrawer replaces this screen and Back cannot return to
                // the finished ad.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the timer ticks; setting it here freezes the countdown while another screen or
        // app is in front.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer's thread so no tick runs against the views of a destroyed activity.
        timer.cancel();
    }

}
