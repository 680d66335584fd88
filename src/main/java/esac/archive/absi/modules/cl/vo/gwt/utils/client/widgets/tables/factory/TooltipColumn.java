/*
 * Wraps whatever the column's cell renders in a div whose title attribute holds the row's tooltip,
 * so hovering the cell shows it. Subclasses supply getTooltip and may override getStyle to put an
 * inline style on that div. Templates builds the div as SafeHtml and escapes the tooltip text.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;

/**
 * A column whose cells are wrapped in a div carrying a tooltip and, optionally, a style.
 */
public abstract class TooltipColumn<T, C> extends Column<T, C> {

	interface Templates extends SafeHtmlTemplates {
		@Template("<div title=\"{0}\">{1}</div>")
		SafeHtml cell(String tooltip, SafeHtml content);

		@Template("<div title=\"{0}\" style=\"{1}\">{2}</div>")
		SafeHtml cellWithStyle(String tooltip, SafeStyles style, SafeHtml content);
	}

	private static Templates templates = GWT.create(Templates.class);

	public TooltipColumn(Cell<C> cell) {
		super(cell);
	}

	public abstract String getTooltip(T object);

	/**
	 * Style of the cell's div; null means no style attribute.
	 */
	public SafeStyles getStyle(T object) {
		return null;
	}

	@Override
	public void render(Cell.Context context, T object, SafeHtmlBuilder sb) {
		// The cell renders into its own builder first, so its html can become the div's content
		// instead of going straight into sb.
		SafeHtmlBuilder content = new SafeHtmlBuilder();
		super.render(context, object, content);
		SafeStyles style = getStyle(object);
		if (style == null) {
			sb.append(templates.cell(getTooltip(object), content.toSafeHtml()));
		} else {
			sb.append(templates.cellWithStyle(getTooltip(object), style, content.toSafeHtml()));
		}
	}

}
