package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.AbstractImagePrototype;

public class TableViewUtils {

	/**
	 * The &lt;img&gt; html of an image resource, to be put inside a cell.
	 */
	public static SafeHtml makeImage(ImageResource resource) {
		return AbstractImagePrototype.create(resource).getSafeHtml();
	}

}
