package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;

/**
 * Default search radius of the simple form: the radius text and its unit. A null unit means arc
 * seconds.
 */
public class SearchRadiusValue {

	private String radius;

	private TapGuiConstants.RadiusUnit unit;

	public SearchRadiusValue(String radius, TapGuiConstants.RadiusUnit unit) {
		this.radius = radius;
		this.unit = unit;
	}

	public String getRadius() {
		return radius;
	}

	public TapGuiConstants.RadiusUnit getUnit() {
		return unit;
	}

}
