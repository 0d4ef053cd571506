package briveto.mapimport;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import briveto.mapimport.map.Map;

/**
 * Shows the status text that MapListModel gives, coloured by the status of the map on that row.
 */
public class MapCellRender extends DefaultTableCellRenderer
{
	/**
	 * Indexed by the Map.STATUS_* constants.
	 */
	private static final Color[]	COLORS	= { Color.RED, Color.GRAY, Color.BLACK, Color.BLUE,
	        new Color(0xFF, 0x80, 0x00), new Color(0x00, 0x80, 0x00), Color.MAGENTA };
	private Vector<Map>				maps;

	public MapCellRender(Vector<Map> maps)
	{
		this.maps = maps;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
	        int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setForeground(COLORS[maps.get(row).getStatus()]);
		return this;
	}
}
