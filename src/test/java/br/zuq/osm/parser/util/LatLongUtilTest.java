package br.zuq.osm.parser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LatLongUtilTest {

	@Test
	public void distanceInMetres() {
		assertEquals(111189.6, LatLongUtil.distance(41.0, 15.9, 42.0, 15.9), 1);
		// POI 1 and POI 2 of the shipped route: 231.6 m on a sphere of 6371 km
		assertEquals(231.6, LatLongUtil.distance(41.6235, 15.918, 41.625577, 15.917785), 0.5);
		assertEquals(LatLongUtil.distance(41.6235, 15.918, 41.625577, 15.917785),
				LatLongUtil.distance(41.625577, 15.917785, 41.6235, 15.918), 1e-6);
	}
}
