/*
 * Validates the geometry part of the search form and writes each problem as an error line in the
 * form's message panel. validate picks the tab: on the file tab it checks that the chosen uploader
 * holds resolved targets; otherwise it dispatches on the position option and then on the region
 * shape. Each check call is placed before "&& valid", so one failure does not skip the later
 * checks and the user sees every error at once. A blank target name or a blank box passes without
 * further checks.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.validator;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTargetHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalFilePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPositionPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiValidatorUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.SearchFormPanel;

/**
 * Checks the geometry part of the simple form before a query is built from it. An empty position
 * adds no geometric condition and is valid; a file search needs an uploaded, parsed file. Errors
 * are written to the form's message panel, which the form has already cleaned.
 */
public class GeometricalPanelValidator {

	/** Tab index of the file search in the geometry panel; 0 is the position search. */
	private static final int FILE_SEARCH_TAB = 1;

	private SearchFormPanel panel;

	public GeometricalPanelValidator(SearchFormPanel panel) {
		this.panel = panel;
	}

	/**
	 * @return false if any error was reported
	 */
	public boolean validate() {
		// Any tab index other than 1 is treated as the position search.
		if (panel.getGeometrySearchTypeSelected() == FILE_SEARCH_TAB) {
			return validateFile(panel.getGeometricalFileView());
		}
		return validatePosition(panel.getGeometricalPositionView());
	}

	private boolean validatePosition(GeometricalPositionPresenter.View view) {
		// Options other than target name and equatorial pass without any check.
		switch (view.getGeometricalSearchOption()) {
		case TARGET_NAME:
			return validateTargetName(view);
		case EQUATORIAL:
			return validateEquatorial(view);
		default:
			return true;
		}
	}

	private boolean validateTargetName(GeometricalPositionPresenter.View view) {
		String targetName = view.getTargetName().trim();
		// An empty name adds no condition, so neither the resolver nor the radius is checked.
		if (targetName.isEmpty()) {
			return true;
		}
		boolean valid = true;
		// Only these four resolvers require a resolved target; any other resolver value skips that
		// check, but the radius is still checked.
		switch (view.getTargetNameResolver()) {
		case ALL:
		case SIMBAD:
		case NED:
		case VIZIER:
			if (view.getResolvedTarget() == null) {
				addError("Target '" + targetName + "' could not be resolved. Please check the name or use coordinates.");
				valid = false;
			}
			break;
		default:
			break;
		}
		// validateRadius is called first so that its error is added even when the name failed;
		// with valid first, the short circuit would skip it.
		return validateRadius(view) && valid;
	}

	private boolean validateEquatorial(GeometricalPositionPresenter.View view) {
		switch (view.getRegionOfInterest()) {
		case CIRCLE:
			return validateEquatorialCircle(view);
		case BOX:
			return validateEquatorialBox(view);
		default:
			return true;
		}
	}

	private boolean validateEquatorialCircle(GeometricalPositionPresenter.View view) {
		String ra = view.getRA().getText().trim();
		String dec = view.getDec().getText().trim();
		// The query builder reads the radius even when no coordinates are given.
		boolean valid = validateRadius(view);
		// With both blank, only the radius result counts: RA '' and Dec '' with radius '0.5'
		// returns true.
		if (ra.isEmpty() && dec.isEmpty()) {
			return valid;
		}
		// When exactly one of the two is given, this is an error, and the format of the other is
		// not checked.
		if (ra.isEmpty() || dec.isEmpty()) {
			addError("Please give both RA and Dec of the circle centre.");
			return false;
		}
		// A bad RA does not stop the Dec check, because each check runs before "&& valid".
		valid = validateRa(ra, "RA") && valid;
		valid = validateDec(dec, "Dec") && valid;
		return valid;
	}

	private boolean validateEquatorialBox(GeometricalPositionPresenter.View view) {
		String raStart = view.getRARangeStart().getText().trim();
		String raEnd = view.getRARangeEnd().getText().trim();
		String decStart = view.getDecRangeStart().getText().trim();
		String decEnd = view.getDecRangeEnd().getText().trim();
		// A box with all four bounds blank adds no condition; boxes have no radius to check.
		if (raStart.isEmpty() && raEnd.isEmpty() && decStart.isEmpty() && decEnd.isEmpty()) {
			return true;
		}
		// Any partly filled box, such as one with only the RA start given, is rejected before any
		// format is checked.
		if (raStart.isEmpty() || raEnd.isEmpty() || decStart.isEmpty() || decEnd.isEmpty()) {
			addError("Please give the start and the end of both the RA and the Dec intervals of the box.");
			return false;
		}
		boolean valid = validateRa(raStart, "RA interval start");
		valid = validateRa(raEnd, "RA interval end") && valid;
		valid = validateDec(decStart, "Dec interval start") && valid;
		valid = validateDec(decEnd, "Dec interval end") && valid;
		return valid;
	}

	private boolean validateFile(GeometricalFilePresenter.View view) {
		TapGuiResolvedTargetHandler handler;
		switch (view.getGeometricalSearchOption()) {
		case TARGET_NAME:
			handler = view.getTargetListFileUploader().getResolvedTargetHandler();
			break;
		case EQUATORIAL:
			handler = view.getEquatorialCoordinateListFileUploader().getResolvedTargetHandler();
			break;
		default:
			return true;
		}
		// A missing handler is treated the same as an uploaded file with no resolved targets.
		if (handler == null || handler.isResolvedTargetListEmpty()) {
			addError("Please upload a file with at least one valid target before searching.");
			return false;
		}
		if (view.getRegionOfInterest() == TapGuiConstants.RegionOfInterest.CIRCLE) {
			return validateRadius(view);
		}
		return true;
	}

	private boolean validateRadius(GeometricalPresenter.View view) {
		// Callers reach this for both shapes, and only a circle has a radius.
		if (view.getRegionOfInterest() != TapGuiConstants.RegionOfInterest.CIRCLE) {
			return true;
		}
		// Read as the query builder reads it, untrimmed.
		String radius = view.getRadius();
		float value;
		try {
			value = Float.parseFloat(radius);
		} catch (NumberFormatException e) {
			addError("Radius '" + radius + "' is not a number.");
			return false;
		}
		// Written as !(value > 0) so that the text 'NaN' is rejected along with 0 and negative
		// values: it parses without an exception, but NaN > 0 is false.
		if (!(value > 0)) {
			addError("Radius must be greater than zero.");
			return false;
		}
		return true;
	}

	/**
	 * name labels the field in the message, e.g. "RA interval start format not valid: 'abc'".
	 */
	private boolean validateRa(String ra, String name) {
		if (!TapGuiValidatorUtils.isRaValid(ra)) {
			addError(name + " format not valid: '" + ra + "'");
			return false;
		}
		return true;
	}

	private boolean validateDec(String dec, String name) {
		if (!TapGuiValidatorUtils.isDecValid(dec)) {
			addError(name + " format not valid: '" + dec + "'");
			return false;
		}
		return true;
	}

	/**
	 * Messages pile up in the panel; the panel is not emptied here.
	 */
	private void addError(String msg) {
		panel.getMessagePanel().addErrorMessage(msg);
	}

}
