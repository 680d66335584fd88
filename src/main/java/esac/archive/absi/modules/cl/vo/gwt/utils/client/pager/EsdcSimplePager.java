package esac.archive.absi.modules.cl.vo.gwt.utils.client.pager;

import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.HasRows;
import com.google.gwt.view.client.Range;

/**
 * A SimplePager whose last page starts at a page boundary and shows only the remaining rows,
 * instead of a full page shifted back over the previous one.
 */
public class EsdcSimplePager extends SimplePager {

	public EsdcSimplePager(TextLocation location, Resources resources, boolean showFastForwardButton,
			int fastForwardRows, boolean showLastPageButton) {
		super(location, resources, showFastForwardButton, fastForwardRows, showLastPageButton);
	}

	@Override
	public void setPageStart(int index) {
		HasRows display = getDisplay();
		if (display != null) {
			Range range = display.getVisibleRange();
			int start = Math.max(0, index);
			if (start != range.getStart()) {
				display.setVisibleRange(start, range.getLength());
			}
		}
	}
}
