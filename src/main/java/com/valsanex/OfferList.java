/*
 * Lists the offers in the local offer database by name and point amount. A tap opens the detail
 * screen that AccountFragment.offerIntent builds for that offer. Back restarts the drawer on its
 * account entry as a fresh task.
 */
package com.valsanex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valsanex.database.OfferDatabaseHelper;
import com.valsanex.home.AccountFragment;
import com.valsanex.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

/** Offers screen: the stored offers, each opening its image and Redeem button. */
public class OfferList extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can map a row position back to its offer. The row
     * labels are built from this list in the same order, so positions match one to one.
     */
    List<OrderItem> offers;

    @Override
    public void onBackPressed() {
        // Back returns to the account entry of the drawer, where the offers are also listed.
        Intent i = new Intent(this, MainDrawer.class);
        i.putExtra("myposition", 1);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so the drawer becomes its
        // only screen and Back from it does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_activity);
        findViewById(R.id.hide).setVisibility(View.GONE);

        // Read once in onCreate, so offers stored later appear only when the screen is created
        // again.
        offers = new OfferDatabaseHelper(this, null, null, 1).getAllOffers();
        List<String> names = new ArrayList<String>();
        for (OrderItem offer : offers) {
            names.add(offer.getName() + " - " + offer.getAmount() + " points");
        }
        // An empty list still gets an adapter, so the screen shows an empty list with the toast
        // over it.
        if (names.size() == 0) {
            Toast.makeText(this, "No offers yet", Toast.LENGTH_SHORT).show();
        }

        ListView offerList = (ListView) findViewById(R.id.offer_list);
        offerList.setAdapter(new ArrayAdapter<String>(this, R.layout.faq_list_item, R.id.offerTxt, names));
        offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(AccountFragment.offerIntent(OfferList.this, offers.get(position)));
            }
        });
    }

}
