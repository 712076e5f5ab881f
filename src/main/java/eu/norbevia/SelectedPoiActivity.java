/*
 * A tab fragment that shows one point of interest. It reads the int argument idPoi and scans
 * Const.getPointOfInterest for the node with that id. It then fills the name, an "id - category"
 * line, and a body text loaded from a raw resource named after the node's source tag.
 */
package eu.norbevia;

import adapter.Const;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.zuq.osm.parser.model.OSMNode;

import java.util.Iterator;

public class SelectedPoiActivity extends Fragment {
	private OSMNode poiSelected;
	View mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int idPoi = getArguments().getInt("idPoi");

		mainView = inflater.inflate(R.layout.selected_poi,
				container, false);

		Iterator<OSMNode> it = Const.getPointOfInterest(getResources())
				.iterator();
		// Scans the whole collection and compares ids as strings. If several nodes match, the last
		// one wins.
		while (it.hasNext()) {
			OSMNode osmNode = it.next();

			if (osmNode.id.equals(String.valueOf(idPoi))) {
				poiSelected = osmNode;
			}
		}

		// setto titolo, categoria e contentuo
		TextView title = (TextView) mainView.findViewById(R.id.title);
		TextView desc = (TextView) mainView.findViewById(R.id.desc);
		TextView content = (TextView) mainView.findViewById(R.id.content);

		title.setText(poiSelected.tags.get("name"));
		desc.setText(poiSelected.id + " - "
				+ Const.getCategoria(poiSelected.tags));
		String source = poiSelected.tags.get("source");

		// For example, source "x" looks up the raw resource "x_txt". A result of 0 means there is
		// none, so placeholder text is shown.
		int res = getResources().getIdentifier(source + "_txt", "raw",
				"eu.norbevia");

		if (res == 0)
			content.setText("Contenuto non disponibile");
		else
			content.setText(Const.readRawTextFile(getActivity(), res));

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");

		System.gc();
	}

}
