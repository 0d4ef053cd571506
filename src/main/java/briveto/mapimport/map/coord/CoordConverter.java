package briveto.mapimport.map.coord;

public abstract class CoordConverter
{
	public double originLat;
	public double originLon;

	/**
	 * The second argument receives the result; every converter returns that same object.
	 */
	public abstract Coord LatLonFromXY(Coord xy, Coord latLon); // XY => LatLon

	public abstract Coord XYFromLatLon(Coord latLon, Coord xy); // LatLon => XY

	public abstract boolean isLatLonOK(Coord latLon); // LatLon is allowed in this projection

	public abstract double epsilon(); // allowed rounding error

	public abstract String toString();
}
