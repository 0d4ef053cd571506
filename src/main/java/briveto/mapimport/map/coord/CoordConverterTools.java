package briveto.mapimport.map.coord;

/**
 * Tools for several conversions to/from Lat/Lon and several projections
 */
public class CoordConverterTools
{
	public static final double EARTH_RADIUS = 6378.137; // Radius in km
	public static final double EARTH_RADIUS_METER_A = 6378137; // Radius in m
	public static final double EARTH_RADIUS_METER_B = 6356752.314; // Radius in m
	public static final double EARTH_PERIMETER = 40075.016685578485; // 2 * PI * EARTH_RADIUS
	public static final double EARTH_H_PERIMETER = 20037.508342789242; // EARTH_PERIMETER / 2
	public static final double UTMScaleFactor = 0.9996;

	/**
	 * Returns the latitude in radians whose meridian arc length is y meters, using a series in n;
	 * it runs the other way from arcLengthOfMeridian below.
	 */
	private static double FootpointLatitude(double y)
	{
		double n, al, be, ga, de, result;

		n = 0.0016792204056685965; // (a - b) / (a + b)
		al = 6367444.657 * (1 + Math.pow(n, 2) / 4 + Math.pow(n, 4) / 64); // (a + b) / 2 * (...)
		be = (3 * n / 2 + -27 * Math.pow(n, 3) / 32 + 269 * Math.pow(n, 5) / 512);
		ga = (21 * Math.pow(n, 2) / 16 + -55 * Math.pow(n, 4) / 32);
		de = (151 * Math.pow(n, 3) / 96 + -417 * Math.pow(n, 5) / 128);
		double eps = (1097 * Math.pow(n, 4) / 512);
		double yd = y / al;
		result = yd;
		result+=be*Math.sin(2*yd);
		result+=ga*Math.sin(4*yd);
		result+=de*Math.sin(6*yd);
		result+=eps*Math.sin(8*yd);

		return result;
	}

	// packs the zone (rounded, sign kept) and the coordinate into one value
	public static double UTMXEncode(double zone, double x)
	{
		int negative = 0;
		double result;
		double tmp = Math.round(x);
		if (tmp<0)
		{
			tmp=-tmp;
			negative = 1;
		}
		// The rounded coordinate goes above the low 7 decimal digits and zone sits in those digits,
		// so zone must stay below 10000000. Example: x=-512345.6, zone=31 gives -5123460000031.
		result = tmp*10000000+zone;
		if (negative==1) result = -result;
		return result;
	}

	// splits a value made by UTMXEncode into coordinate (xy[0]) and zone (xy[1])
	public static void UTMXDecode(double x,double xy[])
	{
		int negative = 0;
		long result;
		double rest;
		if (x<0)
		{
			x = -x;
			negative = 1;
		}
		// The high part is the rounded coordinate and the low part is the zone; only the high part
		// takes the sign back.
		result=(long)(x/10000000.0);
		rest = x-result*10000000L;
		if (negative==1) result = -result;
		// xy[0] gets the low part and xy[1] the signed high part. Example: -5123460000031 gives
		// xy[0]=31 and xy[1]=-512346.
		xy[0]=rest;
		xy[1]=result;
	}

