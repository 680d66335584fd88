/*
 * Declares the view methods shared by the position and file geometry panels: search option,
 * region, radius value and unit, and the field-of-view and radius panels.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.FieldOfViewPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.RadiusPanel;

/**
 * Holder of the view contract shared by the geometry input panels (position and file).
 */
public class GeometricalPresenter {

	public interface View {
		TapGuiConstants.GeometricalSearchOption getGeometricalSearchOption();

		TapGuiConstants.RegionOfInterest getRegionOfInterest();

		String getRadius();

		TapGuiConstants.RadiusUnit getRadiusUnit();

		FieldOfViewPanel getFieldOfViewPanel();

		RadiusPanel getRadiusPanel();
	}

	/**
	 * Private, so the class is never instantiated.
	 */
	private GeometricalPresenter() {
	}

}
