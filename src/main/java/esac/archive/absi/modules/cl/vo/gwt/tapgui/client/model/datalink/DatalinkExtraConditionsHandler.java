package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink;

import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableMetadata;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;

import java.util.List;
import java.util.Map;

/**
 * Extra features.
 * 
 *
 */
public interface DatalinkExtraConditionsHandler 
{
	/**
	 * @return a map<String[param id], String[param value])
	 */
	public Map<String, String> getExtraParameters();
	
	public boolean isAllDataSet();
	
	/**
	 * Widget holding the extra condition inputs shown alongside the datalink options.
	 */
	public Widget getExtraContionsWidget();
	
	public boolean showCombined();
	
	/**
	 * 
	 * @param useZip if selected, or not
	 * @param format to be checked
	 * @return true if the format is correct for the conditions set. False otherwise.
	 */
	public boolean isFormatCorrect(boolean useZip, String format);
	
	/**
	 * 
	 * @param useZip if selected, or not
	 * @param format to be checked
	 * @return a similar, but valid, format to the provided one. If the provided format is valid, it should 
	 * return the same format
	 */
	public String getSuitableFormat(boolean useZip, String format);
	
	/**
	 * Maps a type value to display text. The set of types is defined by the implementation.
	 */
	public String getTitleForType(String type);
	
	public boolean useZipAlways();
	
	/**
	 * The two overloads pick an index from either a table's metadata or a bare column list.
	 */
	public int getSelectedIndex(TableMetadata table);
	
	public int getSelectedIndex(List<DbColumn> columns);
	
}
