/*
 * Shows an untitled dialog with an offer's name and description, both given to the constructor and
 * set on the views in onCreate. It uses the same custom_dialog_detail layout as the brand offer
 * dialog.
 */
package com.valsanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanex.R;

public class OfferDetailDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    public TextView nameView;
    public TextView descView;
    public ImageView imageView;
    String name;
    String description;


    public OfferDetailDialog(Context context, String name, String description) {
        super(context);
        this.context = context;
        this.name = name;
        this.description = description;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_detail);
        nameView = (TextView) findViewById(R.id.txt_ofr_name);
        descView = (TextView) findViewById(R.id.txt_ofr_desc);
        // This view is bound but is given no image here, so it shows whatever the layout defines.
        imageView = (ImageView) findViewById(R.id.iv_imgdetail);
        nameView.setText(name);
        descView.setText(description);

    }

    /**
     * Clicks do nothing here, and onCreate registers no listener.
     */
    @Override
    public void onClick(View v) {


    }
}
