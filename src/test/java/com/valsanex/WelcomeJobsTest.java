/*
 * Walks the welcome flow from a fresh install: the permission answer that unlocks the slides, the
 * number probe, sign-up, log-in, forgotten password, the terms screen and the install referrer.
 * Each test checks the requests the backend received and the prefs and points the app kept. The
 * helpers share the welcome field that startFresh sets and build on each other. enterNumber
 * answers the permissions, walks the slides and confirms a number, and fillSignUp adds an account,
 * a location and a complete sign-up on top of it. One shadow gives a fixed geocoder address;
 * another, used by one test only, makes reading accounts throw without GET_ACCOUNTS.
 */
package com.valsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.service.ReferrerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * J1-J5 and J26: the welcome slides, the phone number, sign-up, log-in, forgotten password and the
 * install referrer, from Launcher on a fresh install.
 */
@Config(shadows = WelcomeJobsTest.PhoneGeocoder.class)
public class WelcomeJobsTest extends PhoneTest {

    /** The phone's geocoder: the address of the location it gives. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same single address for any location; its second line, Lahore, is the
            // city that sign-up sends.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "1 Canal Road");
            address.setAddressLine(1, "Lahore");
            address.setCountryName("Pakistan");
            return Arrays.asList(address);
        }
    }

    /** The accounts of Android 6 and 7, which throw while the accounts permission is not granted. */
    @Implements(AccountManager.class)
    public static class PermissionCheckedAccounts extends ShadowAccountManager {
        @Implementation
        protected Account[] getAccounts() {
            // Reading accounts throws SecurityException while GET_ACCOUNTS is not granted; once it
            // is granted, the normal shadow accounts are returned.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("android.permission.GET_ACCOUNTS");
            }
            return super.getAccounts();
        }
    }

    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by startFresh, and click and type act on it; a test assigns it again when the screen is
     * opened anew.
     */
    private WelcomeActivity welcome;

    private void startFresh() {
        Robolectric.buildActivity(Launcher.class).setup();
        welcome = open(WelcomeActivity.class);
    }

    private void click(int id) {
        welcome.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) welcome.findViewById(id)).setText(text);
    }

    /** The phone answers the permission request: everything granted. */
    private void grantAll() {
        // Grants the permissions in the shadow app first so later permission checks pass, then
        // delivers the all-granted result to the screen.
        shadowOf(app).grantPermissions(ASKED);
        int[] granted = new int[ASKED.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(1212, ASKED, granted);
    }

    /** Slides 1-3 walked, the number confirmed, and the probe's answer applied. */
    private void enterNumber(String number) throws Exception {
        grantAll();
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_next);
        }
        type(R.id.number, number);
        click(R.id.next);
        ShadowDialog.getLatestDialog().findViewById(R.id.continuee).performClick();
        // Waits until the pager is past page 3: a number the server holds lands on page 4, a new
        // one on page 5.
        waitFor(() -> WelcomeActivity.viewPager.getCurrentItem() > 3);
    }

    @Test
    public void slidesWalkOnlyOnceThePermissionRequestIsAnswered() {
        startFresh();
        Button next = (Button) welcome.findViewById(R.id.btn_next);
        next.performClick();
        // Next does not move the pager before the permission request is answered.
        assertEquals(0, WelcomeActivity.viewPager.getCurrentItem());

        grantAll();
        next.performClick();
        assertEquals(1, WelcomeActivity.viewPager.getCurrentItem());
        // The button reads Next on the middle slide and Start on the last one, and Start leads to
        // page 3.
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertEquals("Start", next.getText().toString());
        next.performClick();
        assertEquals(3, WelcomeActivity.viewPager.getCurrentItem());
    }

    @Test
    public void numberProbeSendsANewNumberToSignUpWithItsUid() throws Exception {
        startFresh();
        grantAll();
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_next);
        }
        type(R.id.number, "30012");
        click(R.id.next);
        // Five digits are refused with a toast.
        assertEquals("Enter Valid Number", toast());

        type(R.id.number, "3001234567");
        click(R.id.next);
        TextView body = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_body);
        // The confirm dialog shows the number with 92 in front.
        assertTrue(body.getText().toString().contains("923001234567"));
        ShadowDialog.getLatestDialog().findViewById(R.id.continuee).performClick();
        // A new number leads to page 5, the sign-up page.
        waitFor(() -> WelcomeActivity.viewPager.getCurrentItem() == 5);

        // The probe's password field carries the text null here.
        assertEquals("null", backend.last("check_number").str("password"));
        int uid = PreferenceManager.getDefaultSharedPreferences(app).getInt("uid", 0);
        // The uid the probe returned is saved before sign-up.
        assertTrue(uid > 0);
    }

    @Test
    public void numberTheServerKnowsGoesToThePasswordPage() throws Exception {
        serverHoldsUser(42.5);
        startFresh();
        enterNumber("3001234567");
        // A number the server holds goes to page 4, the password page.
        assertEquals(4, WelcomeActivity.viewPager.getCurrentItem());
    }

    /** The sign-up page filled in as a user does, with the phone's account and location. */
    private void fillSignUp() throws Exception {
        // The google account supplies the email, and the last location, passed through
        // PhoneGeocoder, supplies the city.
        AccountManager.get(app).addAccountExplicitly(new Account("ali@mail.com", "com.google"), null, null);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.52);
        here.setLongitude(74.35);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        startFresh();
        enterNumber("3001234567");
        type(R.id.askname, "Ali Khan");
        type(R.id.askpassword, "pass123");
        click(R.id.signup);
        // Without the terms box ticked, sign-up only shows a toast; with it ticked, the missing
        // gender and age give Missing Field(s).
        assertEquals("Agree to term and condition", toast());
        ((CheckBox) welcome.findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.signup);
        assertEquals("Missing Field(s)", toast());

        click(R.id.iv_male);
        click(R.id.ageText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May; the request only checks the year, 1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.signup);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("finish", 0) == 1);
    }

    @Test
    public void signUpSendsTheProfileKeepsItAndLauncherTakesTheUserHome() throws Exception {
        fillSignUp();
        BackendServer.Received sent = backend.last("sign_up");
        assertEquals("923001234567", sent.str("userno"));
        assertEquals("1990", sent.str("uage"));
        assertEquals("Male", sent.str("gender"));
        assertEquals("ali@mail.com", sent.str("email"));
        assertEquals("Lahore", sent.str("city"));
        assertEquals("Ali Khan", sent.str("name"));
        // No referrer was received, so refBy is the text null.
        assertEquals("null", sent.str("refBy"));
        // The server gives the new user the referral code REF followed by the uid.
        assertEquals("REF" + PreferenceManager.getDefaultSharedPreferences(app).getInt("uid", 0),
                backend.users().get(0).get("ref_code"));

        // Opening Launcher again keeps the profile name and the earning limit in the prefs, and it
        // goes home.
        open(Launcher.class);
        assertEquals("Ali Khan", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
        assertEquals("10.0", PreferenceManager.getDefaultSharedPreferences(app).getString("elimit", ""));
        open(MainDrawer.class);
    }

    @Test
    public void termsLinkOpensTheTerms() throws Exception {
        startFresh();
        enterNumber("3001234567");
        click(R.id.clickhere);
        open(ReadTermandCondition.class);
    }

    @Test
    public void installReferrerIsKeptAndSentWithSignUp() throws Exception {
        // the store's broadcast comes right after install, before any screen has run
        new ReferrerReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3DREF3"));
        // The receiver URL-decodes the referrer, so %3D becomes =.
        assertEquals("utm_source=REF3", PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", ""));

        fillSignUp();
        assertEquals("utm_source=REF3", backend.last("sign_up").str("refBy"));
    }

    @Test
    public void loginRestoresTheProfileAndPointsAndRefusesAWrongPassword() throws Exception {
        serverHoldsUser(42.5);
        startFresh();
        enterNumber("3001234567");

        type(R.id.password, "wrong");
        click(R.id.finishbutton);
        // A wrong password only shows a toast, and the profile is not restored.
        waitFor(() -> "Incorrect Password".equals(toast()));

        type(R.id.password, "secret");
        click(R.id.finishbutton);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("finish", 0) == 1);
        open(Launcher.class);
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("uid", 0));
        assertEquals("Amna", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
        // Log-in restores uid 7, the name and the server's 42.5 points into the local row.
        assertEquals(42.5, new ViewsDatabaseHelper(app, null, null, 1).findById(1).getTotalPoint(), 0.001);
    }

    @Test
    public void forgotPasswordNamesTheEmailOrSaysTheNumberIsUnknown() throws Exception {
        serverHoldsUser(42.5);
        startFresh();
        enterNumber("3001234567");
        click(R.id.forgot_password);
        // Forgot password opens page 6.
        assertEquals(6, WelcomeActivity.viewPager.getCurrentItem());

        type(R.id.passsendtothisno, "3009999999");
        click(R.id.sendpassbutton);
        waitFor(() -> "Number Not Registered Yet.".equals(toast()));

        type(R.id.passsendtothisno, "3001234567");
        click(R.id.sendpassbutton);
        // For a known number the pager returns to page 4, and the toast names the account's email.
        waitFor(() -> WelcomeActivity.viewPager.getCurrentItem() == 4);
        assertEquals("Your Password Sent To Your Email\namna@mail.com", toast());
    }

    @Test
    public void loginWithTheServerUnreachableSaysSoAndTheNextStartDoesNotCrash() throws Exception {
        serverHoldsUser(42.5);
        startFresh();
        enterNumber("3001234567");
        // The server goes down after the number is confirmed, so only the log-in request fails.
        BackendServer.stop();
        type(R.id.password, "secret");
        click(R.id.finishbutton);
        waitFor(() -> " Internet Connection Problem.".equals(toast()));

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that is not caught on any thread while the next start runs is collected
        // here instead of crashing the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            startFresh();
            endProcess();
        } finally {
            // The previous handler is restored even if the start throws, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        // Comparing against an empty list prints every collected crash if there is one.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    @Config(shadows = PermissionCheckedAccounts.class)
    public void backFromTheTermsWithoutTheAccountsPermissionSignUpSaysTheServerIsUnreachable() throws Exception {
        // A last location is set so that sign-up has one to read.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        startFresh();
        enterNumber("3001234567");
        click(R.id.clickhere);
        ReadTermandCondition terms = open(ReadTermandCondition.class);
        // meanwhile the user takes the accounts permission back in Settings, and the server goes down
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        BackendServer.stop();
        // Going back from the terms reopens WelcomeActivity on page 5, the sign-up page.
        terms.findViewById(R.id.backToSignUp).performClick();
        welcome = open(WelcomeActivity.class);
        assertEquals(5, WelcomeActivity.viewPager.getCurrentItem());

        ((CheckBox) welcome.findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.iv_male);
        type(R.id.askname, "Ali Khan");
        type(R.id.askpassword, "pass123");
        click(R.id.signup);
        // With GET_ACCOUNTS denied and the server down, sign-up shows the timeout message.
        waitFor(() -> " Connection timeOut !try again later.".equals(toast()));
    }
}
