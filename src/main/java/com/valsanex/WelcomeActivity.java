/*
 * Runs a first-run onboarding flow in a ViewPager with seven pages, indexed 0 to 6 by layoutIds:
 * three intro slides, a phone-number page, a login page, a sign-up page and a forgot-password
 * page. SlidePagerAdapter inflates each page when it is needed and stores it in the shared
 * pageView field, which the bind methods read to wire up that page's widgets. Buttons on the later
 * pages start AsyncTasks that post JSON off the main thread, write the reply into
 * Launcher.defaultPrefs and pass status codes back through shared fields. A successful login or
 * sign-up replaces the task with Launcher.
 */
package com.valsanex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.app.PermissionHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.dialog.ExitDialog;
import com.valsanex.model.UserPoints;
import com.valsanex.util.LocationHelper;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views for every page as plain fields. A field is valid only after the bind method for
 * its page has run inside instantiateItem, and it is reassigned whenever the pager rebuilds that
 * page.
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * One dialog slot shared by all three tasks. Each onPreExecute replaces it, and the matching
     * post-execute handler dismisses whatever it holds at that moment, so the tasks are meant to
     * run one at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and used by LoginTask to store the point totals the server returns at
     * login.
     */
    public static ViewsDatabaseHelper dbHelper;
    private SlidePagerAdapter pagerAdapter;
    /**
     * Static and assigned in onCreate before any listener can run; the tasks and listeners use it
     * to switch pages.
     */
    public static ViewPager viewPager;
    Button nextButton ;
    /**
     * The most recently inflated page. instantiateItem sets it just before calling a bind method,
     * which looks up widgets through it, so each bind call must come right after inflation.
     */
    View pageView;
    EditText phoneNumberInput,nameInput,signUpPasswordInput,sendToNumberInput;
    TextView forgotPasswordText,ageText,countryCodeText,clickHereText;
    Button passwordFinishButton,signUpButton,sendPasswordButton,numberNextButton;
    ImageView maleIcon,femaleIcon;
    Spinner emailSpinner;
    EditText passwordInput;
    /**
     * Filled from the device accounts when the sign-up page is built. It is the backing list of
     * the email spinner's adapter.
     */
    ArrayList<String> accountEmails = new ArrayList<>();

    /**
     * Page layouts in display order. onCreate fills this before the adapter is attached, because
     * getCount and every page check depend on its length of seven.
     */
    public static  int[] layoutIds;
    /**
     * Written by onBackPressed from the pager's current item before it decides where back leads.
     */
    public static int currentPage;
    /**
     * Gives the index that lies offset pages from the current one; for example, on page 2 with
     * offset +1 it returns 3. The next button uses it to find its target page.
     */
    private int pageAfter(int offset) {
        return viewPager.getCurrentItem() + offset;
    }
    CheckBox termsCheckBox;
    CountryCodePicker countryPicker;
    LocationHelper locationHelper;
    /**
     * Today's date, captured each time the age picker opens and passed to DatePickerDialog as its
     * starting date. Month is zero-based, as Calendar returns it.
     */
    int year ,month,day;
    /**
     * userNumber is read from preferences just before sign-up. age holds the year string set by
     * the date picker and is sent as "uage".
     */
    String userNumber,age;
    TelephonyManager telephonyManager;
    /**
     * Status codes from the last server reply. They are written in doInBackground and read in the
     * post-execute handlers, and AsyncTask makes the background writes visible on the main thread.
     * ForgotPasswordTask also writes loginResult.
     */
    int signUpResult,loginResult;

    /**
     * Reached when the next button would move past the last page. finish keeps the welcome screen
     * off the back stack.
     */
    private void openLauncher(){
        Intent intent = new Intent(WelcomeActivity.this,Launcher.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs only on Lollipop and later, where setStatusBarColor exists. The system-bar background
     * flag is needed for the colour to take effect.
     */
    private void makeStatusBarTransparent(){

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
    }

//Asynctask
    class SignUpTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the background thread. The args must arrive in the order the sign-up button
         * passes them, from index 0 (the number) to index 12 (the password), because each index is
         * bound to a fixed JSON key here.
         */
        protected String registerUser(String... args) {
            JSONObject userObj = new JSONObject();

                try {
                    userObj.put("userno", args[0]);
                    userObj.put("uage", args[1]);
                    userObj.put("gender", args[2]);
                    userObj.put("refBy", args[3]);
                    userObj.put("email", args[4]);
                    userObj.put("address2",args[5]);
                    userObj.put("city", args[6]);
                    userObj.put("country", args[7]);
                    userObj.put("IMEI_Number_Holder", args[8]);
                    userObj.put("latitude",args[9]);
                    userObj.put("longitude",args[10]);
                    userObj.put("name",args[11]);
                    userObj.put("password",args[12]);


                } catch (Exception e) {
                    // A failed put is only logged, so the request still goes out with whatever
                    // keys were added before the failure.
                    e.printStackTrace();
                }

                // A blocking POST; a null reply is treated as a timeout and reported to the user.
                JSONObject json = AppUtils.jsonRequester.makeHttpRequest("http://app-backend.example/api/sign_up.php", "POST", userObj);
                if (json == null) {
                    // Toasts must be shown on the main thread, so messages raised inside
                    // doInBackground are posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), " Connection timeOut !try again later.", Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
                try {
                    Log.d("Create Response", json.toString());
                    // If the reply has no "success" key, this throws JSONException and both
                    // branches below are skipped.
                    signUpResult = json.getInt("success");
                    // Code 1 means the account was created: the server's cost, limit, referral
                    // code and creation time are saved, and referral points start at "0.0". Code 0
                    // means the email is already taken, and any other code shows no message.
                    if (signUpResult == 1) {
                        Launcher.defaultPrefs.edit().putString("elimit",json.getString("cost")).apply();
                        Launcher.defaultPrefs.edit().putString("alimit",json.getString("limit")).apply();
                        Launcher.defaultPrefs.edit().putString("refcode",json.getString("ref_code")).apply();
                        Launcher.defaultPrefs.edit().putString("created_on",json.getString("created_on")).apply();
                        Launcher.defaultPrefs.edit().putString("refpoint","0.0").apply();
                    } else if (signUpResult == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Email Already Registered.",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return null;
        }

        /**
         * Runs on the main thread after the request. On code 1 it copies the form values and the
         * geocoded address into preferences, sets the "finish" flag and starts Launcher. The
         * progress dialog is dismissed in every case.
         */
        protected void onRegistered(String result) {

            if (signUpResult==1) {

                Launcher.defaultPrefs.edit().putString("name", nameInput.getText().toString()).apply();
                Launcher.defaultPrefs.edit().putString("password", signUpPasswordInput.getText().toString()).apply();
                Launcher.defaultPrefs.edit().putString("address", address).apply();
                Launcher.defaultPrefs.edit().putString("city", city).apply();
                Launcher.defaultPrefs.edit().putString("age", age).apply();
                Launcher.defaultPrefs.edit().putString("email", email).apply();
                Launcher.defaultPrefs.edit().putString("usernumber", userNumber).apply();
                Launcher.defaultPrefs.edit().putString("todayEarn", "0").apply();
                Launcher.defaultPrefs.edit().putInt("finish", 1).apply();
                Intent intent = new Intent(getApplicationContext(), Launcher.class);
                // NEW_TASK combined with CLEAR_TASK removes the whole existing task, so pressing
                // back cannot return to the welcome flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... args) {
            return registerUser(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onRegistered(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is cancelable, unlike the login dialog, so the user can close it while
            // the request keeps running in the background.
            progressDialog = new ProgressDialog(WelcomeActivity.this);
            progressDialog.setMessage("Getting Ready..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }

    /**
     * Filled in during sign-up. City, address and country come from the geocoder, deviceId from
     * the number page, email from the spinner, the two country-code forms from the picker and
     * referrer from preferences.
     */
    String city,address,country,deviceId,email,countryCode,countryCodeWithPlus,referrer;
    /**
     * Logs in with the stored number and the typed password, restoring the user's profile and
     * points on success.
     */
    class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Sends the number saved by the number page (country code plus digits) with the typed
         * password. Reply code 4 is a successful login and 5 is a wrong password. Anything else,
         * including no reply at all, is reported as a connection problem.
         */
        protected String loginUser(String... args) {

            JSONObject userObj = new JSONObject();
                try {
                    userObj.put("user_contact", args[0]);
                    userObj.put("password", args[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            JSONObject json = null;
            try {
                json = AppUtils.jsonRequester.makeHttpRequest("http://app-backend.example/api/check_number.php", "POST", userObj);
            }catch (NullPointerException np){
                // A NullPointerException from the requester is caught and leaves json null, which
                // the next step maps to code 0.
                np.printStackTrace();
            }


                try {
                    // For example, a null reply gives loginResult 0, so the else branch shows the
                    // connection message and onLoggedIn does not navigate.
                    loginResult = json == null ? 0 : json.getInt("success");
                    if (loginResult == 4) {
                        JSONArray userArray = null;
                        try {
                            // Each element of "response" is treated as a user record. A points row
                            // is inserted for each element and the same preference keys are
                            // overwritten each time, so with several elements the last one wins.
                            userArray = (JSONArray) json.get("response");
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject c = userArray.getJSONObject(i);
                                UserPoints userPoint=new UserPoints();
                                userPoint.setTotalPoint(c.getDouble("c_point"));
                                // Today's points restart at zero on this device; only the server's
                                // total is restored.
                                userPoint.setTodayPoint(0.0);
                                dbHelper.insertPointsRow(userPoint);
                                Launcher.defaultPrefs.edit().putString("name",c.getString("user_name")).apply();
                                Launcher.defaultPrefs.edit().putString("usernumber",c.getString("user_contact")).apply();
                                String refpoint = c.getString("ref_point");
                                Launcher.defaultPrefs.edit().putString("refpoint",refpoint).apply();
                                String id = String.valueOf(c.getInt("user_id"));
                                // user_id is read as an int, turned into a string and parsed back,
                                // so it is stored as an int preference.
                                Launcher.defaultPrefs.edit().putInt("uid",Integer.parseInt(id)).apply();
                                Launcher.defaultPrefs.edit().putString("gender",c.getString("Gender")).apply();
                                Launcher.defaultPrefs.edit().putString("email",c.getString("user_email")).apply();
                                Launcher.defaultPrefs.edit().putString("city",c.getString("city")).apply();
                                // Age arrives as a number and is stored as text, the same form the
                                // sign-up flow saves under this key.
                                Launcher.defaultPrefs.edit().putString("age",String.valueOf(c.getInt("Age"))).apply();
                                Launcher.defaultPrefs.edit().putString("address",c.getString("address")).apply();
                                Launcher.defaultPrefs.edit().putString("password",c.getString("password")).apply();
                                Launcher.defaultPrefs.edit().putString("refcode",c.getString("ref_code")).apply();
                                Launcher.defaultPrefs.edit().putString("created_on",c.getString("created_on")).apply();
                                Launcher.defaultPrefs.edit().putString("todayEarn", "0.0").apply();
                                Launcher.defaultPrefs.edit().putString("elimit",c.getString("cost")).apply();
                                Launcher.defaultPrefs.edit().putString("alimit",c.getString("limit")).apply();

                            }
                        } catch (JSONException e) {
                            // A malformed record stops the loop but keeps the rows and preferences
                            // already written for earlier elements. loginResult stays 4, so
                            // onLoggedIn still moves on.
                            Log.e("ERROR", "Error pasting data " + e.toString());
                        }
                    } else if(loginResult == 5) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, "Incorrect Password", Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, " Internet Connection Problem.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

               return null;
            }

        /**
         * Only code 4 sets the "finish" flag and replaces the task with Launcher; the dialog is
         * dismissed either way.
         */
        protected void onLoggedIn(String result) {
            if (loginResult==4) {
                Launcher.defaultPrefs.edit().putInt("finish", 1).apply();
                Intent intent = new Intent(getApplicationContext(), Launcher.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            progressDialog.dismiss();
        }


        @Override
        protected String doInBackground(String... args) {
            return loginUser(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoggedIn(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WelcomeActivity.this);
            progressDialog.setMessage("Loging In...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the user must wait for the reply before using the page again.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Asks the server to email the password for a registered number.
     */
    class ForgotPasswordTask extends AsyncTask<String, String, String> {

        /**
         * Posts the typed number under "number". Reply code 0 means a server problem, 1 means the
         * password was emailed (the toast shows the address) and 2 means the number is not
         * registered. It writes loginResult, the field LoginTask also uses, and onPasswordSent
         * reads it.
         */
        protected String requestPassword(String... args) {
            final JSONObject userObj = new JSONObject();
            try {
                userObj.put("number", args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null reply produces only the timeout toast, and loginResult is not updated.
            JSONObject json = AppUtils.jsonRequester.makeHttpRequest("http://app-backend.example/api/forget_pass.php", "POST", userObj);

            if(json==null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WelcomeActivity.this, " Connection timeOut !try again later.", Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                try {
                    loginResult = json.getInt("success");
                    // "email" is read before the code is checked, so a reply without that key
                    // throws and no message is shown for any code.
                    final String sentEmail = json.getString("email");
                    if (loginResult == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, "Problem Occured.", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (loginResult == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, "Your Password Sent To Your Email\n"+sentEmail, Toast.LENGTH_LONG).show();
                            }
                        });
                    }else if(loginResult==2){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, "Number Not Registered Yet.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * After a code 1 reply, the pager goes back to the password page (index 4) so the user can
         * enter the emailed password.
         */
        protected void onPasswordSent(String result) {
            if (loginResult == 1) {
                viewPager.setCurrentItem(4);
            }
            progressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... args) {
            return requestPassword(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onPasswordSent(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WelcomeActivity.this);
            progressDialog.setMessage("Sending Email..");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }

    /**
     * Shown when sign-up gets no network location. The positive button opens the system location
     * settings; cancel only closes the dialog.
     */
    private void showLocationSettingsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
        dialog.show();
    }


    /**
     * Builds pages on demand. Each call inflates the layout for its position and adds it to the
     * container, and for positions 3 to 6 it also binds that page's widgets and attaches their
     * listeners. The inflated view is itself the key object handed back to the pager.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // Seven pages, matching layoutIds.
            return layoutIds.length;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // pageView is overwritten on every call. The bind methods below read it, so they may
            // run only after this assignment.
            pageView = inflater.inflate(layoutIds[position], container, false);
            // The page is added to the container before binding, so lookups through the activity's
            // findViewById (the country picker, its label and the age text) can reach views inside
            // this page.
            container.addView(pageView);
            // Pages 4 to 6 hide the shared next button, and pages 0 to 3 show it.
            if (position>3){
                nextButton.setVisibility(View.GONE);
            }else{
                nextButton.setVisibility(View.VISIBLE);

            }

            //get reference to views in number and password pages

            if (position == 3) {
                // Binding comes first, because the picker, label and button used below are set by
                // it.
                bindNumberViews();
                locationHelper = new LocationHelper(getApplicationContext());
                // Both the location branch and the no-location branch read the code from the
                // picker. If the picker throws a NullPointerException, the fixed fallback codes
                // are used instead.
                android.location.Location loc = locationHelper.getLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null) {
                    try {
                        countryCode = countryPicker.getSelectedCountryCode();
                        countryCodeWithPlus = countryPicker.getSelectedCountryCodeWithPlus();
                    } catch (NullPointerException npex) {
                        npex.printStackTrace();
                        countryCode = "92";
                        countryCodeWithPlus = "+92";
                    }
                } else {
                    try {
                        countryCode = countryPicker.getSelectedCountryCode();
                        countryCodeWithPlus = countryPicker.getSelectedCountryCodeWithPlus();
                    } catch (NullPointerException npex) {
                        npex.printStackTrace();
                        countryCode = "92";
                        countryCodeWithPlus = "+92";
                    }
                }

                // Shows the code with its plus sign next to the number field.
                countryCodeText.setText(countryCodeWithPlus);

                // Keeps both code forms and the label in step when the user picks another country.
                countryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
                    @Override
                    public void onCountrySelected() {
                        countryCode = countryPicker.getSelectedCountryCode();
                        countryCodeWithPlus = countryPicker.getSelectedCountryCodeWithPlus();
                        countryCodeText.setText(countryCodeWithPlus);
                    }
                });

                numberNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Input shorter than six characters, such as "12345", is rejected; no
                        // other format check is made.
                        if (phoneNumberInput.getText().toString().length() < 6) {
                            Toast.makeText(WelcomeActivity.this, "Enter Valid Number", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Needs READ_PHONE_STATE. If that permission is refused, the
                                // SecurityException is logged and deviceId keeps its earlier
                                // value, which is null at first.
                                deviceId = telephonyManager.getDeviceId();
                            } catch (SecurityException ex) {
                                ex.printStackTrace();
                            }
                            if (isNetworkAvailable()) {
                                // Saved as the country code without the plus, followed by the
                                // digits; for example, "44" and "7700900123" give "447700900123".
                                // LoginTask and the sign-up button later read this key.
                                Launcher.defaultPrefs.edit().putString("usernumber", countryCode + phoneNumberInput.getText().toString()).apply();
                                // The dialog receives the same combined number and the label
                                // "Edit".
                                ExitDialog dialog = new ExitDialog(WelcomeActivity.this, countryCode + phoneNumberInput.getText().toString(), "Edit");
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });


            }
            if (position==4) {
                // Binds the password page; its finish button logs in with the stored number.
                bindPasswordViews();
                passwordFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // The number comes from preferences, not from a widget. It is whatever the
                        // number page saved last, or empty if nothing was saved.
                        new LoginTask().execute(Launcher.defaultPrefs.getString("usernumber", ""), passwordInput.getText().toString());
                    }
                });
                forgotPasswordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps straight to the forgot-password page, index 6.
                        viewPager.setCurrentItem(6);
                    }
                });
            }
            if (position == 5){
                bindSignUpViews();

                Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
                // Starts as an empty array, so if GET_ACCOUNTS is refused the spinner list is
                // simply empty rather than the call failing.
                Account[] accounts = new Account[0];
                try {
                    accounts = AccountManager.get(WelcomeActivity.this).getAccounts();
                }catch (SecurityException ex){
                    ex.printStackTrace();
                }
                int k=0;
                Account[] allAccounts = accounts;
                int accountCount = allAccounts.length;

                // Keeps only account names that match the email pattern and also contain ".com"; a
                // valid address without ".com" is skipped.
                for(int index = 0; index < accountCount; ++index) {
                    Account account = allAccounts[index];
                    if(emailPattern.matcher(account.name).matches()) {
                        String possibleEmail = account.name;
                        if (possibleEmail.contains(".com")) {
                            accountEmails.add(possibleEmail);
                            ++k;
                        }
                    }
                }

                // The adapter is backed by accountEmails, which the loop above appends to.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.simple_spinner_item, accountEmails);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                emailSpinner.setAdapter(adapter);
                emailSpinner.setSelection(0);

                // Restores the gender icons from a choice already saved, such as one made before
                // leaving for the terms screen.
                String sex = Launcher.defaultPrefs.getString("gender","");
                if (sex.equals("Male")){
                    maleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_male));
                    femaleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_gray_female));
                }else if (sex.equals("Female")){
                    femaleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_female));
                    maleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_gray_male));
                }


                // Opens the terms screen and finishes this activity, which discards the current
                // pages and anything typed into them.
                clickHereText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WelcomeActivity.this, ReadTermandCondition.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                ageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the picker at today's date.
                        Calendar addCalender = Calendar.getInstance();
                        year = addCalender.get(Calendar.YEAR);
                        month = addCalender.get(Calendar.MONTH);
                        day = addCalender.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog dialog = new DatePickerDialog(WelcomeActivity.this,new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int theYear, int monthOfYear, int day) {
                                // monthOfYear is zero-based, hence the +1. For example, picking 5
                                // March 1995 gives monthOfYear 2 and the text "5/3/1995", and age
                                // ends up as "1995".
                                ageText.setText(day + "/" + (monthOfYear + 1) + "/" + theYear);
                                age = day + "/" + (monthOfYear + 1) + "/" + theYear;
                                // only the birth year is kept
                                age=String.valueOf(theYear);
                            }
                        }, year, month, day);
                        dialog.show();
                    }
                });

                // email is set only from this callback, so it stays null until the spinner reports
                // a selection. With an empty list it never reports one.
                emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        emailSpinner.setSelection(position);
                        email = parent.getItemAtPosition(position).toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Each gender icon swaps both images and saves the choice under "gender". The
                // sign-up check requires this value to be non-empty.
                femaleIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                                              public void onClick(View view) {
                                                  femaleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_female));
                                                  maleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_gray_male));
                                                  Launcher.defaultPrefs.edit().putString("gender","Female").apply();
                                              }
                                          }
                );

                maleIcon.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            maleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_male));
                                                                            femaleIcon.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_gray_female));
                                                                            Launcher.defaultPrefs.edit().putString("gender","Male").apply();
                                                                        }
                                                                    }
                );

                // Checks run in order: network, terms box, then gender, name and password. Only
                // when all of them pass is a network location requested and geocoded before
                // SignUpTask starts.
                signUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        locationHelper = new LocationHelper(getApplicationContext());

                        if (isNetworkAvailable()) {

                            if (termsCheckBox.isChecked()) {
                                final String sex=Launcher.defaultPrefs.getString("gender","");
                                // Falls back to the text "null" when no referrer was saved.
                                referrer=Launcher.defaultPrefs.getString("referrer","null");
                                // Name and password each need at least three characters, so "Al"
                                // fails.
                                if (sex.equals("")
                                        || nameInput.getText().toString().length() < 3
                                        || signUpPasswordInput.getText().toString().length() < 3
                                        ) {
                                    Toast.makeText(getApplicationContext(), "Missing Field(s)", Toast.LENGTH_LONG).show();
                                } else {
                                    // Only the network provider is asked. A null location opens
                                    // the settings dialog and does not start the task.
                                    final android.location.Location loc = locationHelper.getLocation(LocationManager.NETWORK_PROVIDER);
                                    if (loc != null) {
                                        final double latitude = loc.getLatitude();
                                        final double longitude = loc.getLongitude();

                                        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                                        List<Address> addresses = null;
                                        try {
                                            // Asks for a single result; an IOException leaves
                                            // addresses null.
                                            addresses = gcd.getFromLocation(latitude, longitude, 1);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // If no address is found, no task starts and no message is
                                        // shown, so the button press has no visible effect.
                                        if (addresses != null && addresses.size() > 0) {
                                            city = addresses.get(0).getAddressLine(1);
                                            address = addresses.get(0).getAddressLine(0);
                                            country = addresses.get(0).getCountryName();
                                            userNumber = Launcher.defaultPrefs.getString("usernumber", "");
                                                // The argument order must match the indices
                                                // registerUser binds to JSON keys.
                                                new SignUpTask().execute(userNumber, age, sex, referrer, email, address, city, country, deviceId, String.valueOf(latitude), String.valueOf(longitude),nameInput.getText().toString(), signUpPasswordInput.getText().toString());

                                        }

                                    } else {
                                        showLocationSettingsDialog();
                                        Toast.makeText(getApplicationContext(), "On your gps", Toast.LENGTH_SHORT).show();

                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(),"Agree to term and condition", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),"Check Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }


                });
            }
            if (position == 6) {


                // Binds the forgot-password page, whose button starts the email request.
                bindForgotPasswordViews();
                sendPasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is sent exactly as typed, without the country code that the
                        // number page adds.
                        new ForgotPasswordTask().execute(sendToNumberInput.getText().toString());
                    }
                });
            }

            return pageView;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Hides the keyboard only when some view has focus, because the window token is taken from
         * that view.
         */
        public void hideKeyboard() {
            View view = WelcomeActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)WelcomeActivity.this.getSystemService(WelcomeActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Replaces the shared helper in AppUtils with one that lists the four permissions this flow
     * needs, then asks it to check them. onRequestPermissionsResult forwards to this same
     * instance, so this must run before any result arrives. On Marshmallow and later, the next
     * button calls it again on every press.
     */
    public void requestPermissions(){

        AppUtils.permissionHelper = new PermissionHelper() {
            @Override
            public List<String> getRequestedPermissions() {
                List<String> requestedPermissions = new ArrayList<>();

                requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestedPermissions.add(Manifest.permission.GET_ACCOUNTS);
                requestedPermissions.add(Manifest.permission.READ_PHONE_STATE);
                requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                return requestedPermissions;
            }
        };
        AppUtils.permissionHelper.checkPermissions(WelcomeActivity.this);
    }

    public void requestOverlayPermission()

    {
        // Overlay permission exists only from Marshmallow on. When it is not yet granted, the
        // system settings screen for this package is opened with request code 1234.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * Returns true when the active network reports itself connected; it does not check that the
     * server can be reached.
     */
    public boolean isNetworkAvailable() {
        Context context = getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * pageView must be the number page here. The picker and its label are looked up through the
     * whole activity instead, which works because instantiateItem has already added the page to
     * the pager.
     */
    public void bindNumberViews(){
        phoneNumberInput=(EditText) pageView.findViewById(R.id.number);
        numberNextButton=(Button)pageView.findViewById(R.id.next);
        countryPicker  = (CountryCodePicker) findViewById(R.id.ccp);
        countryCodeText = (TextView) findViewById(R.id.countrycode);
        // Sets the picker's default country by name code before instantiateItem reads the selected
        // code.
        countryPicker.setDefaultCountryUsingNameCode("PK");
    }

    public void bindPasswordViews(){
        forgotPasswordText=(TextView)pageView.findViewById(R.id.forgot_password);
        passwordInput=(EditText)pageView.findViewById(R.id.password);
        passwordFinishButton=(Button)pageView.findViewById(R.id.finishbutton);
    }

    /**
     * Wires the sign-up page's widgets. ageText is found through the activity rather than through
     * pageView.
     */
    public void bindSignUpViews(){
        termsCheckBox = (CheckBox) pageView.findViewById(R.id.checkbox);
        clickHereText = (TextView) pageView.findViewById(R.id.clickhere);
        nameInput=(EditText) pageView.findViewById(R.id.askname);
        maleIcon = (ImageView) pageView.findViewById(R.id.iv_male);
        femaleIcon = (ImageView) pageView.findViewById(R.id.iv_female);
        signUpPasswordInput=(EditText)pageView.findViewById(R.id.askpassword);
        signUpButton = (Button)pageView.findViewById(R.id.signup);
        ageText = (TextView) findViewById(R.id.ageText);
        emailSpinner = (Spinner) pageView.findViewById(R.id.uemail);
    }

    public void bindForgotPasswordViews(){
        sendToNumberInput = (EditText) pageView.findViewById(R.id.passsendtothisno);
        sendPasswordButton = (Button) pageView.findViewById(R.id.sendpassbutton);
    }

    @Override

    public void onBackPressed() {
        // Back walks the flow in reverse. Page 0 leaves for Thankyou, pages 1 to 3 go one page
        // back, the password and sign-up pages both return to the number page 3, and
        // forgot-password returns to the password page 4.
        currentPage = viewPager.getCurrentItem();
        if (currentPage == 0) {
            Intent intent = new Intent(getApplicationContext(),Thankyou.class);
            startActivity(intent);
            finish();
        } else if (currentPage > 0 && currentPage < 3){
            viewPager.setCurrentItem(currentPage - 1);
        }else if (currentPage ==3){
            viewPager.setCurrentItem(2);
        } else if (currentPage ==4){
            viewPager.setCurrentItem(3);
        }else if(currentPage==5){
            viewPager.setCurrentItem(3);
        }else if(currentPage==6){
            viewPager.setCurrentItem(4);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // layoutIds.length - 5 is 7 - 5 = 2, the last intro slide, where the button reads
            // "start". On pages 0 and 1 it reads "next", and from page 3 on it is hidden.
            if (position == layoutIds.length - 5) {
                nextButton.setText(getString(R.string.start));
            } else {
                if (viewPager.getCurrentItem() < 3){
                    nextButton.setText(getString(R.string.next));

                }else{
                    nextButton.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The order of steps matters. The content view is set before views are looked up, permissions
     * are requested, layoutIds is filled before the adapter is attached, and the start page is
     * taken from the "page" extra only after the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        nextButton = (Button) findViewById(R.id.btn_next);
        // Shared through the static field, so the login task can insert point rows.
        dbHelper = new ViewsDatabaseHelper(this,null,null,1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              requestOverlayPermission();
        }
        requestPermissions();
        // Used later by the number page to read the device ID.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
// layouts of all welcome sliders
        layoutIds = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.get_number,
                R.layout.ask_password,
                R.layout.sign_up,
                R.layout.forgot_password
        };

// making notification bar transparent
        makeStatusBarTransparent();

        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ReadTermandCondition comes back to the sign-up page (5)
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
        nextButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // checking for last page
                                              // if last page home screen will be launched. If not, onwards the next slide will be launched
                                              int current = pageAfter(+1);
                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                  // On Marshmallow and later, the permission check
                                                  // runs on every press and the pager moves on only
                                                  // once PermissionHelper.allGranted is set. Earlier
                                                  // versions move on without it.
                                                  requestPermissions();
                                                  if(PermissionHelper.allGranted) {
                                                      // For example, on page 2 current is 3, so the button
                                                      // opens the number page. Launcher opens only when
                                                      // current reaches layoutIds.length.
                                                      if (current < layoutIds.length) {
                                                          viewPager.setCurrentItem(current);
                                                      } else {
                                                          openLauncher();
                                                      }
                                                  }
                                              }else {
                                                  if (current < layoutIds.length) {
                                                      viewPager.setCurrentItem(current);
                                                  } else {
                                                      openLauncher();
                                                  }
                                              }
                                          }
                                      }

        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the helper created in requestPermissions, then reads the granted
        // and denied lists of its first group.
        AppUtils.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> grantedPermissions = AppUtils.permissionHelper.groupPermissions().get(0).grantedPermissions;
        ArrayList<String> deniedPermissions = AppUtils.permissionHelper.groupPermissions().get(0).deniedPermissions;
    }

}
