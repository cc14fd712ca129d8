/*
 * Shows the redemption confirmation. Both Back and the on-screen back button restart the offer
 * list as the only screen of a new task.
 */
package com.valsanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Confirms an offer redemption and leads back to the offers. */
public class OfferRedeem extends Activity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), OfferList.class);
        // CLEAR_TASK removes this screen and everything under it, so the confirmation cannot be
        // reached again with Back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_redeem);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
