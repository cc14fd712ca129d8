/*
 * Shows each stored FAQ as a single text row in the layout shared with the announcement and survey
 * screens. The question comes first, then a blank line, then the answer. Rows have no click
 * action.
 */
package com.valsanex.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsanex.R;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

/** FAQ screen: each stored question with its answer. */
public class FaqFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View V = inflater.inflate(R.layout.faq_activity, container, false);
		V.findViewById(R.id.hide).setVisibility(View.GONE);

		List<FaqItem> faqs = new AdsDatabaseHelper(getActivity(), null, null, 1).getAllFaqs();
		List<String> rows = new ArrayList<String>();
		for (FaqItem faq : faqs) {
			// The two newlines leave one blank line between question and answer.
			rows.add(faq.getQuestion() + "\n\n" + faq.getAnswer());
		}

		ListView faqList = (ListView) V.findViewById(R.id.offer_list);
		faqList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.faq_list_item,
				R.id.offerTxt, rows));

		// With no FAQs, the empty-state text is shown and the list is gone.
		if (rows.size() == 0) {
			V.findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
			faqList.setVisibility(View.GONE);
		}
		return V;
	}
}
