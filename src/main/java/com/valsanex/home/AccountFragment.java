/*
 * Builds the account screen from three sources: the points summary in row 1 of the views database,
 * the referral figures kept in default shared preferences, and the offers in the static
 * offerDatabase. Each offer becomes one text row. A tap maps the row position back to the same
 * offers list and starts ShowOfferImage through offerIntent. offerDatabase must already be open
 * when the view is created, because onCreateView reads from it directly.
 */
package com.valsanex.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanex.R;
import com.valsanex.ShowOfferImage;
import com.valsanex.database.OfferDatabaseHelper;
import com.valsanex.database.ViewsDatabaseHelper;
import com.valsanex.model.OrderItem;
import com.valsanex.model.UserPoints;

import java.util.ArrayList;
import java.util.List;

/** Account screen: the user's points, referral figures and the stored offers. */
public class AccountFragment extends Fragment
{
	// Opened by AppController; SyncManager stores downloaded offers through it.
	public static OfferDatabaseHelper offerDatabase;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account, container, false);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Only row 1 holds the summary. When that row is absent, points falls back to 0, and since
		// points is a double the text reads "Points: 0.0".
		UserPoints earningSummary = new ViewsDatabaseHelper(getActivity(), null, null, 1).findById(1);
		double points = (earningSummary == null) ? 0 : earningSummary.getTotalPoint();
		((TextView) view.findViewById(R.id.tv_points)).setText("Points: " + points);

		((TextView) view.findViewById(R.id.tv_referral)).setText(
				"Referral code: " + prefs.getString("refcode", "") +
				"\nPeople referred: " + prefs.getInt("referpeople", 0) + " of " + prefs.getInt("torefer", 0) +
				"\nReferral points: " + prefs.getString("refpoint", "0.0") +
				"\n" + prefs.getString("rmsg", ""));

		// The list is final so the click handler indexes the same list the row texts were built
		// from: row n always opens offers.get(n).
		final List<OrderItem> offers = offerDatabase.getAllOffers();
		List<String> names = new ArrayList<String>();
		for (OrderItem offer : offers) {
			// For example, an offer named Coffee with amount 50 gives the row "Coffee - 50
			// points".
			names.add(offer.getName() + " - " + offer.getAmount() + " points");
		}
		ListView offerList = (ListView) view.findViewById(R.id.offer_list);
		// Reuses the FAQ row layout, with each string placed in its offerTxt view.
		offerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.faq_list_item, R.id.offerTxt, names));
		offerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startActivity(offerIntent(getActivity(), offers.get(position)));
			}
		});
		return view;
	}

	/** The intent that shows one offer, with the String extras ShowOfferImage reads. */
	public static Intent offerIntent(Context context, OrderItem offer) {
		// Builds the extras under the keys cId, amount and oname, the same keys AccountFragment's
		// list taps rely on.
		Intent intent = new Intent(context, ShowOfferImage.class);
		intent.putExtra("cId", offer.getOrderId());
		intent.putExtra("amount", offer.getAmount());
		intent.putExtra("oname", offer.getName());
		return intent;
	}
}
