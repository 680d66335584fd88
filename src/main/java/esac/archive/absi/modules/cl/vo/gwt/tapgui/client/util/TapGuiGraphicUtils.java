/*
 * Static helpers that build widgets and fire events for the TAP GUI. createButton makes a 180x30
 * px styled button whose label is a span, with an optional icon placed before it.
 * getDownloadFormatsWidget fills a ClientListBox with output formats from UwsConstants.
 * generateTapSelectionEvent wraps a service URL in a result object and fires it as a
 * TapServiceEvent on the given bus.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Image;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsServiceResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

public class TapGuiGraphicUtils
{

	public static Button createButton(String text)
	{
		// A null icon skips the icon branch and gives a text-only button.
		return createButton(text, null);
	}

	public static Button createButton(String text, Image icon)
	{

		Button button = new Button();
		button.setSize("180px", "30px");
		button.setStyleName("google-button-esa");

		Element span = DOM.createElement("span");
		span.setInnerText(text);
		span.setAttribute("style", "padding: 10px; font-size: small; vertical-align:middle;");

		// Index 0 makes the span the button element's first child, which is the anchor used when
		// the icon is inserted.
		DOM.insertChild(button.getElement(), span, 0);
		
		if (icon != null) {		
			
			String iconStyles = icon.getElement().getAttribute("style");
			
			// Appends to the icon's existing inline style instead of replacing it, so earlier
			// settings survive unless a later declaration overrides them.
			icon.getElement().setAttribute("style", iconStyles + "; vertical-align:middle; margin: 0px");
			
			// Inserting before the first child, which is the span, places the icon to the left of
			// the text.
			DOM.insertBefore(button.getElement(), icon.getElement(), DOM.getFirstChild(button.getElement()));			
		}

		return button;
	}
	
	public static ClientListBox getDownloadFormatsWidget(String elementid,
			                    boolean multipleSelection)
	{
		// showJson defaults to true, so all five formats are listed.
		return getDownloadFormatsWidget (elementid,
									     multipleSelection,
									     true);
	}
	  
	public static ClientListBox getDownloadFormatsWidget (String elementid,
			                                              boolean multipleSelection,
			                                              boolean showJson)
	{
		ClientListBox downloadFormat  = new ClientListBox(multipleSelection);
		downloadFormat.getElement().setId(elementid);
		// Each item shows the format title and carries the enum name as its value. The order is
		// votable, votable_plain, csv, fits, then json only when showJson is true.
		downloadFormat.addItem(UwsConstants.OutputFormat.votable.getTitle(), UwsConstants.OutputFormat.votable.name());
		downloadFormat.addItem(UwsConstants.OutputFormat.votable_plain.getTitle(), UwsConstants.OutputFormat.votable_plain.name());
		downloadFormat.addItem(UwsConstants.OutputFormat.csv.getTitle(), UwsConstants.OutputFormat.csv.name());
		downloadFormat.addItem(UwsConstants.OutputFormat.fits.getTitle(), UwsConstants.OutputFormat.fits.name());
		if (showJson) {
			downloadFormat.addItem(UwsConstants.OutputFormat.json.getTitle(), UwsConstants.OutputFormat.json.name());
		}
		
		return downloadFormat;
	}	

	  public static void generateTapSelectionEvent (EventBus eventBus, String tapService) {
		  	GlotsServiceResult glotsResult = new GlotsServiceResult();
			glotsResult.setServiceUrl(tapService);
			TapServiceEvent glotsEvent = new TapServiceEvent(glotsResult);
			// eventBus is dereferenced without a check, so callers must pass a non-null bus.
			eventBus.fireEvent(glotsEvent);
	  }

}
