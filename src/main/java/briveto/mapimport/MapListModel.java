/*
 * Serves a Swing table from a shared vector of maps. The vector is read on every call, so the rows
 * follow whatever its owner adds or removes. Each row is the map at that index: column 0 holds its
 * name and column 1 its status text.
 */
package briveto.mapimport;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import briveto.mapimport.map.Map;

/**
 * The "Maps to process" table: the map file's name, then the map's status.
 */
public class MapListModel extends AbstractTableModel
{
	private static final String[]	COLUMNS	= { "Map", "Status" };
	private Vector<Map>				maps;

	public MapListModel(Vector<Map> maps)
	{
		this.maps = maps;
	}

	@Override
	public int getRowCount()
	{
		return maps.size();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Map map = maps.get(row);
		if (column == 0)
		{
			return map.getName();
		}
		return map.getStatusToString();
	}
}
