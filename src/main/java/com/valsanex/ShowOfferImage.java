/*
 * Shows a saved offer image full screen and opens redemption when the wallet holds enough points.
 * The offer id, required amount and name come from the launching intent's extras. The image is
 * looked up under the Offer directory by id, decoded and stretched to the display size. The redeem
 * button compares the wallet total with the amount and either opens OfferRedeem or shows how many
 * points are still needed.
 */
package com.valsanex;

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
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.UserPoints;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShowOfferImage extends Activity {
    ImageView imageView;
    Button redeemButton;
    ViewsDatabaseHelper pointsStore;
    UserPoints wallet;
    Bitmap bitmap;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static int requestCode=99;
    String offerId, amount, offerName;
    private static String emailUrl = "http://app-backend.example/location/offer_email.php";
    private static String redeemUrl = "http://app-backend.example/location/insert_offer_redeem.php";

    /**
     * Tries ".png" and then ".jpg" and returns the first path that exists, or null if neither
     * does; with only 7.jpg present, ".../Offer/7" resolves to ".../Offer/7.jpg".
     */
    public static String findImageFile(String path) {

        String[] extensions = new String[] {".png", ".jpg"};
        for(int i = 0; i < extensions.length; i++)
        {
            File file = new File(path + extensions[i]);
            if(file.exists())
                return path + extensions[i];
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back starts OfferList as the root of a fresh task instead of returning to the previous
        // screen.
        Intent intent = new Intent(getApplicationContext(), OfferList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        
        // getActionBar returns null when the theme has no framework action bar, so this screen
        // needs one.
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21494a")));
        actionBar.setTitle(Html.fromHtml("<font color='#f8e982'>Guess & Earn</font>"));

        setContentView(R.layout.show_image);
        redeemButton = (Button) findViewById(R.id.mybuttonavail);

        pointsStore = new ViewsDatabaseHelper(this, null, null, 1);

        // The wallet is the points record with id 1, which is read once here; its total is checked
        // on each tap.
        wallet = pointsStore.findById(1);

        imageView = (ImageView) findViewById(R.id.myimage);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        FileInputStream fis = null;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        offerId = extras.getString("cId");
        amount= extras.getString("amount");
        offerName=extras.getString("oname");

        try {

            // If neither image file exists, fis stays null.
            String imageLocalPath = findImageFile("/data/data/com.valsanex/Offer/"+offerId);

            if(imageLocalPath!=null){

                fis = new FileInputStream(imageLocalPath);
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }



        BufferedInputStream bis = new BufferedInputStream(fis);
        bitmap = BitmapFactory.decodeStream(bis);
        try {
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null)
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        imageView.setBackgroundDrawable(bitmapDrawable);

        redeemButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                double total_point = wallet.getTotalPoint();
                // The amount extra is a string; a non-numeric value throws NumberFormatException
                // here.
                int amount = Integer.parseInt(ShowOfferImage.this.amount);


                if (total_point >= amount) {

                    Intent intent = new Intent(getApplicationContext(), OfferRedeem.class);
                    startActivity(intent);

                } else {
                    // The cast truncates the shortfall: with a total of 12.5 and an amount of 20,
                    // the shortfall of 7.5 shows as "Earn 7 more".
                    Toast.makeText(getApplicationContext(), "Earn " + (int)(amount - total_point) + " more to redeem this offer", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

}
