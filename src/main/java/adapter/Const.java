/*
 * Static helpers and shared data for a map-guided walk over numbered points of interest. Points
 * and the segments between them are parsed once from raw OSM resources and kept in static fields,
 * so later calls get the same collections back, including an empty one if parsing failed. Stop ids
 * run 1, 2, 3, 4a, 4b, 5 and upward. getPredPoi and getNextPoi step through that order, and
 * getPath turns a stop id into the id of the segment leaving it. The other members hold fixed
 * display data, a connectivity check, and a shared media player with its state code.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;

import br.zuq.osm.parser.OSMParser;
import br.zuq.osm.parser.model.OSM;
import br.zuq.osm.parser.model.OSMNode;

import com.google.android.gms.maps.model.LatLng;

import eu.norbevia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mapobjects.Path;

public class Const {
	/**
	 * Returns true only when an active network exists and is connected; a null result from
	 * getActiveNetworkInfo means there is no network.
	 */
	public static boolean haveInternet(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.isRoaming()) {
			// internet is treated as unavailable while roaming
			return false;
		}
		return true;
	}

	public static String[] colors = { "#ADD8E6", "#BC8F8F", "#F5DEB3", "#BDB76B" };

	public static String[] multimedia_poi_mock = {
			                                      "video@res@2130837752@item@foto@res@2130837688@item@audio@res@2130837594"
	};

	/**
	 * Each entry has the form name@tel@phone label@cod@code, and the code can be a range such as
	 * "84-85".
	 */
	public static String[] poi_mock = { "AMERICANINO@tel@TEL. 0000 000001@cod@80", "ANGEL DEVIL@tel@TEL. 0000 000002@cod@98",
		"DATCH@tel@TEL. 000 0000003@cod@84-85", "HOT FUN (MAUI, FATU HIVA)@tel@TEL. 0000 000004@cod@75",
		"LEE & WRANGLER@tel@TEL. 0000 000005@cod@53", "LUMBERJACK (ALEXANDER)@tel@TEL. 0000 000006@cod@64",
		"MALLOY BOXEUR DES RUES@tel@TEL. 0000 000007@cod@58", "MISS SIXTY, ENERGIE (KILLAH, SIXTY, MURPHY & NYE, REFRIGIWEAR, RICHLU)@tel@TEL. 0000 000008@cod@11",
		"NINELIVES@tel@TEL. 0000 000009@cod@77", "SLAM@tel@TEL. 0000 000010@cod@40", "TIMBERLAND@tel@TEL. 0000 000011@cod@78"
	};

	public static int photo = 43;

	public static String[] video_t = { "Marco Bianchi", "Lucia Ferretti", "Dino Castelli", "Verani", "Paolo Ferretti", "Sergio Moretti", "Enzo Galli", "sig.ra Donati"};

	public static String[] video_id = { "anR3ZbM_eS8", "Jf8jSK6IF2o", "jezhUyBan1o", "IMARB0Bj3SA", "dN4WXFjsedA",
			"5KH7OYuT8R8", "GQjmgCJ69ks", "0N72Ola0gvA"
	};

	public static String[] video_d = {
			"Estratto dall'intervista a Marco Bianchi, artigiano di Manfredonia",
			"Estratto dall'intervista a Lucia Ferretti, abitante di Via Maddalena, Manfredonia",
			"Estratto dell'intervista a Dino Castelli - Manfredonia",
			"Estratto dall'intervista a Verani - Maestro di musica e \"custode\" della Chiesa Santa Chiara di Manfredonia",
			"Estratto dall'intervista a Paolo Ferretti, pescatore in pensione - Manfredonia",
			"Estratto dall'intervista a Sergio Moretti - cultore del folklore di Manfredonia",
			"Estratto dall'intervista al sarto Enzo Galli - Manfredonia",
			"Estratto dell'intervista alla signora Donati, anziana abitante del quartiere Boccolicchio - Manfredonia"
	};

	public static String audioDir = "/mnt/extSdCard/NorbeVia/audio/";
	public static String[] poi_name = { "Arco Boccolicchio", "Castello Svevo Angioino", "Stadio Miramare" };
	
	public static String[] poi_code = { "1","2","3"};
	public static String[] audio_time = { "3:03", "5:16", "1:18" };

	public static MediaPlayer mediaPlayer;
	public static int stateMediaPlayer;

	/**
	 * Reads a raw resource line by line, closes it, and returns null if reading fails. Each line is
	 * re-ended with '\n', so the result always ends with a newline unless the resource is empty.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
	  InputStream inputStream = ctx.getResources().openRawResource(resId);

	  InputStreamReader inputreader = new InputStreamReader(inputStream);
	  BufferedReader buffreader = new BufferedReader(inputreader);
	  String line;
	  StringBuilder text = new StringBuilder();

	  // The try-with-resources closes the reader, and with it the underlying stream, whether
	  // reading succeeds or fails.
	  try (buffreader) {
	    while (( line = buffreader.readLine()) != null) {
	        text.append(line);
	        text.append('\n');
	    }
	  } catch (IOException e) {
	    return null;
	  }
	  return text.toString();
	}
	
	/**
	 * Builds a space-separated category string from OSM tags: historic plus
	 * amenity=place_of_worship gives "palazzi chiese ", and a node with no matching tag gives "".
	 */
	public static String getCategoria (Map<String, String> tags){
		String categoria = "";
		if (tags.containsKey("historic"))
				categoria += "palazzi "; 
		if (tags.containsKey("amenity") && tags.get("amenity").equals("place_of_worship"))
			categoria += "chiese ";
		// Only the first match among cinema, highway, leisure and man_made adds "luoghi", so a
		// node carrying several of them gets it once.
		if (tags.containsKey("amenity") && tags.get("amenity").equals("cinema"))
			categoria +="luoghi";
		else if (tags.containsKey("highway")) 
			categoria += "luoghi ";
		else if (tags.containsKey("leisure")) 
			categoria += "luoghi ";
		else if (tags.containsKey("man_made")) 
			categoria += "luoghi ";
		
		return categoria;
	}
	
	/**
	 * Filled lazily by getPaths and never cleared.
	 */
	private static Set<Path> paths; 
	
	private static Set<Path> getPaths(Resources r){
		
		// The set is built only on the first call, and a failed parse leaves an empty set that is
		// cached as well.
		if (paths == null){
		Set<OSMNode> nodes = new HashSet<OSMNode>();
		paths = new HashSet<Path>();
		InputStream inp = r.openRawResource(R.raw.poi_path);
		try {
			
			OSM osm = OSMParser.parse(inp);
			nodes = osm.getNodes();
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
		
		for (OSMNode osmNode : nodes) {
			Path path = new Path();
			path.setId(osmNode.id);
			// One slot for the node's own position plus one slot per tag; the tags numbered "1",
			// "2", ... fill the following slots.
			LatLng[] punti = new LatLng[osmNode.tags.size()+1];
			punti[0] = new LatLng(Double.parseDouble(osmNode.lat),Double.parseDouble(osmNode.lon));
			// further points are stored in tags "1", "2", ... as "lat,lon"
			int cont=1;
			// Stops at the first missing number, so tags "1", "2" and "4" yield only two extra
			// points; a value such as "41.6,15.9" gives lat 41.6 and lon 15.9.
			while(osmNode.tags.get(cont+"")!=null){
				String lat = osmNode.tags.get(cont+"").split(",")[0];
				String lon = osmNode.tags.get(cont+"").split(",")[1];
				LatLng point = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
				punti[cont]=point;
				cont++;
			}
			
			path.setGeopoints(punti);
			
			paths.add(path);
		}
		
		return paths;
		}else
			return paths;
	}
	
	public static Path getPath(String idSelected, Resources r) {
		// Makes sure paths is loaded before the loop below scans it.
		getPaths(r);
		String idPath = "";
		
		
		// Segment ids have the form "from-to": "4a" maps to "4a-4b", "4b" to "4b-5", "3" to
		// "3-4a", and any other number n to "n-(n+1)", so "2" gives "2-3"; any other text throws
		// NumberFormatException.
		if (idSelected.equals("4a"))
			idPath = "4a-4b";
		else if (idSelected.equals("4b"))
			idPath = "4b-5";
		else{
		int id = Integer.parseInt(idSelected);
		if (id == 3)
			idPath = id+"-4a";
		else
			idPath=id+"-"+(id+1);
		}
		
		Path pathSel = null;
		// Keeps the last match and returns null when no segment has that id.
		for (Path path : paths) {
			if (path.getId().equals(idPath))
				pathSel = path;
		}
		
		return pathSel; 
		
	}
	
	private static Set<OSMNode> pointOfInterest;
	private static Map<String,OSMNode> pointOfInterestMap;
	
	/**
	 * Loads nodes from the poi_template resource once; if parsing fails, an empty set is cached
	 * and returned.
	 */
	public static Set<OSMNode> getPointOfInterest(Resources r){
		if (pointOfInterest != null)
			return pointOfInterest;
		else {
			pointOfInterest = new HashSet<OSMNode>();
			InputStream inp = r.openRawResource(R.raw.poi_template);
			try {
				
				OSM osm = OSMParser.parse(inp);
				pointOfInterest = osm.getNodes();
				
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
			return pointOfInterest;
		}
		
	}
	
	/**
	 * Indexes the cached points by node id; when two nodes share an id, the one iterated later
	 * wins.
	 */
	public static Map<String,OSMNode> getPointOfInterestMap(Resources r){
		if (pointOfInterestMap == null){
			pointOfInterestMap = new ArrayMap<String,OSMNode>();
			Set<OSMNode> poiInterest = getPointOfInterest(r);
			for (OSMNode poi : poiInterest) {
				pointOfInterestMap.put(poi.id, poi);
			}
			
			return pointOfInterestMap;
			} else
				return pointOfInterestMap;
	}
	
	/**
	 * Steps back through 1, 2, 3, 4a, 4b, 5 and on: "" gives "1" and "6" gives "5".
	 */
	public static String getPredPoi(String center){
		if (center.equals("5"))
			return "4b";
		else if (center.equals("4b"))
			return "4a";
		else if (center.equals("4a"))
			return "3"; 
		else if (center.equals("")) 
			return "1";
		else {
			int centerInt = Integer.parseInt(center);
		return centerInt-1+"";
		}
	}
	
	/**
	 * Steps forward through the same order: "3" gives "4a", "" gives "42" and "7" gives "8".
	 */
	public static String getNextPoi(String center){
		if (center.equals("3"))
			return "4a";
		else if (center.equals("4a"))
			return "4b";
		else if (center.equals("4b"))
			return "5"; 
		else if (center.equals("")) 
			return "42";
		else {
			int centerInt = Integer.parseInt(center);
		return centerInt+1+"";
		}
	}
}
