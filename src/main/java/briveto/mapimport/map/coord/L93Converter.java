package briveto.mapimport.map.coord;

public class L93Converter extends CoordConverter
{
	// Constante
	private final double ct_a = 6378137.000000;	 /* Grand axe de l'ellipsoide */
	/**
	 * These are public and read during conversion. initConst must run again after ct_phi, ct_phi0
	 * or ct_y0 change, because every derived value below is set only there.
	 */
	public double ct_x0 = 700000.000000;			/* X origine */
	public double ct_y0 = 6600000.000000;		  /* Y origine */
	public static final double DEGrad = 0.017453292519943295; /* Conversion Rad Deg */
	public double ct_lc = 0.05235987755982989;			   /* Meridien central (3 degres) */
	public double ct_phi0 = 0.8115781021773633;		   /* Latitude origine (46.5 degres) */
	public double[] ct_phi = {0.767944870877505, 0.8552113334772214}; /* Paralleles (44 et 49 degres) */
	private final double ct_f = 0.003352810681182319;		 /* Aplatissement */
	private final double ct_epsilon = 1E-11;		   /* precision iteration */
	// variables pour le calcul
	private double semiMinorAxis; /* Petit Axe */
	private double ct_e;		 /* Premiere exentricite */
	private double gN1;		  /* Rayon de courbure de la normale */
	private double gN2;		  /* Rayon de courbure de la normale */
	private double gl1;		  /* Latitude Isometrique */
	private double gl2;		  /* Latitude Isometrique */
	private double gl0;		  /* Latitude Isometrique */
	private double cone;		 /* Exposant des cones */
	private double scale;		/* Facteur d'echelle */
	private double Ys;		   /* Ordonnee du pole */

	/**
	 * initConst must run before any conversion, since cone, scale and Ys start at 0.
	 */
	public L93Converter()
	{
		initConst();
	}

	/*
	 * Initialise les constantes
	 * <p/>
	 * Constant for Lambert 93 : ellipsoide : GRS 80
	 * <p/>
	 * a = demi grand axe (en m) = ct_a
	 */
	public void initConst()
	{
		semiMinorAxis = ct_a * (1 - ct_f); /* Petit Axe */
		ct_e = Math.sqrt((ct_a * ct_a - semiMinorAxis * semiMinorAxis) / (ct_a * ct_a)); /* Premiere Exentricite */

		// Normal radius of curvature at each standard parallel; with gl1 and gl2 this fixes the
		// cone.
		gN1 = ct_a / Math.sqrt(1 - ct_e * ct_e * Math.sin(ct_phi[0]) * Math.sin(ct_phi[0])); /* Rayon de courbure  de la normale */
		gN2 = ct_a / Math.sqrt(1 - ct_e * ct_e * Math.sin(ct_phi[1]) * Math.sin(ct_phi[1])); /* Rayon de courbure  de la normale */
		gl1 = Math.log(Math.tan(Math.PI / 4 + ct_phi[0] / 2) *
				Math.pow((1 - ct_e * Math.sin(ct_phi[0])) / (1 + ct_e * Math.sin(ct_phi[0])), ct_e / 2)); /*Latitude Isometrique*/
		gl2 = Math.log(Math.tan(Math.PI / 4 + ct_phi[1] / 2) *
				Math.pow((1 - ct_e * Math.sin(ct_phi[1])) / (1 + ct_e * Math.sin(ct_phi[1])), ct_e / 2)); /*Latitude Isometrique*/
		gl0 = Math.log(Math.tan(Math.PI / 4 + ct_phi0 / 2) *
				Math.pow((1 - ct_e * Math.sin(ct_phi0)) / (1 + ct_e * Math.sin(ct_phi0)), ct_e / 2)); /*Latitude Isometrique*/

		// The cone exponent is set so both standard parallels keep the same scale, and scale then
		// makes parallel 1 exact.
		cone = Math.log((gN2 * Math.cos(ct_phi[1]))
				/ (gN1 * Math.cos(ct_phi[0]))) / (gl1 - gl2); /*Exposant des cones*/
		scale = (gN1 * Math.cos(ct_phi[0])) / cone * Math.exp(cone * gl1); /*Facteur d'echelle*/
		// Northing of the cone apex, which LatLonFromXY measures N from.
		Ys = ct_y0 + scale * Math.exp(-1 * cone * gl0); /*Ordonnee du pole*/
	}

	/**
	 * Convert XY in LAMBERT93 projection to a LatLon.
	 *
	 * @return the given latLon filled with the LatLon coordinates
	 */
	public Coord LatLonFromXY(Coord xy, Coord latLon)
	{
		//	 Calculate easting and northing relative to the pole
		double E = (xy.x - ct_x0);
		// Uses the Ys field from initConst, while XYFromLatLon recomputes it from ct_y0.
		double N = (Ys - xy.y);

		// Calculate R
		double R = Math.sqrt(E*E + N*N);

		// Calculate gamma
		double gamma = Math.atan(E / N);

		// Calculate lambda and phi (iteratively)
		double t = Math.exp(-1 / cone * Math.log(Math.abs(R / scale)));
		// t is exp of the isometric latitude, solved from R = scale*exp(-cone*L). The first phi is
		// the spherical guess.
		double lamda = ct_lc + gamma / cone;
		double phi = 2 * Math.atan(t) - Math.PI / 2;
		double phi0 = 1;
		// Iterates until a step moves phi by at most 1e-11 rad (under a millimetre), well above the
		// spacing between doubles, so rounding that makes phi alternate still ends the loop.
		while (phi0 > ct_epsilon)
		{
			phi0 = phi;
			phi = 2 * Math.atan((Math.pow((1 + ct_e * Math.sin(phi)) / (1 - ct_e * Math.sin(phi)), ct_e / 2)) * t) - Math.PI / 2;
			phi0 = Math.abs(phi - phi0);
		}
		// The result Coord holds x = longitude and y = latitude, in degrees.
		latLon.set(lamda / Math.PI * 180, phi / Math.PI * 180);
		return latLon;
	}

	/**
	 * Convert Lat/Lon to XY Lambert 93 projection
	 */
	public Coord XYFromLatLon(Coord latLon, Coord xy)
	{
		// Input is x = longitude and y = latitude in degrees, the layout LatLonFromXY writes.
		double phi = latLon.y * Math.PI / 180;        //Calcul de la latitude  et de la longitude en radian
		double lambda = latLon.x * Math.PI / 180;
		double t = Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - ct_e * Math.sin(phi)) / (1 + ct_e * Math.sin(phi)), ct_e / 2));
		// Recomputed from ct_y0 rather than taken from the field, so this direction follows a
		// ct_y0 change even without initConst.
		double Ys = ct_y0 + scale * Math.exp(-1 * cone * gl0);
		// Calculate the easting (X) and northing (Y)
		xy.set(ct_x0 + (scale * Math.exp(-1 * cone * t) * Math.sin(cone * (lambda - ct_lc))),
				Ys - (scale * Math.exp(-1 * cone * t) * Math.cos(cone * (lambda - ct_lc))));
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
		return 0.1;
	}

	@Override
	public String toString()
	{
		return "Lambert 93";
	}
}
