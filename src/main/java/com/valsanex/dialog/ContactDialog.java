/*
 * Collects a message from the user and posts it as JSON, together with the stored user id, name
 * and email. onCreate binds the views and puts the default shared preferences into static fields,
 * which the send click then reads. The click checks connectivity and message length before
 * starting SendMessageTask. The task sends the request off the UI thread and posts feedback back
 * through the activity. It dismisses the dialog once the server answers with success 1 or 0.
 */
package com.valsanex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact dialog to send a message
 */
public class ContactDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public LinearLayout sendButton;
    public TextView sendText;
    public TextView headerText;
    public EditText messageBox;
    /**
     * These are static, so every ContactDialog shares the preferences loaded by the most recent
     * onCreate. onClick relies on onCreate having run first.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Shown as the header text in onCreate.
     */
    String title;

    public ContactDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    private void initViews() {
        sendButton = (LinearLayout) findViewById(R.id.btn_send);
        messageBox = (EditText) findViewById(R.id.et_box);
        sendText = (TextView) findViewById(R.id.tv_send);
        headerText = (TextView) findViewById(R.id.txt_head);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_send:
                // A connected active network is required. Without one, the button label reads
                // "Internet Required" and is restored to the contact string after 2000 ms.
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Only messages longer than 10 characters are sent; for example, "Hello there"
                    // (11 characters) is sent, while "Hi" only shows a toast. The array order is
                    // id, name, email, message, which sendContactMessage reads by index. Missing
                    // preferences give a uid of 0 and "undefined".
                    if (messageBox.getText().toString().length() > 10) {
                        new SendMessageTask()
                                .execute(new String[]{String.valueOf(preferences.getInt("uid", 0)), preferences.getString("name", "undefined"), preferences.getString("email", "undefined"), messageBox.getText().toString()});
                    } else {
                        Toast.makeText(activity, "Please Write Some Text!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sendText.setText("Internet Required");
                    sendText.postDelayed(new Runnable() {
                        public void run() {
                            sendText.setText(R.string.txtcontact);
                        }
                    }, 2000);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_contact);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        initViews();
        headerText.setText(title);
        sendButton.setOnClickListener(this);
    }

    /**
     * A raw AsyncTask, so the parameters arrive as Object[] and are cast back to String[] in
     * doInBackground.
     */
    public class SendMessageTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, so the label changes at once.
            sendText.setText("Sending..");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendContactMessage((String[]) params);
        }

        /**
         * Builds the JSON body from the four values and posts it. A null reply is treated as a
         * timeout and reported in a toast on the UI thread. The method returns null on every path.
         */
        protected String sendContactMessage(String... userDetail) {
            JSONObject params = new JSONObject();
            try {
                params.put("id", userDetail[0]);
                params.put("name", userDetail[1]);
                params.put("email", userDetail[2]);
                params.put("message", userDetail[3]);

            } catch (Exception e) {

                e.printStackTrace();
            }
            JSONObject json = AppUtils.jsonRequester.makeHttpRequest("http://quizserver.example/app/sendContactMessage.php", "POST", params);
            if (json == null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, " Connection timeOut !try again later.", Toast.LENGTH_LONG).show();

                    }
                });
            } else
                try {
                    Log.d("Create Response", json.toString());
                    // The reply's "success" field decides the outcome. A value of 1 shows the
                    // success label, waits one second and dismisses the dialog. A value of 0 shows
                    // a failure toast and dismisses it. Any other value leaves the dialog open. A
                    // reply without "success" throws JSONException, which is only printed.
                    int status = json.getInt("success");

                    if (status == 1) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                sendText.setText("Message send successfully");

                            }
                        });
                        Thread.sleep(1000);
                        dismiss();

                    } else if (status == 0) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Sending failed!.", Toast.LENGTH_LONG).show();

                            }
                        });
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            return null;

        }
    }
}
