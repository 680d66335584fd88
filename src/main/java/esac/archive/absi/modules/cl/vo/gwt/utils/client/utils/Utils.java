/*
 * Static helper that gives a range of cells in one HTMLTable row the same horizontal and vertical
 * alignment.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.utils;

import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;

public class Utils {

	private Utils() {
		// empty
	}

	/**
	 * Aligns the cells 0..numColumns-1 of one table row.
	 */
	public static void setTableAlignments(HTMLTable.CellFormatter cf, int row, int numColumns,
			HasHorizontalAlignment.HorizontalAlignmentConstant h,
			HasVerticalAlignment.VerticalAlignmentConstant v) {
		// With numColumns 0 or less nothing changes; with numColumns 3, cells 0, 1 and 2 of the
		// row are set.
		for (int i = 0; i < numColumns; i++) {
			cf.setHorizontalAlignment(row, i, h);
			cf.setVerticalAlignment(row, i, v);
		}
	}
}
