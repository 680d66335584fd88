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
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A dropdown list of check boxes with a read-only text box that summarises
 * the selection and a button that opens the list.
 * Items are added with addItem ( name, value ) or addExtraItem ( name, value );
 * value is not used.
 **/
public class MultipleDropdownList
        extends Composite
        implements ClickHandler,
                   HasChangeHandlers 
{
	// attributes

	private PushButton button;

	private TextBox    textBox;
	
	private PopupPanel popupPanel;
	private VerticalPanel popupContainerMultiple;
	private VerticalPanel popupContainer;
	private VerticalPanel popupContainerExtra;
	private Grid container;

	private boolean isAnySelection;
	private boolean isMultipleSelection;
	
	// does it have an extra list?
	private boolean hasExtraList = false;
	
	private List<ListItem> items = new ArrayList<ListItem>();
	
	/**
	 * Class that will represent an element in DropdownList.
	 */
	public class ListItem
	       extends CheckBox
	{
		private String name;
		
		public ListItem( String name, String value )
		{
			super( name );
			this.name = name;
		}

		public String getName(){
			return this.name;
		}
	}

	
	interface GlobalResources extends ClientBundle
	{
		@Source("arrow-down.png") @ImageResource.ImageOptions(flipRtl = true) ImageResource arrowDown();
	}

	
	/**
	 * Creates menu selection without extra list.
	 * 
	 * @param baseId
	 */
	public
	MultipleDropdownList( String baseId )
	{
		hasExtraList = false;
		initView(baseId);
	}

	/**
	 * Creates menu selection without extra list.
	 * 
	 * @param baseId
	 * @param width
	 */
	public
	MultipleDropdownList( String baseId, int width )
	{
		hasExtraList = false;
		initView(baseId);
		setWidgetWidth( width );
	}

	/**
	 * Creates menu selection with extra list option.
	 * 
	 * @param baseId
	 * @param width
	 * @param hasExtraList
	 */
	public
	MultipleDropdownList( String baseId, int width, boolean hasExtraList )
	{
		// initView reads hasExtraList, so the field must be assigned before it is called.
		this.hasExtraList = hasExtraList;
		initView(baseId);
		setWidgetWidth( width );
	}

	/**
	 * Initialize view.
	 * @param baseId
	 */
	private void
	initView(String baseId)
	{
        GlobalResources resources = GWT.create(GlobalResources.class);
        button = new PushButton( new Image( resources.arrowDown() ));
		button.getElement().setId( baseId+"MultipleDropdownList-PushButton-button");
        button.setStyleName("esdc-gwt-vo-DropdownList-PushButton");
		
		popupPanel = new PopupPanel(true); // hide it when user clicks outside of it.
		popupPanel.getElement().setId( baseId+"MultipleDropdownList-PopupPanel-popupPanel");
		popupPanel.setAnimationEnabled(false);
		popupPanel.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel");
		popupPanel.hide();
		
		// holds initial/established list
		popupContainer = new VerticalPanel();
		popupContainer.getElement().setId( baseId+"MultipleDropdownList-VerticalPanel-poupContainer");
		popupContainer.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel-Container");
		popupContainer.setWidth("100%");

		// holds extra data if an extra list is passed
		popupContainerExtra = new VerticalPanel();
		popupContainerExtra.getElement().setId( baseId+"MultipleDropdownList-VerticalPanel-popupContainerExtra");
		popupContainerExtra.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel-Container");
		popupContainerExtra.setWidth("100%");
		
		// vertical panel holding all the items
		popupContainerMultiple = new VerticalPanel();
		popupContainerMultiple.getElement().setId( baseId+"MultipleDropdownList-VerticalPanel-popupContainerMultiple");
		popupContainerMultiple.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel-Container");
		popupContainerMultiple.add(popupContainer);
		// The extra panel is attached only when hasExtraList is set at construction. Items added
		// later with addExtraItem are still counted in items.
		if ( hasExtraList )
		{
			popupContainerMultiple.add(popupContainerExtra);
		}

		// add everything but leave the popup panel hidden
		popupPanel.add(popupContainerMultiple);
		popupPanel.hide();
		
		// to reveal the panel when clicking on the button
		button.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				popupPanel.setPopupPositionAndShow(new PopupPanel.PositionCallback()
				{
					@Override
					public void setPosition( int offsetWidth, int offsetHeight )
					{
						// position the popup relative to textbox
						popupPanel.showRelativeTo(textBox);
						popupPanel.show();
					}
				});
			}
		});

		// textBox
		textBox = new TextBox();
		textBox.getElement().setId( baseId+"MultipleDropdownList-TextBox-textBox");
		textBox.setReadOnly(true);
		textBox.setText( "Any" );
		textBox.setStyleName("esdc-gwt-vo-DropdownList-TextBox");
		textBox.setWidth("100%");
		
		// default selection is "Any"
		this.isAnySelection = true;
		// by default, there is no multiple selection
		this.isMultipleSelection = false;

		// Container
		container = new Grid(1,2);
        container.setStyleName("esdc-gwt-vo-DropdownList-Container");
        container.setCellPadding(0);
        container.setCellSpacing(0);

        container.setWidget(0,0,textBox);
        container.setWidget(0,1,button);
		container.getColumnFormatter().setStyleName(1,"esdc-gwt-vo-NumericalTextBox-Container-ButtonColumn");

        initWidget(container);
	}
	
	/**
	 * Sets width
	 * @param width
	 */
	public void
	setWidgetWidth( int width )
	{
		// The width is in em units, for example 20 becomes "20em".
		container.setWidth( width+"em");
	}

	/**
	 * Adds item to popupContainer.
	 * 
	 * @param name
	 * @param value
	 */
	public void
	addItem( final String name, final String value )
	{
		ListItem item = new ListItem( name,value );
		item.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel-Container-Focus");
		// Every item routes its clicks to this widget's onClick, which recomputes the summary and
		// fires a change event.
		item.addClickHandler( this );
		items.add( item );
		popupContainer.add( item );
	}

	/**
	 * Adds item to extra popupContainer.
	 * 
	 * @param name
	 * @param value
	 */
	public void
	addExtraItem( final String name, final String value )
	{
		ListItem item = new ListItem( name,value );
		item.setStyleName("esdc-gwt-vo-DropdownList-PopupPanel-Container-Focus");
		item.addClickHandler( this );
		// Main and extra items share one list, so indexes follow insertion order across both.
		// Extra items count towards the "Any" and "Multiple" summary even when the extra list is
		// hidden or not attached.
		items.add( item );
		popupContainerExtra.add( item );
	}

	/**
	 * Adds a separator title to extra popupContainer.
	 * 
	 * @param title
	 */
	public void
	addItemListSeparator( final String title )
	{
		// Separators are not added to items, so they do not shift indexes or affect the summary.
		popupContainerExtra.add( new HTML("<i>"+title+"</i>") );
	}

	
	/**
	 * Gets selected item position.
	 */
	public int
	getSelectedIndex()
	{
		// textBox
		String text = this.textBox.getText();
		// default returned index value: no single item is selected
		int index = -1;
		// search for selected item and get it's index 
		for(int i = 0; i < items.size(); i++){
			// Matching ignores case and the first match wins, so duplicate names resolve to the
			// lower index. When the text is a summary such as "Any" or "Multiple" and no item has
			// that name, -1 is returned.
			if(items.get(i).getName().equalsIgnoreCase( text )){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Get list item by index.
	 * 
	 * @param index
	 * @return
	 */
	public ListItem
	getListItemAtIndex( int index )
	{
		return items.get(index);
	}

	/**
	 * Gets selected item.
	 */
	public ListItem
	getSelectedItem()
	{
		// null while the text is a summary such as "Any" or "Multiple"
		int index = getSelectedIndex();
		return ( index < 0 ) ? null : items.get( index );
	}
	

	/**
	 * Gets name of selected item.
	 * @return
	 */
	public String
	getSelectedName()
	{
		ListItem item = getSelectedItem();
		return ( item == null ) ? null : item.getName();
	}
	
	
	/**
	 * Sets selected index.
	 */
	public void
	setSelectedIndex( final int index )
	{
		// Only the text changes. Check boxes and the selection flags are left as they are, and an
		// index outside the items throws.
		textBox.setText( items.get( index ).getName() );
	}
	
	
	@Override
	public void
	setTitle( String title )
	{
		this.textBox.setTitle( title );
	}
	
	
	
	@Override
	public void
	onClick( ClickEvent event )
	{
		// update selection summary
		updateStateOnSelection();
		// finally, fire change event to notify all who care
        NativeEvent changeEvent = Document.get().createChangeEvent();
        // The summary is updated first, so change handlers already see the new text and flags.
        // Firing on this widget reaches handlers registered through addChangeHandler.
        DomEvent.fireNativeEvent( changeEvent, this );
	}

	
	
	/**
	 * Update text box to reflect summary of selection state.
	 * Case 1: all selected => text box displays "Any"
	 * Case 2: multiple selected => text box displays "Multiple"
	 * Case 3: only one selected => text box displays the single selected item
	 * Case 4: nothing selected => text box displays "Any"
	 */
	public void
	updateStateOnSelection()
	{
		int positionChecked = 0;
		// determine selection summary
		int numOfCheckedItems = 0;
		for ( int i=0; i < items.size(); i++ )
		{
			if ( items.get(i).getValue() )
			{
				numOfCheckedItems++;
				// This keeps the last checked index, which is only read when exactly one item is
				// checked.
				positionChecked = i;
			}
		}
		// decide text box content & state
		if (numOfCheckedItems == items.size()){
			// Any => all checkboxes are checked
			this.textBox.setText( "Any" );
			// With no items, 0 == 0, so an empty list is treated as all checked and shows "Any".
			this.isAnySelection = true;
			this.isMultipleSelection = true;
		}
		else if (numOfCheckedItems > 1){
			// Multiple => more than one checkboxes are checked
			this.textBox.setText("Multiple");
			this.isAnySelection = false;
			this.isMultipleSelection = true;
		}
		else if (numOfCheckedItems == 0){
			// user didn't select any item => Any
			this.textBox.setText("Any");
			this.isAnySelection = true;
			this.isMultipleSelection = false;
		}
		else{
			// text box displays checked item
			this.textBox.setText( items.get(positionChecked).getName() );
			this.isAnySelection = false;
			// A single check also sets this flag. The flag is therefore true whenever at least one
			// item is checked.
			this.isMultipleSelection = true;
		}
	}

	
	@Override
	public HandlerRegistration
	addChangeHandler( ChangeHandler handler )
	{
		// Handlers go on the widget's own element, which is where onClick fires the synthetic
		// change event.
		return addDomHandler(handler, ChangeEvent.getType());
	}

	
	/**
	 * Clears the state of the menu.
	 */
	public void
	clear()
	{
		for ( int i=0; i < items.size(); i++ ){
			items.get(i).setValue( false );
		}
		// The flags are reset to the "Any" state, as at construction. No change event is fired.
		this.textBox.setText("Any");
		this.isAnySelection = true;
		this.isMultipleSelection = false;
	}
	
	/**
	 * Clears the state of the extra list.
	 */
	public void
	clearExtraList()
	{
		for ( int i=0; i < popupContainerExtra.getWidgetCount(); i++ ){
			// separators are HTML widgets, not check boxes
			if ( popupContainerExtra.getWidget(i) instanceof CheckBox ){
				( (CheckBox)popupContainerExtra.getWidget(i) ).setValue( false );
			}
		}
		// Unlike clear, this recomputes the summary and flags, but it fires no change event.
		updateStateOnSelection();
	}


	/**
	 * Does user selected any?
	 * @return
	 */
	public boolean
	isAnySelection()
	{
		return isAnySelection;
	}

	
	/**
	 * Did the user check at least one item?
	 * @return
	 */
	public boolean
	isMultipleSelection()
	{
		return isMultipleSelection;
	}

	
	/**
	 * Shows or hides extra list on GUI.
	 * 
	 * @param yes
	 */
	public void
	showExtraItemsList( boolean yes )
	{
		// This only changes visibility. Hidden extra items keep their checked state and still
		// count in the summary.
		this.popupContainerExtra.setVisible( yes );
	}

}
