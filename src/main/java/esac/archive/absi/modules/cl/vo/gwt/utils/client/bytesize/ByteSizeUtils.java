package esac.archive.absi.modules.cl.vo.gwt.utils.client.bytesize;

/**
 * Turns byte counts into short texts such as "1.5 KB" (1024-based units).
 */
public class ByteSizeUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	private ByteSizeUtils() {
		// empty
	}

	/**
	 * Plain bytes are written without decimals; larger units with the given number of fraction
	 * digits. A negative size (not reported) gives "".
	 */
	public static String getProperBytesSize(long bytes, int decimals) {
		if (bytes < 0) {
			return "";
		}
		if (bytes < 1024) {
			return bytes + " " + UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		long factor = 1;
		for (int i = 0; i < decimals; i++) {
			factor *= 10;
		}
		long scaled = Math.round(value * factor);
		String text = String.valueOf(scaled / factor);
		if (decimals > 0) {
			String fraction = String.valueOf(scaled % factor);
			while (fraction.length() < decimals) {
				fraction = "0" + fraction;
			}
			text += "." + fraction;
		}
		return text + " " + UNITS[unit];
	}
}
