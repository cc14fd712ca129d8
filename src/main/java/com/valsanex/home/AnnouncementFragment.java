/*
 * Lists the stored announcements as title and date rows. A tap opens ShowAnnouncementImage with
 * that announcement's id, description, title, position and a video flag. One final list backs both
 * the rows and the click lookup, so the tapped position always matches its announcement. With no
 * announcements, the empty-state text replaces the list.
 */
package com.valsanex.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valsanex.R;
import com.valsanex.announcement.ShowAnnouncementImage;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/** Announcements screen: the stored announcements, each opening its full view. */
public class AnnouncementFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View V = inflater.inflate(R.layout.faq_activity, container, false);
		// faq_activity is shared with the FAQ and survey screens, and each of them hides the same
		// hide view.
		V.findViewById(R.id.hide).setVisibility(View.GONE);

		final List<NewsItem> announcements = new AdsDatabaseHelper(getActivity(), null, null, 1).getAllAnnouncements();
		List<String> rows = new ArrayList<String>();
		for (NewsItem news : announcements) {
			// Each row is two lines, title above date, inside one list item.
			rows.add(news.getTitle() + "\n" + news.getDate());
		}

		ListView annList = (ListView) V.findViewById(R.id.offer_list);
		annList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.faq_list_item,
				R.id.offerTxt, rows));
		annList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NewsItem news = announcements.get(position);
				Intent intent = new Intent(getActivity(), ShowAnnouncementImage.class);
				// The list position is passed along with the announcement id.
				intent.putExtra("position", position);
				intent.putExtra("Id", news.getId());
				intent.putExtra("desc", news.getDesc());
				intent.putExtra("title", news.getTitle());
				// The image path column holds the ad type; "video" marks a video announcement.
				intent.putExtra("video", "video".equals(news.getImagePath()) ? 1 : 0);
				startActivity(intent);
			}
		});

		// An empty table shows tv_nothing and removes the list from layout entirely; GONE takes no
		// space, unlike INVISIBLE.
		if (rows.size() == 0) {
			V.findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
			annList.setVisibility(View.GONE);
		}
		return V;
	}
}
