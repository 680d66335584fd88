package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;

/**
 * Vertical radio group choosing how the position is given (target name or equatorial
 * coordinates). The labels are the GeometricalSearchOption display values, which the owners look
 * up again with GeometricalSearchOption.get. Both radio buttons always exist; only the visible
 * types are placed in the panel.
 */
public class NameCoordinatesPanel extends Composite {

	private static final String GWT_BASE_ID = "NameCoordinatesPanel-";

	public enum VisibleCoordinateType {
		Name,
		Equatorial
	}

	private RadioButton nameRadioButton;
	private RadioButton equatorialRadioButton;

	public NameCoordinatesPanel(String baseId, String tabOption, VisibleCoordinateType[] visible) {
		// One group per panel, so the position and file tabs do not share a selection.
		String group = baseId + GWT_BASE_ID + tabOption + "coordinates";

		nameRadioButton = new RadioButton(group, TapGuiConstants.GeometricalSearchOption.TARGET_NAME.getDisplayValue());
		nameRadioButton.getElement().setId(baseId + GWT_BASE_ID + tabOption + "RadioButton-name");
		equatorialRadioButton = new RadioButton(group, TapGuiConstants.GeometricalSearchOption.EQUATORIAL.getDisplayValue());
		equatorialRadioButton.getElement().setId(baseId + GWT_BASE_ID + tabOption + "RadioButton-equatorial");

		// Name is the default option.
		nameRadioButton.setValue(true);

		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(4);
		for (VisibleCoordinateType type : visible) {
			switch (type) {
			case Name:
				panel.add(nameRadioButton);
				break;
			case Equatorial:
				panel.add(equatorialRadioButton);
				break;
			default:
				break;
			}
		}

		initWidget(panel);
	}

	public RadioButton getNameRadioButton() {
		return nameRadioButton;
	}

	public RadioButton getEquatorialRadioButton() {
		return equatorialRadioButton;
	}

}
