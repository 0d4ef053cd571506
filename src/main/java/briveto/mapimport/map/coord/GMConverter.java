/*
 * Converts between a position on a unit square and degrees, with x holding longitude and y
 * latitude on the degree side: x scales linearly, y goes through the Mercator formula. Each
 * direction reads a static 1000-entry table, filled on its first call and shared by all instances,
 * and interpolates linearly between entries.
 */
package briveto.mapimport.map.coord;

public class GMConverter extends CoordConverter
{
	static double[] Y; // Y ready for conversion
	static double[] LAT; // LAT ready for conversion

	public static double LatFromYDo(double y)
	{
		// ep-1 over ep+1 is tanh((y-0.5)*2*PI), so y=0.5 gives latitude 0.
		double ep = Math.exp((y-0.5)*4*Math.PI);
		return Math.asin((ep-1)/(ep+1))/Math.PI*180;
	}

	public static double LatFromY(double y)
	{
		if (LAT == null)
		{
			// calculate cache
			LAT = new double[1000];
			for (int i = 0; i != LAT.length; i++)
				LAT[i] = LatFromYDo((double) i / LAT.length);
		}
		// Example: y=0.5 gives p=500, n=500, fraction 0, so LAT[500], which is 0 degrees; indexes
		// out of range clamp to an end entry.
		double p = y*LAT.length;
		int n = (int) p;
		if (n < 0) return LAT[0];
		if (n >= LAT.length - 1) return LAT[LAT.length - 1];

		p -= n;
		return LAT[n + 1]*p + LAT[n]*(1 - p);
	}

	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		latLon.set((xy.x-0.5)*360, LatFromY(xy.y));
		return latLon;
	}

	public static double YFromLatDo(double lat)
	{
		double sin = Math.sin(lat/180*Math.PI);
		return 0.5+Math.log((1+sin)/(1-sin))/(4*Math.PI);
	}

	public static double YFromLat(double lat)
	{
		if (Y == null)
		{
			// calculate cache
			Y = new double[1000];
			for (int i = 0; i != Y.length; i++)
				Y[i] = YFromLatDo((double) i / Y.length * 180 - 90);
		}
		// Entries are 0.18 degrees apart from -90; lat=0 gives p=500 and Y[500]=0.5.
		double p = (lat + 90) / 180 * Y.length;
		int n = (int) p;
		if (n < 0) return Y[0];
		if (n >= Y.length - 1) return Y[Y.length - 1];

		p -= n;
		return Y[n + 1] * p + Y[n] * (1 - p);
	}

	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		// The fields are written directly, so def keeps its old value.
		xy.y = YFromLat(latLon.y)	;
		xy.x = latLon.x/360+0.5;
		return xy;
	}

	public boolean isLatLonOK(Coord latLon)
	{
		return true;
	}

	public double epsilon()
	{
		return 0.0000005;
	}

	@Override
	public String toString()
	{
		return "Google Map";
	}
}
