/*
 * Shows keyword-search results as a scrollable table and keeps track of which rows the user has
 * ticked. updateData rebuilds every row from a result list. Service results get a link image and a
 * wide title. Other results get a checkbox, a title and a description. Clicking a service image or
 * any title fires a TapServiceEvent on the shared EventBus, while checkbox clicks update the
 * tableItems map that getSelectedItems reads and clearSelectedItems resets.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the keyword table
 */
public class GlotsResultsWidget extends Composite {

	/**
	 * Middle part of every DOM id built here, so with baseId "x-" the table id becomes
	 * "x-GlotsResultsWidget-FlexTable-flexTable".
	 */
	private static final String GWT_BASE_ID = "GlotsResultsWidget-";

	public interface Resources extends ClientBundle {
		@Source("link.png")
		ImageResource linkImage();
	}

	private final Resources resources = GWT.create(Resources.class);
	/**
	 * Holds every row rendered by the last updateData, with the value set to true only while its
	 * checkbox is ticked. LinkedHashMap keeps rows in insertion order, and getSelectedItems
	 * returns them in that order.
	 */
	private LinkedHashMap<GlotsResult, Boolean> tableItems;
	private FlexTable flexTable;
	private String baseId;
	/**
	 * Holds only the checkboxes of non-service rows, so clearSelectedItems can untick them without
	 * walking the table.
	 */
	private List<CheckBox> checkBoxList;
	private EventBus eventBus;

	/**
	 * Both collections must exist before initView runs, because initView calls updateData, which
	 * clears them.
	 */
	public GlotsResultsWidget (String baseId, EventBus eventBus) {
		this.eventBus = eventBus;
		tableItems = new LinkedHashMap<GlotsResult, Boolean>();
		this.baseId = baseId;
		checkBoxList = new ArrayList<CheckBox>();
		initView(baseId);
	}

	private void initView(String baseId) {

		flexTable = new FlexTable();
		flexTable.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-"+ "flexTable");
		flexTable.setCellPadding(2);
		flexTable.setWidth("100%");
		flexTable.addStyleName("tapgui-FlexTable-SearchFormPanel");

		// Renders the empty state, so a fresh widget shows a single "No results" row before any
		// search.
		updateData(null);

		ScrollPanel sp = new ScrollPanel();
		sp.setWidget(flexTable);
		sp.setSize("560px", "300px");
		initWidget(sp);
	}

