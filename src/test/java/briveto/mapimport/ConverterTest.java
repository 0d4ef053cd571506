/*
 * Sends lon/lat through each coordinate converter and back, and checks a few projected values that
 * the converters are expected to give.
 */
package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.CoordConverter;
import briveto.mapimport.map.coord.GMConverter;
import briveto.mapimport.map.coord.L93Converter;
import briveto.mapimport.map.coord.LinearConverter;
import briveto.mapimport.map.coord.SGConverter;

class ConverterTest
{
	/** lon/lat to the converter's x/y and back lands where it started. */
	private static Coord roundTrip(CoordConverter converter, double lon, double lat, double tolerance)
	{
		Coord xy = new Coord();
		// assertSame requires each converter to fill and return the Coord passed in.
		assertSame(xy, converter.XYFromLatLon(new Coord(lon, lat), xy));
		Coord back = new Coord();
		assertSame(back, converter.LatLonFromXY(xy, back));
		assertEquals(lon, back.x, tolerance);
		assertEquals(lat, back.y, tolerance);
		return xy;
	}

	@Test
	void roundTrips()
	{
		Coord xy = roundTrip(new LinearConverter(), 2.35, 48.85, 1e-9);
		// Linear y is latitude over 180 times the constant: 48.85 / 180 * 40075.0167 is about
		// 10875.9.
		assertEquals(48.85 / 180 * 40075.016685578485, xy.y, 1e-6);
		xy = roundTrip(new GMConverter(), 2.35, 48.85, 1e-4);
		// Here x is 0.5 plus longitude over 360, so 0.5 + 2.35 / 360 is about 0.50653.
		assertEquals(0.5 + 2.35 / 360, xy.x, 1e-12);
		xy = roundTrip(new L93Converter(), 3, 46.5, 1e-9);
		assertEquals(700000, xy.x, 0.01);
		assertEquals(6600000, xy.y, 0.01);
	}

	@Test
	void swissGrid()
	{
		// The grid point 600000/200000 must come out near 7.439 E, 46.951 N, and it then serves as
		// the round trip's start.
		Coord latLon = new SGConverter().LatLonFromXY(new Coord(600000, 200000), new Coord());
		assertEquals(7.439, latLon.x, 0.001);
		assertEquals(46.951, latLon.y, 0.001);
		// 0.00001 degree is about a metre
		Coord xy = roundTrip(new SGConverter(), latLon.x, latLon.y, 0.00001);
		assertEquals(600000, xy.x, 1);
		assertEquals(200000, xy.y, 1);
	}
}
