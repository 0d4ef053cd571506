package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import briveto.mapimport.map.Map;
import briveto.mapimport.map.MapMap;

class MapImportAppTest
{
	@TempDir
	File	dir;

	private static Object field(MapImportApp app, String name) throws Exception
	{
		Field field = MapImportApp.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(app);
	}

	/** What the Add button does once its files are chosen: list them, then read the new ones. */
	@SuppressWarnings("unchecked")
	private static void add(MapImportApp app, Map map) throws Exception
	{
		((Vector<Map>) field(app, "maps")).add(map);
		readNewMaps(app);
	}

	/** processList(0), as the window calls it after each change, run to the end of its thread. */
	private static void readNewMaps(MapImportApp app) throws Exception
	{
		Method processList = MapImportApp.class.getDeclaredMethod("processList", int.class);
		processList.setAccessible(true);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		processList.invoke(app, 0);
		// joined, not polled: the thread still refills the zoom boxes after it clears process
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (!before.contains(thread) && thread.getClass().getEnclosingClass() == MapImportApp.class)
			{
				thread.join(10000);
			}
		}
	}

	@Test
	void mapAddedWhileARowIsSelectedIsListedAndLoaded() throws Exception
	{
		MapImportApp app = Fixtures.app(dir);
		JTable list = (JTable) field(app, "mapList");
		File first = new File(dir, "first");
		File second = new File(dir, "second");
		first.mkdir();
		second.mkdir();
		add(app, new MapMap(Fixtures.smallMap(first), app));
		list.setRowSelectionInterval(0, 0);
		add(app, new MapMap(Fixtures.smallMap(second), app));
		assertEquals(2, list.getRowCount());
		assertEquals("area.map", list.getValueAt(1, 0));
		assertEquals("Loaded", list.getValueAt(0, 1));
		assertEquals("Loaded", list.getValueAt(1, 1));
	}

	@Test
	@SuppressWarnings("unchecked")
	void mergeChangesOnlyTheSelectedMaps() throws Exception
	{
		MapImportApp app = Fixtures.app(dir);
		File fine = new File(dir, "fine");
		File second = new File(dir, "second");
		File third = new File(dir, "third");
		fine.mkdir();
		second.mkdir();
		third.mkdir();
		// the same area as smallMap, five times finer: zoom 15 to 16
		Map fineMap = new MapMap(Fixtures.mapFile(fine, "WGS 84", "4", 1000, 800, Fixtures.PARIS), app);
		Map swiss = new MapMap(Fixtures.mapFile(second, "WGS 84", "4", 100, 80, Fixtures.SWISS), app);
		Map small = new MapMap(Fixtures.smallMap(third), app);
		add(app, fineMap);
		add(app, swiss);
		add(app, small);
		JTable list = (JTable) field(app, "mapList");
		list.setRowSelectionInterval(0, 0);
		list.addRowSelectionInterval(2, 2);
		// what Merge does once its dialog is confirmed
		Method merge = MapImportApp.class.getDeclaredMethod("mergeFromTo");
		merge.setAccessible(true);
		merge.invoke(app);
		Vector<Map> maps = (Vector<Map>) field(app, "maps");
		assertEquals(small, maps.get(0));
		assertEquals(swiss, maps.get(1));
		assertEquals(fineMap, maps.get(2));
		assertEquals(12, fineMap.minZoom);
		assertEquals(16, small.maxZoom);
		assertEquals(10, swiss.minZoom);
		assertEquals(11, swiss.maxZoom);
	}

	@Test
	void zoomFromFileBringsTheCalibrationRangeBack() throws Exception
	{
		MapImportApp app = Fixtures.app(dir);
		Map map = new MapMap(Fixtures.smallMap(dir), app);
		add(app, map);
		// what "From file" in the "Zoom from" box does for the selected map
		map.changeMinMax(0, -1);
		readNewMaps(app);
		assertEquals(12, map.minZoom);
		assertEquals(13, map.maxZoom);
	}
}
