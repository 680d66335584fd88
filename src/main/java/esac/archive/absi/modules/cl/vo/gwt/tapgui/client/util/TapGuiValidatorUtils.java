package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the values typed in the search form, and column filters.
 */
public class TapGuiValidatorUtils {

	private TapGuiValidatorUtils() {
	}

	/**
	 * @return a new list with the indexed columns; empty for a null list
	 */
	public static List<DbColumn> getIndexedColumns(List<DbColumn> columns) {
		List<DbColumn> indexed = new ArrayList<DbColumn>();
		if (columns != null) {
			for (DbColumn column : columns) {
				if (column.isIndexed()) {
					indexed.add(column);
				}
			}
		}
		return indexed;
	}

	/**
	 * Accepts what TapGuiConversionUtils.convertRaToDegrees converts.
	 */
	public static boolean isRaValid(String ra) {
		return TapGuiConversionUtils.convertRaToDegrees(ra) != null;
	}

	/**
	 * Accepts what TapGuiConversionUtils.convertDecToDegrees converts.
	 */
	public static boolean isDecValid(String dec) {
		return TapGuiConversionUtils.convertDecToDegrees(dec) != null;
	}

}
