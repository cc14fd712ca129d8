package com.valsanex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The terms and conditions, opened from the sign-up page, with a way back to the welcome slides.
 */
public class ReadTermandCondition extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_terms);
        // The button takes the same route as the system Back key.
        findViewById(R.id.backToSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * WelcomeActivity finished itself when it opened this screen, so it is started again; "page" 5
     * is its sign-up page.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("page", 5);
        // Clearing the task keeps this screen from staying beneath the welcome slides.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
