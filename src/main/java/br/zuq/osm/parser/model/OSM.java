package br.zuq.osm.parser.model;

import java.util.Set;

/**
 * The nodes read from an OSM file.
 */
public class OSM {
	private final Set<OSMNode> nodes;

	public OSM(Set<OSMNode> nodes) {
		this.nodes = nodes;
	}

	public Set<OSMNode> getNodes() {
		return nodes;
	}
}
