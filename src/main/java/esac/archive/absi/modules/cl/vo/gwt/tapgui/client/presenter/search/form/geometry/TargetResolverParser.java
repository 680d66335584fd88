package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;

/**
 * Reads resolved targets from the target resolver replies. A target is one line of tab-separated
 * fields: name, RA (deg), Dec (deg), and optionally pm RA, pm Dec, parallax, radial velocity. The
 * four optional values come all together or not at all.
 */
public class TargetResolverParser {

	private TargetResolverParser() {
	}

	/**
	 * @param response reply of the name resolver: one target line
	 * @return the target, or null when the reply holds no target line
	 */
	public static TapGuiResolvedTarget parse(String response) {
		if (response == null) {
			return null;
		}
		String line = response.trim();
		int p = line.indexOf('\n');
		if (p >= 0) {
			line = line.substring(0, p).trim();
		}
		String[] fields = line.split("\t");
		if (fields.length < 3) {
			return null;
		}
		return parseFromUpload(fields);
	}

	/**
	 * @param fields one target line split at the tabs
	 */
	public static TapGuiResolvedTarget parseFromUpload(String[] fields) {
		TapGuiResolvedTarget target = new TapGuiResolvedTarget();
		target.setTargetName(fields[0].trim());
		target.setRaDegrees(fields[1].trim());
		target.setDecDegrees(fields[2].trim());
		if (fields.length >= 7) {
			target.setPmRa(fields[3].trim());
			target.setPmDec(fields[4].trim());
			target.setParallax(fields[5].trim());
			target.setRadialVelocity(fields[6].trim());
		}
		return target;
	}

}
