package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice dropdown: a read-only text box showing the chosen item's name and a button that
 * opens the list under it. Clicking an item chooses it, closes the list and fires a change event;
 * choosing from code (setSelectedIndex) fires nothing.
 */
public class DropdownList
        extends Composite
        implements HasChangeHandlers
{
	private PushButton button;
	private TextBox textBox;
	private PopupPanel popupPanel;
	private ScrollPanel popupScroll;
	private VerticalPanel popupContainer;
	private Grid container;

	private String baseId;
	private List<ListItem> items = new ArrayList<ListItem>();
	private int selectedIndex = -1;

	/**
	 * @param widthEm width of the whole widget in em
	 */
	public DropdownList( String baseId, int widthEm )
	{
		this( baseId );
		container.setWidth( widthEm + "em" );
	}

	protected DropdownList( String baseId )
	{
		this.baseId = baseId;

		MultipleDropdownList.GlobalResources resources = GWT.create( MultipleDropdownList.GlobalResources.class );
		button = new PushButton( new Image( resources.arrowDown() ) );
		button.getElement().setId( baseId + "DropdownList-PushButton-button" );
		button.setStyleName( "esdc-gwt-vo-DropdownList-PushButton" );

		popupPanel = new PopupPanel( true ); // hidden when the user clicks outside of it
		popupPanel.getElement().setId( baseId + "DropdownList-PopupPanel-popupPanel" );
		popupPanel.setStyleName( "esdc-gwt-vo-DropdownList-PopupPanel" );

		popupContainer = new VerticalPanel();
		popupContainer.getElement().setId( baseId + "DropdownList-VerticalPanel-popupContainer" );
		popupContainer.setStyleName( "esdc-gwt-vo-DropdownList-PopupPanel-Container" );
		popupContainer.setWidth( "100%" );
		popupScroll = new ScrollPanel( popupContainer );
		popupPanel.add( popupScroll );

		textBox = new TextBox();
		textBox.getElement().setId( baseId + "DropdownList-TextBox-textBox" );
		textBox.setReadOnly( true );
		textBox.setStyleName( "esdc-gwt-vo-DropdownList-TextBox" );
		textBox.setWidth( "100%" );

		button.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				popupPanel.showRelativeTo( textBox );
			}
		});

		container = new Grid( 1, 2 );
		container.setStyleName( "esdc-gwt-vo-DropdownList-Container" );
		container.setCellPadding( 0 );
		container.setCellSpacing( 0 );
		container.setWidget( 0, 0, textBox );
		container.setWidget( 0, 1, button );
		container.getColumnFormatter().setStyleName( 1, "esdc-gwt-vo-NumericalTextBox-Container-ButtonColumn" );

		initWidget( container );
	}

	/**
	 * Adds an item at the end of the list.
	 * @param itemId suffix of the item's element id
	 * @param name text shown
	 * @param value value returned by getSelectedValue
	 */
	public void addItem( String itemId, String name, String value )
	{
		ListItem item = new ListItem( name, value );
		item.getElement().setId( baseId + itemId );
		addItem( item, item );
	}

	/**
	 * Adds item, shown in the list as row (the item itself or a panel holding it). Only a click on
	 * the item chooses it.
	 */
	protected void addItem( final ListItem item, Widget row )
	{
		item.addStyleName( "esdc-gwt-vo-DropdownList-PopupPanel-Container-Focus" );
		item.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				setSelectedIndex( items.indexOf( item ) );
				popupPanel.hide();
				NativeEvent changeEvent = Document.get().createChangeEvent();
				DomEvent.fireNativeEvent( changeEvent, DropdownList.this );
			}
		});
		items.add( item );
		popupContainer.add( row );
	}

	/**
	 * Removes the item at index, with its row. Nothing is chosen afterwards if it was the chosen
	 * one.
	 */
	protected void removeItem( int index )
	{
		ListItem item = items.remove( index );
		Widget row = item;
		while ( row.getParent() != popupContainer )
		{
			row = row.getParent();
		}
		popupContainer.remove( row );
		if ( index == selectedIndex )
		{
			selectedIndex = -1;
			textBox.setText( "" );
		}
		else if ( index < selectedIndex )
		{
			selectedIndex--;
		}
	}

	protected List<ListItem> getItems()
	{
		return items;
	}

	protected ScrollPanel getPopupScroll()
	{
		return popupScroll;
	}

	protected Grid getContainer()
	{
		return container;
	}

	/**
	 * Chooses the item at index without firing a change event.
	 */
	public void setSelectedIndex( int index )
	{
		selectedIndex = index;
		textBox.setText( items.get( index ).getName() );
	}

	/**
	 * @return index of the chosen item, -1 if none
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * @return value of the chosen item, null if none
	 */
	public String getSelectedValue()
	{
		return ( selectedIndex < 0 ) ? null : items.get( selectedIndex ).getValue();
	}

	/**
	 * @return name of the chosen item, null if none
	 */
	public String getSelectedName()
	{
		return ( selectedIndex < 0 ) ? null : items.get( selectedIndex ).getName();
	}

	public void setTextBoxId( String id )
	{
		textBox.getElement().setId( id );
	}

	public void setButtonId( String id )
	{
		button.getElement().setId( id );
	}

	public void hidePopup()
	{
		popupPanel.hide();
	}

	@Override
	public void setTitle( String title )
	{
		textBox.setTitle( title );
	}

	@Override
	public HandlerRegistration addChangeHandler( ChangeHandler handler )
	{
		return addDomHandler( handler, ChangeEvent.getType() );
	}

}
