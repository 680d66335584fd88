package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RadioButton;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;

/**
 * Region of interest choice: circle or box. The two options are radio buttons of one group, so
 * checking one clears the other; their labels are the RegionOfInterest display values. Circle is
 * checked at the start. Both buttons always exist; only the visible types are placed in the panel.
 */
public class FieldOfViewPanel extends Composite {

	private static final String GWT_BASE_ID = "FieldOfViewPanel-";

	public enum VisibleFieldType {
		Circle,
		Box
	}

	private RadioButton circleCheckBox;
	private RadioButton boxCheckBox;

	public FieldOfViewPanel(String baseId, String tabOption, VisibleFieldType[] visible) {
		String group = baseId + GWT_BASE_ID + tabOption + "region";

		circleCheckBox = new RadioButton(group, TapGuiConstants.RegionOfInterest.CIRCLE.getDisplayValue());
		circleCheckBox.getElement().setId(baseId + GWT_BASE_ID + tabOption + "RadioButton-circle");
		boxCheckBox = new RadioButton(group, TapGuiConstants.RegionOfInterest.BOX.getDisplayValue());
		boxCheckBox.getElement().setId(baseId + GWT_BASE_ID + tabOption + "RadioButton-box");

		circleCheckBox.setValue(true);

		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		for (VisibleFieldType type : visible) {
			switch (type) {
			case Circle:
				panel.add(circleCheckBox);
				break;
			case Box:
				panel.add(boxCheckBox);
				break;
			default:
				break;
			}
		}

		initWidget(panel);
	}

	public RadioButton getCircleCheckBox() {
		return circleCheckBox;
	}

	public RadioButton getBoxCheckBox() {
		return boxCheckBox;
	}

	public void setEnabled(boolean enabled) {
		circleCheckBox.setEnabled(enabled);
		boxCheckBox.setEnabled(enabled);
	}

}
