package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

/**
 * Conversions of the coordinates and radius typed in the search form into degrees.
 */
public class TapGuiConversionUtils {

	/** Separators of sexagesimal RA: "hh mm ss.s", "hh:mm:ss.s", "hhhmmmss.ss" */
	private static final String RA_SEPARATORS = "[\\s:hHmMsS]+";

	/** Separators of sexagesimal Dec: "dd mm ss.s", "dd:mm:ss.s", "dddmmmss.ss" */
	private static final String DEC_SEPARATORS = "[\\s:dDmMsS]+";

	private TapGuiConversionUtils() {
	}

	/**
	 * @param ra decimal degrees, or sexagesimal hours with two or three fields
	 * @return RA in degrees, or null when it cannot be read or is out of [0, 360]
	 */
	public static Double convertRaToDegrees(String ra) {
		Double degrees;
		if (isSexagesimal(ra, RA_SEPARATORS)) {
			Double hours = parseSexagesimal(ra, RA_SEPARATORS, 24);
			degrees = hours == null ? null : hours * 15;
		} else {
			degrees = parseNumber(ra);
		}
		if (degrees == null || !(degrees >= 0 && degrees <= 360)) {
			return null;
		}
		return degrees;
	}

	/**
	 * @param dec decimal degrees, or sexagesimal degrees with two or three fields and an optional
	 *            sign
	 * @return Dec in degrees, or null when it cannot be read or is out of [-90, 90]
	 */
	public static Double convertDecToDegrees(String dec) {
		Double degrees;
		if (isSexagesimal(dec, DEC_SEPARATORS)) {
			String unsigned = dec;
			double sign = 1;
			if (dec.startsWith("-")) {
				sign = -1;
				unsigned = dec.substring(1);
			} else if (dec.startsWith("+")) {
				unsigned = dec.substring(1);
			}
			Double value = parseSexagesimal(unsigned, DEC_SEPARATORS, 91);
			degrees = value == null ? null : sign * value;
		} else {
			degrees = parseNumber(dec);
		}
		if (degrees == null || !(degrees >= -90 && degrees <= 90)) {
			return null;
		}
		return degrees;
	}

	/**
	 * @return the radius in degrees; a unit other than DEG or ARCMIN counts as arc seconds
	 */
	public static Double convertRadiusToDegrees(Float radius, TapGuiConstants.RadiusUnit unit) {
		double value = radius.doubleValue();
		if (unit == TapGuiConstants.RadiusUnit.DEG) {
			return value;
		} else if (unit == TapGuiConstants.RadiusUnit.ARCMIN) {
			return value / 60;
		} else {
			return value / 3600;
		}
	}

	private static boolean isSexagesimal(String value, String separators) {
		return value.split(separators, -1).length > 1;
	}

	/**
	 * Reads "a b [c]" as a + b/60 + c/3600, with b and c in [0, 60) and a in [0, maxFirst).
	 */
	private static Double parseSexagesimal(String value, String separators, double maxFirst) {
		String[] fields = value.trim().split(separators);
		if (fields.length < 2 || fields.length > 3) {
			return null;
		}
		double result = 0;
		double divisor = 1;
		for (int i = 0; i < fields.length; i++) {
			Double field = parseNumber(fields[i]);
			double max = i == 0 ? maxFirst : 60;
			if (field == null || !(field >= 0 && field < max)) {
				return null;
			}
			result += field / divisor;
			divisor *= 60;
		}
		return result;
	}

	private static Double parseNumber(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
