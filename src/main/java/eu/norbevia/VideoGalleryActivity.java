/*
 * A tab fragment that lists videos from Const's parallel arrays: titles in video_t, descriptions
 * in video_d, ids in video_id. Each row's thumbnail is the drawable "video_n". Tapping a row opens
 * the YouTube watch URL for that row's id. This happens only when there is internet and
 * MyMediaPlayerService.IS_ACTIVE is false; otherwise a Toast explains why nothing opened.
 */
package eu.norbevia;

import adapter.Const;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import services.MyMediaPlayerService;

public class VideoGalleryActivity extends Fragment {
	View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.videogallery_view, container, false);

		ArrayList<ArrayMap<String, Object>> data = new ArrayList<ArrayMap<String, Object>>();

		// The row count comes from video_d. i is 1-based for the drawable names, so row 0 uses
		// video_1 and reads index 0 of the arrays.
		for (int i = 1; i <= Const.video_d.length; i++) {
			ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
			poiMap.put("title", Const.video_t[i - 1]);
			poiMap.put("desc", Const.video_d[i - 1]);

			poiMap.put(
					"ico",
					getResources().getIdentifier("video_" + i,
							"drawable", "eu.norbevia"));
			data.add(poiMap);
		}

		String[] from = { "title", "desc", "ico" };

		SimpleAdapter adapter = new SimpleAdapter(getActivity()
				.getApplicationContext(), data, R.layout.videogallery_item,
				from, new int[] { R.id.poi_name, R.id.poi_tel, R.id.imageView1 });
		ListView listView = (ListView) mainView.findViewById(R.id.catListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Connectivity is checked first, then whether the audio guide is playing.
				if (Const.haveInternet(getActivity())) {
					if (MyMediaPlayerService.IS_ACTIVE) {
						Toast.makeText(
								getActivity(),
								"è in esecuzione l'audioguida del punto selezionato, per cambiare gallery deve stopparla",
								Toast.LENGTH_LONG).show();
					} else {
						// Rows were added in array order, so position indexes video_id directly.
						// For example, the first row opens video_id[0].
						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://www.youtube.com/watch?v="
										+ Const.video_id[position]));
						startActivity(i);
					}
				} else {
					Toast.makeText(getActivity(),
							"nessuna connesione internet disponibile",
							Toast.LENGTH_LONG).show();

				}
			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");

		System.gc();
	}

}
