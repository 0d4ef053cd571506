/*
 * Passes coordinates through unchanged in both directions, copying x, y, zoom and the set flag.
 */
package briveto.mapimport.map.coord;

public class NullConverter extends CoordConverter
{
	@Override
	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		latLon.set(xy);
		return latLon;
	}

	@Override
	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		xy.set(latLon);
		return xy;
	}

	@Override
	public boolean isLatLonOK(Coord latLon)
	{
		return true;
	}

	@Override
	public double epsilon()
	{
		// A plain copy adds no rounding error.
		return 0.00000000001;
	}

	@Override
	public String toString()
	{
		return "Null";
	}
}
