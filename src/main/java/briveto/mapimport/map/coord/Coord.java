package briveto.mapimport.map.coord;

public class Coord
{
	public boolean def; // coordinate has been set
	public boolean required; // coordinate required

	// values can be either x,y or lat,lon depending on coord converter
	public double x;
	public double y;
	public double zoom;

	// default constructor for no default coord
	public Coord()
	{
		def = false;
	}

	// constructor to initialize Coord
	public Coord(double x, double y)
	{
		set(x, y);
	}

	// copy constructor
	public Coord(Coord coord)
	{
		set(coord);
	}

	// constructor to initialize Coord
	public Coord(double x, double y, double zoom)
	{
		set(x, y, zoom);
	}

	// set Coord values
	public void set(Coord coord)
	{
		x = coord.x;
		y = coord.y;
		zoom = coord.zoom;
		// Copies def as well, so copying an unset Coord leaves this one unset; required is not
		// copied.
		def = coord.def;
	}

	public void set(double x, double y)
	{
		this.x = x;
		this.y = y;
		def = true;
	}

	public void set(double x, double y, double zoom)
	{
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		def = true;
	}

	/**
	 * Widens the min/max box to take in this point; min and max must start at extreme values or at
	 * a real point, or the box keeps those start values.
	 */
	public void updateMinMax(Coord min,Coord max)
	{
		if (x<min.x) min.x=x;
		if (x>max.x) max.x=x;
		if (y<min.y) min.y=y;
		if (y>max.y) max.y=y;
	}

	@Override
	public String toString()
	{
		return x+","+y;
	}
}
