/*
 * Shows the image of one stored sponsor, picked at random, with a five-second countdown. When the
 * timer finishes, it records a complete view in AdTrackingDatabase and opens home. Without any
 * sponsor, or without an image file for the chosen one, it goes home at once, before any layout is
 * set.
 */
package com.valsanex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsanex.database.AdTrackingDatabase;
import com.valsanex.database.SponsorDatabase;
import com.valsanex.model.SponsorTracking;
import com.valsanex.model.VoucherItem;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * The start screen of a returning user: one stored sponsor's image for a few seconds, then home.
 */
public class SponsorAd extends AppCompatActivity {
    /**
     * Also written as the watch time of the recorded view, so the stored time equals the time
     * shown.
     */
    static final int SECONDS = 5;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<VoucherItem> sponsors = new SponsorDatabase(this, null, null, 1).getAllSponsors();
        if (sponsors.isEmpty()) {
            openHome();
            return;
        }
        // nextInt(size) gives an index from 0 to size-1; the empty case returned above, because
        // nextInt(0) throws.
        final VoucherItem sponsor = sponsors.get(new Random().nextInt(sponsors.size()));
        String imagePath = AppUtils.findImage("/data/data/com.valsanex/SponsorAd/" + sponsor.getId());
        // findImage gives null when neither a .png nor a .jpg exists for the sponsor id.
        if (imagePath == null) {
            openHome();
            return;
        }

        setContentView(R.layout.sponsor_ad);
        Picasso.with(this).load(new File(imagePath)).fit().centerInside()
                .into((ImageView) findViewById(R.id.sponsorImage));
        final TextView timerText = (TextView) findViewById(R.id.sponsorTimer);

        timer = new CountDownTimer(SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is rounded up to whole seconds: 4300 ms left shows 5, and 300
                // ms shows 1.
                timerText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                SponsorTracking view = new SponsorTracking();
                view.setSponsorAd(sponsor.getId());
                view.setCompleteViews(1);
                view.setSkipViews(0);
                view.setWatchTime(SECONDS);
                // A view is recorded only when the timer runs out; onDestroy cancels the timer, so
                // a screen destroyed earlier records nothing.
                new AdTrackingDatabase(SponsorAd.this, null, null, 1).insertSponsorView(view);
                openHome();
            }
        }.start();
    }

    private void openHome() {
        // finish removes this screen, so Back from home does not show the sponsor again.
        startActivity(new Intent(this, MainDrawer.class));
        finish();
    }

    /**
     * Back is swallowed: the sponsor is shown for its few seconds and then leads home by itself.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null when onCreate went home early, before creating it.
        if (timer != null) {
            timer.cancel();
        }
    }
}
