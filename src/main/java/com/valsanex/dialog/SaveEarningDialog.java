/*
 * Shows an untitled dialog from custom_dialog_save_earning whose continue button only closes it.
 * onCreate also loads the default shared preferences and an editor into static fields, which all
 * instances share.
 */
package com.valsanex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valsanex.R;

public class SaveEarningDialog extends Dialog {

    public Activity activity;
    public Button continueButton;
    /**
     * Static, so it holds the preferences from the most recent onCreate of any instance.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public SaveEarningDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_save_earning);
        continueButton = (Button) findViewById(R.id.continuee);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
