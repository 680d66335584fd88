package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import com.google.gwt.cell.client.AbstractSafeHtmlCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.text.shared.SafeHtmlRenderer;
import com.google.gwt.text.shared.SimpleSafeHtmlRenderer;

import java.util.LinkedHashMap;
import java.util.Map;

public class 
ImagesCell
	 extends AbstractSafeHtmlCell<String> 
{
	/**
	 * The html of the images used for the cell.
	 */
	interface Templates 
		extends SafeHtmlTemplates 
	{
	    /**
	     * The name attribute carries the image key, and onBrowserEvent reads it back from the
	     * clicked element's parent.
	     */
	    @Template(	"<div name=\"{0}\" style=\"{1}\" title=\"{3}\">{2}</div>" )
	    SafeHtml cell( String key, SafeStyles imgStyle, SafeHtml image, String title);
	}

	/**
	 * Private fields
	 */

	/** Images to hold on the cell, kept in insertion order. */
	private Map<String,ImageResource> imagesToRender = new LinkedHashMap<String,ImageResource>();
	
	/**
	 * The templates that are used to render the cell.
	 */
	private static Templates templates = GWT.create(Templates.class);

	/** 
	 * Constructor for the imagecell.	 
	 */
	public
	ImagesCell()
	{
		// Consuming "keydown" is what lets the base class call onEnterKeyDown.
		super(SimpleSafeHtmlRenderer.getInstance(), "click", "keydown");
	}
	
	/**
	 * Alternative constructor for the imagecell.
	 */
	public
	ImagesCell( SafeHtmlRenderer<String> renderer )
	{
		super(renderer, "click", "keydown");
	}

	/**
	 * Clear all images that have been added previously.
	 */
	public void
	clearImageResources()
	{
		imagesToRender.clear();
	}
	
	/**
	 * Add a new image resource to render.
	 * @param id
	 * @param imageResource
	 */
	public void
	addImageResource( String id, ImageResource imageResource )
	{
		// Reusing an id replaces the image but keeps its original position in the map.
		imagesToRender.put( id, imageResource );
	}

	
	public Map<String,ImageResource>
	getImagesToRender()
	{
		// This returns the live map, so changes made through it affect later renders.
		return imagesToRender;
	}

	
	@Override
	protected void
	render(	Context context, SafeHtml data, SafeHtmlBuilder sb )
	{
		// Null data renders nothing, even when images are registered. Non-null data itself is
		// never written, only the images.
		if ( data == null ) 
		{
		    return;
		}
		
		if ( imagesToRender != null )
		{
			// Create the style of the image.
			SafeStyles imgStyle = SafeStylesUtils.fromTrustedString( "float:left;cursor:hand;cursor:pointer;" );
		
			// Render each image
			for ( Map.Entry<String,ImageResource> e : imagesToRender.entrySet() )
			{
				SafeHtml rendered = formatCell( e.getKey(), imgStyle, e.getValue(), "" );
				sb.append( rendered );
			}
		}
	}
	
	/**
	 * Provides the HTML that should be rendered in the cell.
	 * @param key Arbitrary name for the image that should be rendered in the cell.
	 * @param resource The image to render in the table cell.
	 * @return
	 */
	protected SafeHtml
	formatCell( String key, SafeStyles imgStyle, ImageResource resource, String title )
	{
		return templates.cell( key, imgStyle, TableViewUtils.makeImage( resource ), title );
	}

	
	/**
	 * Provides the HTML that should be rendered in the cell.
	 * @param key Arbitrary name for the image that should be rendered in the cell.
	 * @param resource The image to render in the table cell.
	 * @return
	 */
	protected SafeHtml
	formatCell( String key, SafeStyles imgStyle, ImageResource resource, String title, boolean isEnabled )
	{
		SafeHtml destinationImage;

		if ( isEnabled )
		{
			destinationImage = formatCell( key, imgStyle, resource, title );
		}
		else
		{
			// Disabled images get a prefixed key, for example "edit" becomes "DISABLED_edit", and
			// clicks on them report that prefixed key.
			destinationImage = formatCell( "DISABLED_" + key, imgStyle, resource, title );
		}
		return destinationImage;
	}

	
	
	@Override
	public void
	onBrowserEvent( Context context,
				    Element parent,
				    String value,
				    NativeEvent event,
				    ValueUpdater<String> valueUpdater )
	{
		    super.onBrowserEvent(context, parent, value, event, valueUpdater);
		    if ("click".equals(event.getType())) {

				EventTarget eventTarget = event.getEventTarget();
				// Clicks whose target lies outside this cell's element are ignored.
				if ( parent.isOrHasChild(Element.as(eventTarget)) ) 
				{
					Element el = Element.as(eventTarget);
					// This assumes the click target is the image inside the template div, whose
					// parent holds the key in its name attribute.
					doAction( el.getParentElement().getAttribute("name"), valueUpdater );
				}
		    }
	}

	
	@Override
	protected void
	onEnterKeyDown( Context context,
				 	Element parent,
				 	String value,
				 	NativeEvent event,
				 	ValueUpdater<String> valueUpdater )
	{
		// Enter passes the cell value rather than an image key, so the updater cannot tell which
		// image was meant.
		doAction( value, valueUpdater );
	}

	
	private void
	doAction( String value,
			  ValueUpdater<String> valueUpdater )
	{
		if ( valueUpdater != null )
		{
			valueUpdater.update( value );
		}
	}
	

}