	public static void UTMToLatLon(double x, double y, double fuseau, double latlon[])
	{
		// Takes off the 500000 m false easting and the 0.9996 scale. A negative zone, as
		// latLonToUTM writes south of the equator, also means the 10000000 m offset comes off y.
		x = (x - 500000) / UTMScaleFactor;

		//If in southern hemisphere, adjust y accordingly.
		if (fuseau<0) y = y-10000000;
        y = y / UTMScaleFactor;
        // The sign is dropped only after the hemisphere test above has used it.
        fuseau=Math.abs(fuseau);
		// Central meridian of the zone: zone 31 gives -183+186 = 3 degrees.
		double CentralMeridian = ((-183 + (fuseau * 6)) * Math.PI / 180);

		double FootpointLatitude = FootpointLatitude(y);

		// second eccentricity squared
		double e1 = (Math.pow(EARTH_RADIUS_METER_A, 2)-Math.pow(EARTH_RADIUS_METER_B, 2))/Math.pow(EARTH_RADIUS_METER_B, 2);

		double cf = Math.cos(FootpointLatitude);
		double C1 = e1 * Math.pow(cf, 2);
		double N1 = Math.pow(EARTH_RADIUS_METER_A, 2) / (EARTH_RADIUS_METER_B * Math.sqrt(1 + C1));
		// Nfpow holds N1^k for the k-th fraction below, so the multiplies must stay in this order,
		// one between each pair of fractions.
		double Nfpow = N1;
		double tf = Math.tan(FootpointLatitude);
		double T1 = tf * tf;
		double T1_2 = T1 * T1;

		// Fractional coefficients of the series expansion
		double x1frac = 1 / (Nfpow * cf);
		Nfpow *= N1;
		double x2frac = tf / (2 * Nfpow);
		Nfpow *= N1;
		double x3frac = 1 / (6 * Nfpow * cf);
		Nfpow *= N1;
		double x4frac = tf / (24 * Nfpow);
		Nfpow *= N1;
		double x5frac = 1 / (120 * Nfpow * cf);
		Nfpow *= N1;
		double x6frac = tf / (720 * Nfpow);
		Nfpow *= N1;
		double x7frac = 1 / (5040 * Nfpow * cf);
		Nfpow *= N1;
		double x8frac = tf / (40320 * Nfpow);

		// Polynomial coefficients of the series expansion
		double x2poly = -1 - C1;
		double x3poly = -1 - 2 * T1 - C1;
		double x4poly = 5 + 3 * T1 + 6 * C1 - 6 * T1 * C1 - 3 * (C1 * C1) - 9 * T1 * (C1 * C1);
		double x5poly = 5 + 28 * T1 + 24 * T1_2 + 6 * C1 + 8 * T1 * C1;
		double x6poly = -61 - 90 * T1 - 45 * T1_2 - 107 * C1 + 162 * T1 * C1;
		double x7poly = -61 - 662 * T1 - 1320 * T1_2 - 720 * (T1_2 * T1);
		double x8poly = 1385 + 3633 * T1 + 4095 * T1_2 + 1575 * (T1_2 * T1);

		//Output latitude and longitude, converted to degrees
		double lat = (FootpointLatitude + x2frac * x2poly * (x * x) + x4frac * x4poly * Math.pow(x, 4)
				+ x6frac * x6poly * Math.pow(x, 6) + x8frac * x8poly * Math.pow(x, 8)) / Math.PI * 180;

		double lon = (CentralMeridian + x1frac * x + x3frac * x3poly * Math.pow(x, 3)
				+ x5frac * x5poly * Math.pow(x, 5) + x7frac * x7poly * Math.pow(x, 7)) / Math.PI * 180;

		// Results are in degrees: latlon[0] is latitude and latlon[1] is longitude.
		latlon[0]=lat;
		latlon[1]=lon;
	}

	/**
	 * Calculates the length (meters) along a meridian from the equator to a given latitude
	 * <p/>
	 *
	 * @param latitude (radians)
	 * @return the distance along the meridian (meters)
	 */
	private static double arcLengthOfMeridian(double latitude)
	{
		// n = 3rd Flattening (a - b) / (a + b)
		double n = 0.0016792204056685965;

		double alpha = 6367444.657 * (1 + Math.pow(n, 2) / 4 + Math.pow(n, 4) / 64); // (a + b) / 2 * (...)
		double beta = -3 * n / 2 + 9 * Math.pow(n, 3) / 16 + -3 * Math.pow(n, 5) / 32;
		double gamma = 15 * Math.pow(n, 2) / 16 + -15 * Math.pow(n, 4) / 32;
		double delta = -35 * Math.pow(n, 3) / 48 + 105 * Math.pow(n, 5) / 256;
		double epsilon = 315 * Math.pow(n, 4) / 512;

		return alpha * (latitude + beta * Math.sin(2 * latitude) + gamma * Math.sin(4 * latitude)
				+ delta * Math.sin(6 * latitude) + epsilon * Math.sin(8 * latitude));
	}

