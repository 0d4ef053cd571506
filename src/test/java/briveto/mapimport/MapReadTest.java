/*
 * Reads generated .map and world files and checks the corners, bounds, zoom range, converter and
 * error text that each loader produces. The .map cases vary the calibration points, drop the Map
 * Code line, remove the picture or give a wrong point count. The world file cases cover the
 * default Lambert 93 converter, an .htm beside the file that changes the projection, and rotation
 * terms.
 */
package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import briveto.mapimport.map.Map;
import briveto.mapimport.map.MapMap;
import briveto.mapimport.map.MapTFW;
import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.L93Converter;
import briveto.mapimport.map.coord.SGConverter;
import briveto.mapimport.tools.MathTools;

class MapReadTest
{
	@TempDir
	File	dir;

	@Test
	void fourPointMapLoads() throws IOException
	{
		Map map = new MapMap(Fixtures.smallMap(dir), Fixtures.app(dir));
		assertEquals(false, map.initMap());
		assertEquals(Map.STATUS_LOADED, map.getStatus());
		// LatLon[0] is the top-left corner and LatLon[3] the bottom-right, in the order Fixtures
		// writes them.
		assertEquals(2.30, map.LatLon[0].x, 1e-9);
		assertEquals(48.88, map.LatLon[0].y, 1e-9);
		assertEquals(2.34, map.LatLon[3].x, 1e-9);
		assertEquals(48.86, map.LatLon[3].y, 1e-9);
		assertEquals(2.30, map.min.x, 1e-6);
		assertEquals(48.88, map.max.y, 1e-6);
		// 200 x 160 pixels over 0.04 x 0.02 degrees are expected to give zooms 12 to 13.
		assertEquals(12, map.minZoom);
		assertEquals(13, map.maxZoom);

		// with no Map Code line, the search for it reads to the end and the next one starts over
		File file = new File(dir, "area.map");
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("1 ,Map Code,\n", ""));
		map = new MapMap(file, Fixtures.app(dir));
		assertEquals(false, map.initMap(), map.getError());
		assertEquals(48.86, map.LatLon[3].y, 1e-9);
	}

	@Test
	void calibrationPointsInsideThePictureReachItsCorners() throws IOException
	{
		File file = Fixtures.smallMap(dir);
		String text = Files.readString(file.toPath());
		// the four points on the rows 100 and 150 and the columns 50 and 150 of the 200 x 160 picture
		text = text.substring(0, text.indexOf("MMPXY")) + "MMPXY,1,50,100\nMMPXY,2,150,100\nMMPXY,3,50,150\n"
		        + "MMPXY,4,150,150\nMMPLL,1, 2.31, 48.8675\nMMPLL,2, 2.33, 48.8675\nMMPLL,3, 2.31, 48.86125\n"
		        + "MMPLL,4, 2.33, 48.86125\n" + text.substring(text.indexOf("IWH"));
		Files.writeString(file.toPath(), text);
		Map map = new MapMap(file, Fixtures.app(dir));
		// The points step 0.0002 degree per column and 0.000125 per row. So column 0 gives 2.31 -
		// 50 * 0.0002 = 2.30 and row 0 gives 48.8675 + 100 * 0.000125 = 48.88, the same corners as
		// smallMap.
		assertEquals(false, map.initMap());
		assertEquals(2.30, map.LatLon[0].x, 1e-9);
		assertEquals(48.88, map.LatLon[0].y, 1e-9);
		assertEquals(2.34, map.LatLon[3].x, 1e-9);
		assertEquals(48.86, map.LatLon[3].y, 1e-9);
	}

	@Test
	void badMapFilesEndInError() throws IOException
	{
		File file = Fixtures.smallMap(dir);
		// The .map file stays but its area.png is gone, so initMap must return true and set the
		// error.
		new File(dir, "area.png").delete();
		Map map = new MapMap(file, Fixtures.app(dir));
		assertTrue(map.initMap());
		assertEquals(Map.STATUS_ERROR, map.getStatus());
		assertEquals("Unable to find picture", map.getError());

		// The error quotes the MMPNUM count, 3, although Fixtures still writes four point lines.
		file = Fixtures.mapFile(dir, "WGS 84", "3", 200, 160, Fixtures.SWISS);
		map = new MapMap(file, Fixtures.app(dir));
		assertTrue(map.initMap());
		assertEquals("Invalid number of calibration points (3)", map.getError());
	}

	@Test
	void swissGridMapLoads() throws IOException
	{
		// The CH-1903 datum alone is expected to select SGConverter. 1000 x 800 pixels over the
		// same 10 km x 8 km as the 100 x 80 import give zooms 13 to 14 instead of 10 to 11.
		Map map = new MapMap(Fixtures.mapFile(dir, "CH-1903", "4", 1000, 800, Fixtures.SWISS), Fixtures.app(dir));
		assertEquals(false, map.initMap());
		assertEquals(Map.STATUS_LOADED, map.getStatus());
		assertTrue(map.coordConverter instanceof SGConverter);
		assertEquals(13, map.minZoom);
		assertEquals(14, map.maxZoom);
		// 0.00005 degree is under 6 m here
		assertEquals(7.399222, map.min.x, 0.00005);
		assertEquals(46.888078, map.min.y, 0.00005);
		assertEquals(7.530605, map.max.x, 0.00005);
		assertEquals(46.960070, map.max.y, 0.00005);
	}

	@Test
	void worldFileIsLambert93ByDefault() throws IOException
	{
		// The six world file lines are: 10 m pixel width, two zero rotation terms, a -10 m pixel
		// height so rows run south, and the top-left 650000, 6865000.
		File tfw = Fixtures.worldFile(dir, "10\n0\n0\n-10\n650000\n6865000\n");
		Map map = new MapTFW(tfw, Fixtures.app(dir));
		assertEquals(false, map.initMap());
		assertTrue(map.coordConverter instanceof L93Converter);
		assertEquals(2.318, map.LatLon[0].x, 0.001);
		assertEquals(48.883, map.LatLon[0].y, 0.001);
		// picSX is the picture's width in pixels, which is 100 as Fixtures.worldFile draws it.
		assertEquals(100, map.picSX);
		// a point 100 m under the top edge, half way across, is pixel (50, 10) of the 10 m pixels
		Coord pixel = new Coord();
		MathTools.ConvertPoint(map.coordConverter, map.Ref, map.Pt,
		        new Coord((map.Ref[0].x + map.Ref[1].x) / 2, map.Ref[0].y - 100), pixel);
		assertEquals(50, pixel.x, 0.01);
		assertEquals(10, pixel.y, 0.01);

		// An .htm file beside the world file with other projection parameters must move the
		// top-left corner by more than 0.1 degree.
		Files.writeString(new File(dir, "sheet.htm").toPath(),
		        "<td>False_Easting 600000</td>\n<td>Standard_Parallel 45</td>\n<td>Standard_Parallel 48</td>\n");
		map = new MapTFW(tfw, Fixtures.app(dir));
		assertEquals(false, map.initMap());
		assertNotEquals(2.318, map.LatLon[0].x, 0.1);
	}

	@Test
	void rotatedWorldFileGivesAParallelogram() throws IOException
	{
		File tfw = Fixtures.worldFile(dir, "5.0\n0.5\n0.2\n-5.0\n650000\n6865000\n");
		Map map = new MapTFW(tfw, Fixtures.app(dir));
		assertEquals(false, map.initMap());
		Coord[] xy = new Coord[4];
		for (int i = 0; i < 4; i++)
		{
			xy[i] = map.coordConverter.XYFromLatLon(map.LatLon[i], new Coord());
		}
		// the second line moves y along the 100 pixel row, the third x down the 80 pixel column
		assertEquals(500, xy[1].x - xy[0].x, 0.01);
		// Worked out: 100 * 5.0 = 500 and 100 * 0.5 = 50 along the row; 80 * 0.2 = 16 and 80 *
		// -5.0 = -400 down the column.
		assertEquals(50, xy[1].y - xy[0].y, 0.01);
		assertEquals(16, xy[2].x - xy[0].x, 0.01);
		assertEquals(-400, xy[2].y - xy[0].y, 0.01);
		// corner 3 = corner 1 + corner 2 - corner 0, to a centimetre
		assertEquals(xy[1].x + xy[2].x - xy[0].x, xy[3].x, 0.01);
		assertEquals(xy[1].y + xy[2].y - xy[0].y, xy[3].y, 0.01);
	}
}
