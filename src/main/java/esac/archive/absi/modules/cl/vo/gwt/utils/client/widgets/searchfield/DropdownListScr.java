package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * A DropdownList whose list scrolls and whose rows may hold a widget (e.g. an icon) on each side of
 * the item. Clicks on those widgets do not choose the item; they keep their own handlers.
 */
public class DropdownListScr extends DropdownList {

	/**
	 * @param width CSS width of the whole widget
	 * @param popupWidth width of the list in px
	 * @param popupMaxHeight height in px above which the list scrolls
	 */
	public DropdownListScr( String baseId, String width, int popupWidth, int popupMaxHeight )
	{
		super( baseId );
		getContainer().setWidth( width );
		getPopupScroll().setWidth( popupWidth + "px" );
		getPopupScroll().getElement().getStyle().setProperty( "maxHeight", popupMaxHeight + "px" );
	}

	/**
	 * Adds a row: leftWidget, item, rightWidget; null widgets are left out.
	 */
	public void addItem( ListItem item, Widget leftWidget, Widget rightWidget )
	{
		addItem( item, leftWidget, rightWidget, null, null, null, null, null, null );
	}

	/**
	 * Adds a row: leftWidget, item, rightWidget; null widgets are left out. Each widths and
	 * alignments apply to the cell of that part of the row; null leaves the default.
	 */
	public void addItem( ListItem item, Widget leftWidget, Widget rightWidget,
			String itemWidth, String leftWidth, String rightWidth,
			HasHorizontalAlignment.HorizontalAlignmentConstant itemAlign,
			HasHorizontalAlignment.HorizontalAlignmentConstant leftAlign,
			HasHorizontalAlignment.HorizontalAlignmentConstant rightAlign )
	{
		HorizontalPanel row = new HorizontalPanel();
		row.setWidth( "100%" );
		row.setVerticalAlignment( HasVerticalAlignment.ALIGN_MIDDLE );
		addCell( row, leftWidget, leftWidth, leftAlign );
		addCell( row, item, itemWidth, itemAlign );
		addCell( row, rightWidget, rightWidth, rightAlign );
		addItem( item, row );
	}

	private void addCell( HorizontalPanel row, Widget w, String width,
			HasHorizontalAlignment.HorizontalAlignmentConstant align )
	{
		if ( w == null )
		{
			return;
		}
		row.add( w );
		if ( width != null )
		{
			row.setCellWidth( w, width );
		}
		if ( align != null )
		{
			row.setCellHorizontalAlignment( w, align );
		}
	}

	private int indexOfName( String name )
	{
		List<ListItem> items = getItems();
		for ( int i = 0; i < items.size(); i++ )
		{
			if ( items.get( i ).getName().equals( name ) )
			{
				return i;
			}
		}
		return -1;
	}

	private int indexOfValue( String value )
	{
		List<ListItem> items = getItems();
		for ( int i = 0; i < items.size(); i++ )
		{
			if ( items.get( i ).getValue().equals( value ) )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Chooses the first item with that name, without firing a change event. Unknown names are
	 * ignored.
	 */
	public void setSelectedItemByName( String name )
	{
		int index = indexOfName( name );
		if ( index >= 0 )
		{
			setSelectedIndex( index );
		}
	}

	/**
	 * Chooses the first item with that value, without firing a change event. Unknown values are
	 * ignored.
	 */
	public void setSelectedItemByValue( String value )
	{
		int index = indexOfValue( value );
		if ( index >= 0 )
		{
			setSelectedIndex( index );
		}
	}

	public boolean containsItem( String value )
	{
		return indexOfValue( value ) >= 0;
	}

	/**
	 * Removes the chosen item from the list; then nothing is chosen.
	 */
	public void deleteSelectedItem()
	{
		if ( getSelectedIndex() >= 0 )
		{
			removeItem( getSelectedIndex() );
		}
	}

}
