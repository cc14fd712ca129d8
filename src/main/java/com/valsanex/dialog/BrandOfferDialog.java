/*
 * Shows an untitled dialog with a brand offer's name, description and logo, all passed to the
 * constructor and bound to views in onCreate. The logo is loaded from a file in the app's
 * brandLogo directory with Picasso. How the text is split between the two text views depends on
 * whether a prefix is given.
 */
package com.valsanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsanex.AppUtils;
import com.valsanex.R;

import java.io.File;

public class BrandOfferDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    public TextView nameView;
    public TextView descView;
    public ImageView logoView;
    String name;
    String description;
    String prefix;
    String logoFileName;



    /**
     * A logoFileName of "0" means there is no logo. Neither logoFileName nor prefix may be null,
     * because onCreate calls equals on both.
     */
    public BrandOfferDialog(Context context,String name,String description,String logoFileName, String prefix) {
        super(context);
        this.context = context;
        this.name=name;
        this.description=description;
        this.prefix=prefix;
        this.logoFileName=logoFileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_detail);
        nameView= (TextView) findViewById(R.id.txt_ofr_name);
        descView= (TextView) findViewById(R.id.txt_ofr_desc);
        logoView=(ImageView) findViewById(R.id.brandlogo);
        // For any name other than "0", AppUtils.findImage resolves the path, and Picasso scales
        // the file to fit the view, center-cropped, with the launcher icon shown until it loads.
        if(!logoFileName.equals("0")) {
            String filePath = AppUtils.findImage("/data/data/com.valsanex/brandLogo/" + logoFileName);
            File imgFile = new File(filePath);
            Picasso
                    .with(context)
                    .load(imgFile)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher)
                    .into(logoView);
        }else {
            logoView.setVisibility(View.GONE);
        }
        // With an empty prefix, the name view is hidden and the description view shows the name
        // after a single space. Otherwise the name gets its own view and the description is shown
        // after the prefix.
        if(prefix.equals("")) {
            nameView.setVisibility(View.GONE);
            descView.setText(prefix + " " + name);
        }
        else {
            nameView.setText(name);
            descView.setText(prefix + " " + description);
        }
    }

    /**
     * Clicks do nothing here, and onCreate registers no listener.
     */
    @Override
    public void onClick(View v) {

    }


}
