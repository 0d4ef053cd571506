/*
 * Converts degrees to kilometres: y is latitude as a share of EARTH_PERIMETER, x is longitude
 * shrunk by the cosine of latitude.
 */
package briveto.mapimport.map.coord;

public class LinearConverter extends CoordConverter
{
	@Override
	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		double y=xy.y/CoordConverterTools.EARTH_PERIMETER;
		// Clamping just under a half keeps cos(y*PI) above zero, so the division stays finite.
		if (y>=0.49999999999) y=0.49999999999;
		if (y<=-0.49999999999) y=-0.49999999999;
		latLon.set(xy.x/Math.cos(y*Math.PI)/CoordConverterTools.EARTH_PERIMETER*180,y*180);
		return latLon;
	}

	@Override
	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		// Example: lat=45 gives y=0.25, so xy.y is about 10018.75 km.
		double y=latLon.y/180;
		if (y>=0.49999999999) y=0.49999999999;
		if (y<=-0.49999999999) y=-0.49999999999;
		xy.set(latLon.x/180*CoordConverterTools.EARTH_PERIMETER*Math.cos(y* Math.PI), y*CoordConverterTools.EARTH_PERIMETER);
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
		return 0.000001;
	}

	@Override
	public String toString()
	{
		return "Linear";
	}
}
