/*
 * Lists points of interest in a fragment whose layout comes from the "layActivity" argument,
 * filtered by the "category" argument. The nodes are visited in the order given by
 * Const.getNextPoi, starting after "0" and ending with "42". A tapped row opens PoiActivity with
 * that node's id. arrayNode keeps row positions and node ids aligned.
 */
package eu.norbevia;

import adapter.Const;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.zuq.osm.parser.model.OSMNode;

import java.util.ArrayList;
import java.util.Map;

/**
 * gestisce la pagina di scelta del punto di interesse nella gallery in base
 * alla tipologia
 */
public class PoiGalleryActivity extends Fragment {

	View mainView;
	/**
	 * Parallel to the adapter rows. It is sized to the total POI count, so a filter that keeps
	 * fewer rows leaves trailing entries null and never read.
	 */
	private String[] arrayNode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String cat = getArguments().getString("category");
		int layActivity = getArguments().getInt("layActivity");

		// Inflate the layout for this fragment
		mainView = inflater.inflate(layActivity, container, false);

		ArrayList<ArrayMap<String, Object>> data = new ArrayList<ArrayMap<String, Object>>();

		int cont = 0;
		arrayNode = new String[Const.getPointOfInterest(getResources()).size()];
		Map<String, OSMNode> mapPoi = Const.getPointOfInterestMap(getResources());
		
		OSMNode osmNode;
		String source;
		Integer ico;
		String id = "0";
		// The check comes before advancing, so the node with id "42" is still processed before the
		// loop stops.
		while (!id.equals("42")) {
			id = Const.getNextPoi(id);
			osmNode = mapPoi.get(id);
			ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
			Map<String, String> tags = osmNode.tags;
			source = tags.get("source");
			String categoria = Const.getCategoria(tags);
			
			boolean toPut;
			if (cat.equals("all")) {
				toPut = true;
			} else {
				// A plain substring match on the category string; "all" keeps every node.
				toPut = categoria.contains(cat);
			}

			if (toPut) {
				arrayNode[cont] = osmNode.id;
				cont++;
				poiMap.put("cod", osmNode.id + " - " + categoria);
				poiMap.put("title", tags.get("name"));
				poiMap.put("desc", tags.get("description"));
				ico = getResources().getIdentifier(source, "raw",
						"eu.norbevia");
				// Falls back to the generic "thumb" icon when the POI has no raw image of its own.
				if (ico == 0) {
					ico = getResources().getIdentifier("thumb", "raw",
							"eu.norbevia");
				}
				poiMap.put("ico", ico);
				data.add(poiMap);
			}
		}
		String[] from = { "title", "cod", "desc", "ico" };

		SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(),
				data, R.layout.poigallery_item, from, new int[] {
						R.id.poiName, R.id.poi_name, R.id.poi_desc,
						R.id.poiIco });

		final ListView listView = (ListView) mainView.findViewById(R.id.catListView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), PoiActivity.class);
				Bundle b = new Bundle();
				// Rows and arrayNode entries are appended together, so a row's position gives its
				// node id.
				b.putString("idPoi", arrayNode[position]);
				intent.putExtras(b);
				startActivity(intent);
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
