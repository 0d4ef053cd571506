package briveto.mapimport.map.coord;

public class SGConverter extends CoordConverter
{
	@Override
	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		// Both conversions return null instead of the passed Coord.
		return null;
	}

	@Override
	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		return null;
	}

	@Override
	public boolean isLatLonOK(Coord latLon)
	{
		return false;
	}

	@Override
	public double epsilon()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return "Swiss Grid";
	}
}