	/**
	 * Replaces the whole table and resets all selection state. A null or empty list yields one
	 * centred bold "No results" row and an empty tableItems map.
	 */
	public void updateData(List<GlotsResult> items) {

		// Clearing tableItems and checkBoxList here drops any selection from the previous result
		// set, so old ticks never reach getSelectedItems.
		tableItems.clear();
		checkBoxList.clear();
		FlexTable.FlexCellFormatter cellFormatter = flexTable.getFlexCellFormatter();
		flexTable.removeAllRows();
		int row = 0;
		if ((items == null) || (items.isEmpty())){
			Label noResults = new Label("No results");
			flexTable.setWidget(row, 0, noResults);
			cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
			cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
			cellFormatter.addStyleName(row, 0, "tapgui-FlexTable-bold");
			row++;
		} else {

			for (GlotsResult item : items) {
				Label desc = new Label(item.getTitle());
				desc.getElement().getStyle().setCursor(Style.Cursor.POINTER);
				// Service rows have no checkbox and therefore can never be selected. Their entry
				// stays false, and they are opened by clicking instead.
				if (item.isService()) {
					Image linkImage = new Image(resources.linkImage());
					flexTable.setWidget(row, 0, linkImage);
					// The title cell spans columns 1 to 3, so it lines up with the checkbox, title
					// and description columns of ordinary rows.
					cellFormatter.setColSpan(row, 1, 3);
					flexTable.setWidget(row, 1, desc);
					cellFormatter.addStyleName(row, 1, "tapgui-FlexTable-bold");
					createLinks (item, desc, linkImage);
					tableItems.put(item, false);
				} else {
					// Ordinary row layout: spacer in column 0, checkbox in 1, clickable title in
					// 2, description in 3.
					CheckBox selected = new CheckBox();
					checkBoxList.add(selected);
					// The 4px top padding on both labels, with none on the checkbox, brings the
					// text baseline roughly level with the box in top-aligned cells.
					selected.getElement().getStyle().setPaddingTop(0, Style.Unit.PX);
					desc.getElement().getStyle().setPaddingTop(4, Style.Unit.PX);
					Label tableDesc = new Label(item.getDescription());
					tableDesc.getElement().getStyle().setPaddingTop(4, Style.Unit.PX);

					addSelectedHandler(item, selected);

					/**
					 * we need to add an space so the checkbox is centered in the cell
					 */
					Label spacer = new Label("");
					flexTable.setWidget(row, 0, spacer);
					flexTable.setWidget(row, 1, selected);
					flexTable.setWidget(row, 2, desc);
					flexTable.setWidget(row, 3, tableDesc);
					createLink (item, desc);
					tableItems.put(item, false);

				}
				// Alignment is applied to all four columns for every row, whichever kind of row it
				// is.
				cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
				cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
				cellFormatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
				cellFormatter.setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_TOP);
				cellFormatter.setHorizontalAlignment(row, 2, HasHorizontalAlignment.ALIGN_LEFT);
				cellFormatter.setVerticalAlignment(row, 2, HasVerticalAlignment.ALIGN_TOP);
				cellFormatter.setHorizontalAlignment(row, 3, HasHorizontalAlignment.ALIGN_LEFT);
				cellFormatter.setVerticalAlignment(row, 3, HasVerticalAlignment.ALIGN_TOP);
				row++;
			}
		}

	}

	/**
	 * Makes both the link image and the title open the service, by firing the same TapServiceEvent
	 * for this result.
	 */
	private void createLinks(final GlotsResult glotsResult, Label desc, Image img) {
		img.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				TapServiceEvent glotsEvent = new TapServiceEvent(glotsResult);
				eventBus.fireEvent(glotsEvent);
			}
		});
		createLink(glotsResult, desc);
	}

	/**
	 * Each handler captures its own result, so a click always refers to the row it was attached
	 * to.
	 */
	private void createLink(final GlotsResult glotsResult, Label desc) {
		desc.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				TapServiceEvent glotsEvent = new TapServiceEvent(glotsResult);
				eventBus.fireEvent(glotsEvent);
			}
		});
	}

	/**
	 * Reads the box's state as it stands when the handler runs. Ticking stores true. Unticking
	 * removes the entry completely rather than setting false, so ticking again puts the result at
	 * the end of the map and changes its position in getSelectedItems.
	 */
	private void addSelectedHandler(final GlotsResult glotsResult, final CheckBox checkBox) {

		checkBox.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				boolean checked = ((CheckBox)event.getSource()).getValue();
				if (checked) {
					tableItems.put(glotsResult, true);
				} else {
					tableItems.remove(glotsResult);

				}

			}
		});
	}

	/**
	 * Builds a new list of the keys whose value is true. With nothing ticked, or after an empty
	 * update, it returns an empty list, never null.
	 */
	public List<GlotsResult> getSelectedItems() {
		List<GlotsResult> selected = new ArrayList<GlotsResult>();
		for (Map.Entry<GlotsResult, Boolean> e: tableItems.entrySet()) {
			if (e.getValue().booleanValue()) {
				selected.add(e.getKey());
			}
		}
		return selected;

	}

	/**
	 * setValue(false) does not run the ClickHandler, so the map has to be cleared by hand. This
	 * also drops the false entries of service rows; they are restored only by the next updateData.
	 */
	public void clearSelectedItems() {
		for (CheckBox cb : checkBoxList) {
			cb.setValue(false);
		}
		tableItems.clear();
	}
}
