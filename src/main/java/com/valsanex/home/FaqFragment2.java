/*
 * Builds a list screen of InfoItem entries, read with getAllToggles from the ads database and
 * shown through a FaqAdapter. When there are none, an empty-state text replaces the list. It also
 * stores the default SharedPreferences and an editor in static fields for other code to reach, and
 * item clicks are received but do nothing.
 */
package com.valsanex.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanex.AppUtils;
import com.valsanex.R;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.dialog.FaqAdapter;
import com.valsanex.model.InfoItem;

import java.util.List;

@SuppressLint("NewApi")
public class FaqFragment2 extends Fragment
implements FaqAdapter.OnItemClickListener {

	Context context;
	ListView tipList;
	TextView emptyText;
	LinearLayout emptyLayout;

	FaqAdapter tipAdapter;
	List<InfoItem> tips;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity().getBaseContext();

		View V = inflater.inflate(R.layout.faq_activity, container, false);
		emptyLayout = (LinearLayout) V.findViewById(R.id.hide);
		emptyLayout.setVisibility(View.GONE);
		emptyText = (TextView) V.findViewById(R.id.tv_nothing);
		// Replaces the shared helper in AppUtils each time the view is created, so later users of
		// AppUtils.adsDb get this instance.
		AppUtils.adsDb  = new AdsDatabaseHelper(getActivity(), null, null, 1);
		tips = AppUtils.adsDb.getAllToggles();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		try{
			tipList = (ListView) V.findViewById(R.id.offer_list);
			tipAdapter = new FaqAdapter(getActivity(), R.layout.faq_list_item,
					R.id.offerTxt,tips);
			tipAdapter.setListener(this);
			tipList.setAdapter(tipAdapter);

			// A null or empty result hides the list and shows "Try Again" in its place.
			if(tips == null || tips.size()==0 ) {
				emptyText.setVisibility(View.VISIBLE);
				tipList.setVisibility(View.GONE);
				emptyText.setText("Try Again");
			}
		}catch(Exception e) {
			// Any setup failure is only logged; the inflated view is returned anyway.
			Log.e("Ads db ", " Not found "+ e.toString());
		}
	return V;
}

@Override
public void onItemClick(int position, InfoItem selectedItem) {
}
}
