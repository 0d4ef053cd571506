/*
 * Wraps the Swiss Grid routines of CoordConverterTools, which take latitude first, while Coord
 * holds longitude in x.
 */
package briveto.mapimport.map.coord;

public class SGConverter extends CoordConverter
{
	@Override
	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		double[] latlon = new double[2];
		CoordConverterTools.SWToLatLon(xy.x, xy.y, latlon);
		// Index 0 is latitude and 1 longitude, so they swap here.
		latLon.set(latlon[1], latlon[0]);
		return latLon;
	}

	@Override
	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		double[] grid = new double[2];
		CoordConverterTools.LatLonToSW(latLon.y, latLon.x, grid);
		// grid[0] is the easting and grid[1] the northing.
		xy.set(grid[0], grid[1]);
		return xy;
	}

	@Override
	public boolean isLatLonOK(Coord latLon)
	{
		return false;
	}

	@Override
	public double epsilon()
	{
		return 0.1;
	}

	@Override
	public String toString()
	{
		return "Swiss Grid";
	}
}