	public static void latLonToUTM(double lat, double lon, double[] xy)
	{
		// The zone comes from longitude, truncated: lon 2.35 gives 182.35/6+1 = 31.39, so zone 31.
		// lon -180 gives 1 and lon 180 gives 61.
		double x, y;

		//Calculate Zone
		int fuseau  = (int) ((lon + 180) / 6 + 1);

		lat = lat * Math.PI / 180;
		lon = lon * Math.PI / 180;
		double CentralMeridian = (-183 + fuseau * 6) * Math.PI / 180;
		double e1 = (Math.pow(EARTH_RADIUS_METER_A, 2) - Math.pow(EARTH_RADIUS_METER_B, 2)) / Math.pow(EARTH_RADIUS_METER_B, 2);
		double C1 = e1 * Math.pow(Math.cos(lat), 2);
		double N1 = Math.pow(EARTH_RADIUS_METER_A, 2) / (EARTH_RADIUS_METER_B * Math.sqrt(1 + C1));
		double tan = Math.tan(lat);
		double T1 = tan * tan;
		double tanPowDiff = T1 * T1 * T1 - Math.pow(tan, 6);
		double dlon = lon - CentralMeridian;
		double m1 = (1 - T1 + C1);
		double m2 = (5 - T1 + 9 * C1 + 4 * (C1 * C1));
		double m3 = (5 - 18 * T1 + T1 * T1 + 14 * C1 - 58 * T1 * C1);
		double m4 = (61 - 58 * T1 + T1 * T1 + 270 * C1 - 330 * T1 * C1);
		double m5 = (61 - 479 * T1 + 179 * (T1 * T1) - T1 * T1 * T1);
		double m6 = (1385 - 3111 * T1 + 543 * (T1 * T1) - T1 * T1 * T1);
		x = N1 * Math.cos(lat) * dlon + (N1 / 6) * Math.pow(Math.cos(lat), 3) * m1 * Math.pow(dlon, 3)
				+ (N1 / 120) * Math.pow(Math.cos(lat), 5) * m3 * Math.pow(dlon, 5) + (N1 / 5040) * Math.pow(Math.cos(lat), 7) * m5 * Math.pow(dlon, 7);

		// The 500000 m false easting is added after scaling so the zone's central meridian lands
		// at 500000.
		x = x * UTMScaleFactor + 500000;
		y = arcLengthOfMeridian(lat) + (tan / 2) * N1 * Math.pow(Math.cos(lat), 2) * Math.pow(dlon, 2)
				+ (tan / 24) * N1 * Math.pow(Math.cos(lat), 4) * m2 * Math.pow(dlon, 4)
				+ (tan / 720) * N1 * Math.pow(Math.cos(lat), 6) * m4 * Math.pow(dlon, 6)
				+ (tan / 40320) * N1 * Math.pow(Math.cos(lat), 8) * m6 * Math.pow(dlon, 8);
		y = y * UTMScaleFactor;
		// Southern points get 10000000 m added so y stays positive. The hemisphere is then carried
		// by the sign of the zone.
		if (y<0) y+=10000000;
		if (lat<0) fuseau=-fuseau;
		xy[0]=x;
		xy[1]=y;
		// xy[2] is the zone, negative south of the equator, in the form UTMToLatLon reads.
		xy[2]=fuseau;
	}

	/**
	 * Convert from Swiss Grid to Lat/Lon
	 */
	public static void SWToLatLon(double x, double y, double[] latlon)
	{
		// Convert easting and northing to auxiliary values (1000 km)
		x = (x - 600000) / 1000000;
		y = (y - 200000) / 1000000;

		double y_2 = Math.pow(y, 2);
		double x_2 = Math.pow(x, 2);

		double lonAux = 2.6779094 + 4.728982 * x + 0.791484 * x * y + 0.1306 * x * y_2 - 0.0436 * Math.pow(x, 3);
		double latAux = 16.9023892 + 3.238272 * y - 0.270978 * x_2 - 0.002528 * y_2 - 0.0447 * x_2 * y - 0.014 * Math.pow(y, 3);

		// The aux values are in units of 10000 seconds; multiplying by 100/36 (10000/3600) gives
		// degrees. Output order is latitude, then longitude.
		latlon[0] = latAux * 100d / 36d;
		latlon[1] = lonAux * 100d / 36d;
	}

	/**
	 * Convert from Lat/Lon to Swiss Grid
	 */
	public static void LatLonToSW(double lat, double lon, double[] result)
	{
		// Convert decimal degrees to sec
		lat = 3600 * lat;
		lon = 3600 * lon;

		// Convert from WGS to bessel-format and calculate sec
		lat = lat - 169028.66;
		lat = lat / 10000.0;
		lon = lon - 26782.5;
		lon = lon / 10000.0;

		double lon_2 = Math.pow(lon, 2);
		double lat_2 = Math.pow(lat, 2);

		// Calculate easting and northing
		result[1] = 200147.07 + 308807.95 * lat + 3745.25 * lon_2 + 76.63 * lat_2 - 194.56 * lon_2 * lat + 119.79 * Math.pow(lat, 3);
		// result[0] is easting (near 600000) and result[1] northing (near 200000), the x and y
		// that SWToLatLon takes.
		result[0] = 600072.37 + 211455.93 * lon - 10938.51 * lon * lat - 0.36 * lon * lat_2 - 44.54 * Math.pow(lon, 3);
	}
}
