/*
 * Serves two flows. Built with a phone number and a button label, it asks the user to confirm the
 * number; its continue button starts CheckNumberTask, which posts the number to the server and
 * moves WelcomeActivity's pager according to the reply. Built without them, it ends an ad. In that
 * flow, exit returns to MainDrawer, and continue goes to PlayActivity or MainDrawer depending on
 * whether active ads remain and today's earning is below the limit. Every ad-flow path clears
 * ShowAd.keepPlaying and starts the next screen as a new, cleared task.
 */
package com.valsanex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.WelcomeActivity;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.game.PlayActivity;
import com.valsanex.game.ShowAd;
import com.valsanex.model.AdDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button exitButton;
    public ImageView likeImage;
    public Button continueButton;
    AdsDatabaseHelper helper;
    public TextView bodyText;
    /**
     * The like image is shown only when showLike is true and isLike equals 1; a likedState of 1
     * shows it already liked.
     */
    boolean showLike = false;
    int likedState;
    String gameId;
    /**
     * Empty defaults select the ad flow. The click handlers treat the dialog as a number
     * confirmation only when both number and exitLabel are non-empty.
     */
    String number = "";
    String exitLabel = "";
    /**
     * Written by CheckNumberTask on its background thread and read afterwards in applyCheckResult.
     * It stays 0 until a reply sets it, so a failed request leaves the pager unchanged.
     */
    int status;
    private ProgressDialog progressDialog;
    /**
     * Static, so the list loaded by the most recent continue tap is shared by all instances.
     */
    static ArrayList<AdDetails> offers;
    int isLike;

    /**
     * Number-confirmation constructor: the body text shows the number, and the exit button takes
     * exitLabel.
     */
    public ExitDialog(Activity context, String number, String exitLabel) {
        super(context);
        this.activity = context;
        this.number = number;
        this.exitLabel = exitLabel;
    }

    /**
     * Ad-end constructor with a like option. The like click itself reads the game id from the
     * "GId" preference rather than from gameId.
     */
    public ExitDialog(Activity context, int isLike, int likedState, boolean showLike, String gameId) {
        super(context);
        this.activity = context;
        this.isLike = isLike;
        this.likedState = likedState;
        this.showLike = showLike;
        this.gameId = gameId;
    }


    /**
     * Ad-end constructor with no like button and empty number and label.
     */
    public ExitDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_exit);
        exitButton = (Button) findViewById(R.id.exit);
        continueButton = (Button) findViewById(R.id.continuee);
        likeImage = (ImageView) findViewById(R.id.likevideo);
        bodyText = (TextView) findViewById(R.id.txt_body);
        // The confirmation text is shown when either value is non-empty, but the click handlers
        // need both to be non-empty. With only one set, the buttons follow the ad flow.
        if (!number.equals("") || !exitLabel.equals("")) {
            bodyText.setVisibility(View.VISIBLE);
            bodyText.setText("Please Confirm "+number+" \n is this your number");
            exitButton.setText(exitLabel);
        }
        // Resets the shared static preferences in AppUtils. The click handlers and CheckNumberTask
        // read them, so they depend on onCreate having run.
        AppUtils.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AppUtils.prefsEditor = AppUtils.prefs.edit();
        if (showLike && isLike == 1) {
            likeImage.setVisibility(View.VISIBLE);
            if (likedState == 1) {
                likeImage.setImageResource(R.drawable.likedv);
            }
        }
        // This listener is attached even while the image is hidden. A tap records a like for the
        // id stored under "GId" (0 if absent) through PlayActivity.dbHelper, which must already be
        // set.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               PlayActivity.dbHelper.updateGuessLike(AppUtils.prefs.getInt("GId",0),1);
                likeImage.setImageResource(R.drawable.likedv);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ShowAd.currentAd = null;
                }catch (NullPointerException e){}
                // In confirmation mode, exit simply closes the dialog.
                if(!number.equals("") && !exitLabel.equals("")) {
                    dismiss();
                }
                else{
                    String uname = AppUtils.prefs.getString("name", "");
                    // The count is read before it is incremented, and each tap stores count + 1.
                    int count = AppUtils.prefs.getInt("noOfAdsSeen", 0);
                    AppUtils.prefs.edit().putInt("noOfAdsSeen", (count + 1)).apply();
                    // The four name/count cases together cover every value, and each starts
                    // MainDrawer in a cleared task, so the outcome is the same whatever the name
                    // and count.
                    if (uname.equals("") && count < 11) {
                        ShowAd.keepPlaying = false;
                        Intent i = new Intent(activity, MainDrawer.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        dismiss();
                    } else if (uname.equals("") && count > 10) {
                        ShowAd.keepPlaying = false;
                        Intent i = new Intent(activity, MainDrawer.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        dismiss();
                    }  else if (!uname.equals("")  && count > 10) {
                        ShowAd.keepPlaying = false;
                        Intent i = new Intent(activity, MainDrawer.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        dismiss();
                    }  else if (!uname.equals("") && count < 11) {
                        ShowAd.keepPlaying = false;
                        Intent i = new Intent(activity, MainDrawer.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        dismiss();
                    }
                }
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!number.equals("") && !exitLabel.equals("")){
                    // The literal "null" is sent as the password. The dialog is dismissed at once,
                    // while the task keeps running and shows its own progress dialog on the
                    // activity.
                    new CheckNumberTask()
                            .execute(new String[]{number, "null"});
                    dismiss();
                }
                else {
                    // A new helper is created on each tap, and its getActiveAds result decides
                    // whether play can continue.
                    helper = new AdsDatabaseHelper(activity, null, null, 1);
                    String earn = AppUtils.prefs.getString("todayEarn", "0");
                    String eLimit = AppUtils.prefs.getString("elimit", "");
                    offers = (ArrayList<AdDetails>) helper.getActiveAds();

                    // With no active ads (null or an empty list), the user goes back to MainDrawer
                    // without the tap being counted.
                    if (offers == null || offers.size() == 0) {
                        ShowAd.keepPlaying = false;
                        Intent i = new Intent(activity, MainDrawer.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);
                        dismiss();
                    } else {
                        // This block only validates the two strings. If either fails to parse, the
                        // limit becomes "10.0"; the defaults, earn "0" with an empty elimit, take
                        // this path.
                        try {
                            Double.parseDouble(eLimit);
                            Double.parseDouble(earn);
                        } catch (NullPointerException | NumberFormatException e) {
                            eLimit = "10.0";
                        }
                        String uname = AppUtils.prefs.getString("name", "");
                        int count = AppUtils.prefs.getInt("noOfAdsSeen", 0);
                        AppUtils.prefs.edit().putInt("noOfAdsSeen", (count + 1)).apply();
                        // Every name/count case applies the same test. For example, with a limit
                        // of 10.0, an earn of "12.5" reaches the limit and returns the user to
                        // MainDrawer, while "3" is below it and restarts PlayActivity.
                        if (uname.equals("") && count < 11) {
                            if (Double.parseDouble(eLimit) <= Double.parseDouble(earn)) {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, MainDrawer.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            } else {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, PlayActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            }

                        } else if (uname.equals("") && count > 10) {
                            if (Double.parseDouble(eLimit) <= Double.parseDouble(earn)) {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, MainDrawer.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            } else {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, PlayActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            }

                        } else if (!uname.equals("") && count > 10) {
                            if (Double.parseDouble(eLimit) <= Double.parseDouble(earn)) {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, MainDrawer.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            } else {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, PlayActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            }

                        } else if (!uname.equals("") && count < 11) {
                            if (Double.parseDouble(eLimit) <= Double.parseDouble(earn)) {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, MainDrawer.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            } else {
                                ShowAd.keepPlaying = false;
                                Intent i = new Intent(activity, PlayActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                dismiss();
                            }

                        }
                    }
                }
            }


        });
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Because back does nothing, the buttons are the way to leave this dialog.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored


    }

    /**
     * A raw AsyncTask. onPreExecute shows a progress dialog that cannot be cancelled,
     * doInBackground posts the number, and onPostExecute applies the stored status and then hides
     * the progress dialog.
     */
    class CheckNumberTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return checkNumber((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyCheckResult((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog
                    .setMessage("Checking requirment..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        protected String checkNumber(String... userDetail) {
            // json stays null if the request throws NullPointerException, and it then takes the
            // same error path as a null reply.
            JSONObject json=null;
            JSONObject params = new JSONObject();
            try {
                params.put("user_contact",
                        userDetail[0]);
                params.put("password",
                        userDetail[1]);

            } catch (Exception e) {

                e.printStackTrace();
            }
            try {
                json = AppUtils.jsonRequester.makeHttpRequest(
                        "http://quizserver.example/app/check_number.php", "POST", params);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                if(json==null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Error Occured", Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
                Log.d("Create Response", json.toString());

                // Copied into the dialog's status field for applyCheckResult. A value of 2 also
                // saves the returned userId as "uid", 3 shows a connection toast, and 1 changes
                // nothing here. A missing key throws JSONException, which is only printed, and
                // status keeps its previous value.
                int success = json.getInt("success");
                status = success;
                if (success == 1) {

                }
                if (success == 2) {
                    AppUtils.prefs.edit()
                            .putInt("uid",
                                    json.getInt("userId")).apply();

                }
                if (success == 3) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, " Internet Connection Problem.", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value is ignored, because applyCheckResult reads status instead.
            return null;

        }

        /**
         * Status 1 marks ads as loaded and a password as needed, then moves the pager to page 4.
         * Status 2 marks ads as not loaded and no password as needed, then moves it to page 5.
         * Both set "showlastpage" to true first, so the inner check passes for them. Other
         * statuses leave the pager alone. The progress dialog is dismissed in every case, and
         * WelcomeActivity.viewPager must be set.
         */
        protected void applyCheckResult(String res) {
            if (status == 1) {
                AppUtils.adsLoaded = true;
                AppUtils.prefs.edit()
                        .putBoolean("askForPassword", true).apply();
                AppUtils.prefs.edit()
                        .putBoolean("showlastpage", true).apply();
            } else if (status == 2) {
                AppUtils.adsLoaded = false;
                AppUtils.prefs.edit()
                        .putBoolean("askForPassword", false).apply();
                AppUtils.prefs.edit()
                        .putBoolean("showlastpage", true).apply();
            }
            if (status == 1 || status == 2) {
                if (AppUtils.prefs.getBoolean("showlastpage", false)) {
                    if (AppUtils.prefs.getBoolean("askForPassword", false)) {
                        WelcomeActivity.viewPager.setCurrentItem(4);
                    } else {
                        WelcomeActivity.viewPager.setCurrentItem(5);
                    }
                }
            }
            progressDialog.dismiss();
        }
    }

}
