/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server): the ADQL
 * geometry functions the client writes (POINT, CIRCLE, BOX, CONTAINS, DISTANCE, COORD1, COORD2,
 * EPOCH_PROP_POS) and the archive's crossmatch_positional, registered in H2 with CREATE ALIAS.
 * Shapes travel between them as text: "POINT frame ra dec", "CIRCLE frame ra dec radius",
 * "BOX frame ra dec width height" (degrees).
 */
package tapstub;

public final class Geometry {

	/** Names of the H2 aliases and the methods behind them. */
	static final String[][] ALIASES = {
		{"point", "point"}, {"circle", "circle"}, {"box", "box"}, {"contains", "contains"},
		{"distance", "distance"}, {"coord1", "coord1"}, {"coord2", "coord2"},
		{"epoch_prop_pos", "epochPropPos"}, {"crossmatch_positional", "crossmatchPositional"}};

	private Geometry() {
	}

	public static String point(String frame, double ra, double dec) {
		return "POINT " + frame(frame) + " " + ra + " " + dec;
	}

	public static String circle(String frame, double ra, double dec, double radius) {
		return "CIRCLE " + frame(frame) + " " + ra + " " + dec + " " + radius;
	}

	public static String box(String frame, double ra, double dec, double width, double height) {
		return "BOX " + frame(frame) + " " + ra + " " + dec + " " + width + " " + height;
	}

	public static Double coord1(String point) {
		return point == null ? null : Double.valueOf(point.split(" ")[2]);
	}

	public static Double coord2(String point) {
		return point == null ? null : Double.valueOf(point.split(" ")[3]);
	}

	/** 1 when the point lies in the circle or box, 0 otherwise. */
	public static Integer contains(String point, String region) {
		if (point == null || region == null) {
			return null;
		}
		String[] p = point.split(" ");
		String[] r = region.split(" ");
		double[] pos = toFrame(p[1], r[1], Double.parseDouble(p[2]), Double.parseDouble(p[3]));
		double ra = Double.parseDouble(r[2]);
		double dec = Double.parseDouble(r[3]);
		boolean in;
		if ("CIRCLE".equals(r[0])) {
			in = angularDistance(pos[0], pos[1], ra, dec) <= Double.parseDouble(r[4]);
		} else if ("BOX".equals(r[0])) {
			double dRa = Math.abs(((pos[0] - ra) % 360 + 540) % 360 - 180);
			in = dRa <= Double.parseDouble(r[4]) / 2 && Math.abs(pos[1] - dec) <= Double.parseDouble(r[5]) / 2;
		} else {
			in = angularDistance(pos[0], pos[1], ra, dec) == 0;
		}
		return in ? 1 : 0;
	}

	/** Angular distance in degrees between two points. */
	public static Double distance(String p1, String p2) {
		if (p1 == null || p2 == null) {
			return null;
		}
		String[] a = p1.split(" ");
		String[] b = p2.split(" ");
		double[] pos = toFrame(a[1], b[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]));
		return angularDistance(pos[0], pos[1], Double.parseDouble(b[2]), Double.parseDouble(b[3]));
	}

	/**
	 * Moves a position with proper motion (mas/yr, pm in RA times cos(dec)) from one epoch (years)
	 * to another; a null proper motion counts as none. Returns the ICRS point at the new epoch.
	 */
	public static String epochPropPos(Double ra, Double dec, Double parallax, Double pmRa, Double pmDec,
			Double radialVelocity, double epochFrom, double epochTo) {
		if (ra == null || dec == null) {
			return null;
		}
		double years = epochTo - epochFrom;
		double pmr = pmRa == null ? 0 : pmRa;
		double pmd = pmDec == null ? 0 : pmDec;
		double newDec = dec + pmd * years / 3.6e6;
		double newRa = ra + pmr * years / 3.6e6 / Math.cos(Math.toRadians(dec));
		return point("ICRS", ((newRa % 360) + 360) % 360, newDec);
	}

	/** crossmatch_positional(...): see TapService.crossmatchPositional (H2 calls public classes only). */
	public static int crossmatchPositional(String schemaA, String tableA, String schemaB, String tableB, double radius,
			String xmatchTable) throws java.sql.SQLException {
		return TapService.crossmatchPositional(schemaA, tableA, schemaB, tableB, radius, xmatchTable);
	}

	static double angularDistance(double ra1, double dec1, double ra2, double dec2) {
		double d1 = Math.toRadians(dec1);
		double d2 = Math.toRadians(dec2);
		double sDec = Math.sin((d2 - d1) / 2);
		double sRa = Math.sin(Math.toRadians(ra2 - ra1) / 2);
		double h = sDec * sDec + Math.cos(d1) * Math.cos(d2) * sRa * sRa;
		return Math.toDegrees(2 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	private static String frame(String frame) {
		return frame == null || frame.trim().isEmpty() ? "ICRS" : frame.trim().toUpperCase();
	}

	/** ICRS to galactic rotation (rows: galactic axes in ICRS). */
	private static final double[][] GAL = {
		{-0.0548755604, -0.8734370902, -0.4838350155},
		{0.4941094279, -0.4448296300, 0.7469822445},
		{-0.8676661490, -0.1980763734, 0.4559837762}};

	/** Converts a position between ICRS and GALACTIC; other pairs are returned unchanged. */
	static double[] toFrame(String from, String to, double lon, double lat) {
		boolean toGal = !from.startsWith("GAL") && to.startsWith("GAL");
		boolean fromGal = from.startsWith("GAL") && !to.startsWith("GAL");
		if (!toGal && !fromGal) {
			return new double[] {lon, lat};
		}
		double a = Math.toRadians(lon);
		double b = Math.toRadians(lat);
		double[] v = {Math.cos(b) * Math.cos(a), Math.cos(b) * Math.sin(a), Math.sin(b)};
		double[] w = new double[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				w[i] += (toGal ? GAL[i][j] : GAL[j][i]) * v[j];
			}
		}
		double l = Math.toDegrees(Math.atan2(w[1], w[0]));
		return new double[] {(l + 360) % 360, Math.toDegrees(Math.asin(w[2]))};
	}
}
