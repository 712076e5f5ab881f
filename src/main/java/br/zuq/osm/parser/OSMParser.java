/*
 * Parses the whole XML into a DOM and turns each node element into an OSMNode. Each node holds its
 * id, lat and lon attributes as strings and maps each tag child's k to its v. The nodes are
 * gathered into a set and wrapped in an OSM.
 */
package br.zuq.osm.parser;

import br.zuq.osm.parser.model.OSM;
import br.zuq.osm.parser.model.OSMNode;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the node elements of an OSM XML file, with their id, lat, lon and tag children.
 */
public class OSMParser {

	public static OSM parse(InputStream in) throws Exception {
		Set<OSMNode> nodes = new HashSet<OSMNode>();
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName("node");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			OSMNode node = new OSMNode();
			node.id = element.getAttribute("id");
			node.lat = element.getAttribute("lat");
			node.lon = element.getAttribute("lon");
			// This searches every descendant of the node, and a repeated key keeps its last value.
			NodeList tags = element.getElementsByTagName("tag");
			for (int j = 0; j < tags.getLength(); j++) {
				Element tag = (Element) tags.item(j);
				node.tags.put(tag.getAttribute("k"), tag.getAttribute("v"));
			}
			nodes.add(node);
		}
		return new OSM(nodes);
	}
}
