package br.zuq.osm.parser.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One node of an OSM file: its id, its coordinates as written in the file, and its tags.
 */
public class OSMNode {
	public String id;
	public String lat;
	public String lon;
	public Map<String, String> tags = new HashMap<String, String>();
}
