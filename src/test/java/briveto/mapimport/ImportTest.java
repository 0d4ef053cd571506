/*
 * Runs whole imports of small generated maps into a temporary folder, in the order the start
 * button uses, and inspects the tile files left behind. importMap drives init, start, process,
 * wait and cleaning, then returns the sorted tile paths. The tests check the zoom/row/column
 * layout, paletted PNG transparency, JPEG data, that no tile file stays open, that zooms above the
 * calibrated maximum are removed, and that a hand-set Swiss grid converter still imports.
 */
package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import briveto.mapimport.map.Map;
import briveto.mapimport.map.MapCleaner;
import briveto.mapimport.map.MapMap;
import briveto.mapimport.map.coord.SGConverter;

class ImportTest
{
	@TempDir
	File	dir;

	/** The file that a descriptor of this process points at, or "" once it is closed. */
	private static String target(Path fd)
	{
		try
		{
			// A descriptor closed between listing and reading throws, and its empty target never
			// matches the tile folder.
			return Files.readSymbolicLink(fd).toString();
		}
		catch (IOException e)
		{
			return "";
		}
	}

	/** Imports the map as MapImportApp's start button does and lists the tile files written. */
	private List<Path> importMap(Fixtures.RecordingApp app, Map map) throws Exception
	{
		// MapCleaner.init runs before the process starts, and clean runs only after every tile has
		// been counted.
		MapCleaner.init();
		int count = map.initProcess(dir.getPath(), "group");
		assertTrue(count > 0);
		// Every step must return false here, as initMap does on success elsewhere in these tests.
		assertFalse(map.startProcess(2));
		assertFalse(map.process());
		assertFalse(map.processWait());
		// every tile is written when processWait returns
		assertEquals(count, app.tiles.get());
		MapCleaner.clean();
		try (Stream<Path> files = Files.walk(new File(Map.getFolder(dir.getPath(), "group")).toPath()))
		{
			// Sorting keeps the list order, and so the tile that the JPEG test reads first,
			// independent of the file system.
			return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	@Test
	void png8TilesAreWrittenByZoomRowColumn() throws Exception
	{
		System.setProperty("user.home", dir.getAbsolutePath());
		Fixtures.RecordingApp app = new Fixtures.RecordingApp()
		{
			// each tile ends after processWait's 100 ms look at the emptied queue
			@Override
			public void updateProgress(int amount)
			{
				try
				{
					// Sleeping longer than processWait's look makes the tile count check in
					// importMap fail if processWait returned on an empty queue alone.
					Thread.sleep(150);
				}
				catch (InterruptedException e)
				{
					throw new IllegalStateException(e);
				}
				super.updateProgress(amount);
			}
		};
		Map map = new MapMap(Fixtures.smallMap(dir), app);
		assertFalse(map.initMap());
		List<Path> tiles = importMap(app, map);
		assertEquals(app.tiles.get(), tiles.size());
		// zoom 13 column 4148 lies at 2.3 E, row 2818 from the south at 48.88 N
		Path tile = new File(Map.getFolder(dir.getPath(), "group"), "13/0002818/0004148.png").toPath();
		assertTrue(tiles.contains(tile), tiles.toString());
		BufferedImage image = ImageIO.read(tile.toFile());
		// An IndexColorModel means the PNG was written with a palette.
		assertTrue(image.getColorModel() instanceof IndexColorModel);
		// the picture covers only this tile's upper right part: the rest is transparent
		assertEquals(0xFF, image.getRGB(255, 0) >>> 24);
		// The unsigned shift keeps only the alpha byte, so 0 here means fully transparent.
		assertEquals(0, image.getRGB(0, 0) >>> 24);
		assertEquals(0, image.getRGB(255, 255) >>> 24);
	}

	@Test
	void jpgTilesHoldJpegData() throws Exception
	{
		Fixtures.RecordingApp app = Fixtures.app(dir);
		Map map = new MapMap(Fixtures.smallMap(dir), app);
		assertFalse(map.initMap());
		map.format = Map.FORMAT_JPG;
		byte[] data = Files.readAllBytes(importMap(app, map).get(0));
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xD8, data[1]);
		// no tile file is left open
		String folder = new File(Map.getFolder(dir.getPath(), "group")).getCanonicalPath();
		// /proc/self/fd lists this process's open descriptors, so this check needs a system that
		// has /proc.
		try (Stream<Path> open = Files.list(Path.of("/proc/self/fd")))
		{
			assertFalse(open.map(ImportTest::target).anyMatch(target -> target.startsWith(folder)));
		}
	}

	@Test
	void tilesAboveOriginalMaximumZoomAreCleaned() throws Exception
	{
		Fixtures.RecordingApp app = Fixtures.app(dir);
		Map map = new MapMap(Fixtures.smallMap(dir), app);
		assertFalse(map.initMap());
		// Zoom 14 is one above the calibrated 13. Its tiles are counted in app.tiles but removed
		// by the cleaning, so fewer files remain than were counted.
		map.changeMinMax(-1, 14);
		List<Path> tiles = importMap(app, map);
		assertEquals(13, map.orgMaxZoom);
		assertTrue(app.tiles.get() > tiles.size());
		for (Path tile : tiles)
		{
			assertFalse(tile.toString().contains(File.separator + "14" + File.separator), tile.toString());
		}
	}

	@Test
	void swissGridPickedForAMapImports() throws Exception
	{
		Fixtures.RecordingApp app = Fixtures.app(dir);
		Map map = new MapMap(Fixtures.mapFile(dir, "WGS 84", "4", 100, 80, Fixtures.SWISS), app);
		// The converter is set before initMap even though the file names WGS 84. 100 x 80 pixels
		// over 10 km x 8 km give zooms 10 to 11.
		map.changeConverter(new SGConverter());
		assertFalse(map.initMap());
		assertEquals(10, map.minZoom);
		assertEquals(11, map.maxZoom);
		assertTrue(importMap(app, map).size() > 0);
	}
}
