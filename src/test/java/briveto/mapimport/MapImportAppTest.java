package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
		processList.invoke(app, 0);
		// joined, not polled: the thread still refills the zoom boxes after it clears process
		Thread process = (Thread) field(app, "process");
		if (process != null)
		{
			process.join(10000);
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
