/*
 * Draws a percentage bar as a fixed-size framed panel holding one inner panel, whose CSS width is
 * set as a percentage of the frame. The constructor builds both panels and starts at zero.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * A bordered box of the given size with a filled part as wide as the percentage.
 */
public class DefaultProgressBar extends Composite implements ProgressBar {

	private SimplePanel bar;

	public DefaultProgressBar(int width, int height) {
		FlowPanel frame = new FlowPanel();
		frame.setPixelSize(width, height);
		frame.addStyleName("tapgui-ProgressBar");

		bar = new SimplePanel();
		bar.addStyleName("tapgui-ProgressBar-bar");
		bar.setHeight(height + "px");
		frame.add(bar);

		initWidget(frame);
		setProgress(0);
	}

	@Override
	public void setProgress(int percent) {
		// Out-of-range values are clamped, so -5 shows an empty bar and 150 a full one.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		bar.getElement().getStyle().setWidth(percent, Style.Unit.PCT);
	}

}
