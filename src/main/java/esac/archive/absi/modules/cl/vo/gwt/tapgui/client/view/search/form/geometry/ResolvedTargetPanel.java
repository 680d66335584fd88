package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;

/**
 * One-line status under the target name box: resolving, resolved or not resolved. The owner
 * writes the text with getResolvedTargetHtmlLabel().setHTML(..) and shows or hides the panel.
 */
public class ResolvedTargetPanel extends Composite {

	private HTML resolvedTargetHtmlLabel;

	public ResolvedTargetPanel() {
		resolvedTargetHtmlLabel = new HTML();
		initWidget(resolvedTargetHtmlLabel);
		// Hidden until a name is typed; PositionOptionsPanel shows it.
		setVisible(false);
	}

	public HTML getResolvedTargetHtmlLabel() {
		return resolvedTargetHtmlLabel;
	}

}
