/*
 * Lists the pending surveys as name and question rows. A tap does two things: it stores the
 * survey's cost and id in default shared preferences, and it opens SelectParam with the question
 * and that survey's category count. The choice therefore travels partly in preferences and partly
 * in the intent, so both must be set before the activity starts.
 */
package com.valsanex.home;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsanex.R;
import com.valsanex.database.SurveyDatabaseHelper;
import com.valsanex.model.SurveyItem;
import com.valsanex.survey.SelectParam;

import java.util.ArrayList;
import java.util.List;

/** Surveys screen: the pending surveys, each opening its first question. */
public class SurveyFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View V = inflater.inflate(R.layout.faq_activity, container, false);
		V.findViewById(R.id.hide).setVisibility(View.GONE);

		// Kept final because the click handler reuses it after the view is built to count the
		// tapped survey's categories.
		final SurveyDatabaseHelper surveyDb = new SurveyDatabaseHelper(getActivity(), null, null, 1);
		final List<SurveyItem> surveys = surveyDb.getPendingSurveys();
		List<String> rows = new ArrayList<String>();
		for (SurveyItem survey : surveys) {
			rows.add(survey.getSurveyName() + "\n" + survey.getSurveyQuestion());
		}

		ListView surveyList = (ListView) V.findViewById(R.id.offer_list);
		surveyList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.faq_list_item,
				R.id.offerTxt, rows));
		surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Same extras and prefs as PopupService sets before opening SelectParam.
				SurveyItem survey = surveys.get(position);
				// apply() updates the in-memory preferences at once and writes to disk later, so
				// the values are readable as soon as SelectParam starts.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putString("scost", survey.getSurveyCost())
						.putString("sid", survey.getSurveyId()).apply();
				Intent intent = new Intent(getActivity(), SelectParam.class);
				intent.putExtra("squestion", survey.getSurveyQuestion());
				// The count is sent as text: a survey with 3 categories gives "3".
				intent.putExtra("noOfCategories", String.valueOf(surveyDb.countCategories(survey.getSurveyId())));
				startActivity(intent);
			}
		});

		// With no pending surveys, the empty-state text replaces the list.
		if (rows.size() == 0) {
			V.findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
			surveyList.setVisibility(View.GONE);
		}
		return V;
	}
}
