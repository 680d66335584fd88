/*
 * Draws a row of icons inside a fixed-width span for one table cell. For each icon and each row
 * value it asks a JobTableActionsHandler whether to skip the icon, whether it is enabled and what
 * title it gets. The handler's icons are copied into the inherited ImagesCell registry at
 * construction, and render iterates the parent's getImagesToRender. Enabled and disabled icons
 * differ only in the style string that is applied.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.ImagesCell;

import java.util.Map;

public class JobOptionsCell extends ImagesCell {

    /**
     * Default width for the wrapping span. It is inserted verbatim into the span's style, so it
     * must include its CSS unit.
     */
    public static final String DEFAULT_SIZE = "240px";
    public static final String DEFAULT_STYLE_IMG_ENABLED = "float:left;cursor:hand;cursor:pointer;margin:0px 5px 0px 5px;white-space:nowrap;";
    /**
     * The disabled styles are the enabled ones plus half opacity and an alpha filter rule.
     */
    public static final String DEFAULT_STYLE_IMG_DISABLED = "float:left;cursor:hand;cursor:pointer;margin:0px 5px 0px 5px;opacity: 0.5;filter: alpha(opacity = 45);white-space:nowrap;";
    /**
     * The NOHAND variants leave out the pointer cursor settings.
     */
    public static final String DEFAULT_STYLE_IMG_ENABLED_NOHAND = "float:left;margin:0px 5px 0px 5px;white-space:nowrap;";
    public static final String DEFAULT_STYLE_IMG_DISABLED_NOHAND = "float:left;margin:0px 5px 0px 5px;opacity: 0.5;filter: alpha(opacity = 45);white-space:nowrap;";
    private JobTableActionsHandler jobTableActionsHandler;
    private String size;
    private String imgEnabledStyle;
    private String imgDisabledStyle;

    public JobOptionsCell(JobTableActionsHandler jobTableActionsHandler, String size,
            String imgEnabledStyle,
            String imgDisabledStyle) {
        this.jobTableActionsHandler = jobTableActionsHandler;
        this.size = size;
        this.imgEnabledStyle = imgEnabledStyle;
        this.imgDisabledStyle = imgDisabledStyle;
        // If the handler returns a null map, the cell gets no icons. Otherwise entries are added
        // in the map's own iteration order.
        Map<String, ImageResource> icons = jobTableActionsHandler.getIcons();
        if (icons != null) {
            for (Map.Entry<String, ImageResource> e : icons.entrySet()) {
                this.addImageResource(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    protected void render(Cell.Context context, SafeHtml data, SafeHtmlBuilder sb) {
        // A null value renders nothing, not even the empty span.
        if (data == null) {
            return;
        }

        // This row value goes to every handler call, so each row can show a different set or state
        // of icons.
        String dataAsString = data.asString();

        // Make sure images is not null
        Map<String, ImageResource> imagesToRender = getImagesToRender();
        if (imagesToRender != null) {
            SafeStyles imgStyleEnabled = SafeStylesUtils
                    .fromTrustedString(imgEnabledStyle);
            SafeStyles imgStyleDisabled = SafeStylesUtils
                    .fromTrustedString(imgDisabledStyle);

            // Start span element with the configured width
            sb.appendHtmlConstant(
                    "<span style=\"" + "float:left;" + "white-space:nowrap;" + "width:" + size + "\">");

            // Add set of icons
            for (Map.Entry<String, ImageResource> e : imagesToRender.entrySet()) {
                String key = e.getKey();

                if (jobTableActionsHandler.shouldSkipIcon(key, dataAsString)) {
                    // A skipped icon writes no markup, so it leaves no gap between the icons that
                    // remain.
                    continue;
                }
                boolean enable = jobTableActionsHandler.shouldEnableIcon(key, dataAsString);

                // The title is chosen after the enabled state, so the handler can give disabled
                // icons different text.
                String title = jobTableActionsHandler.getTitle(key, enable);
                SafeHtml rendered;

                // Both branches call formatCell with the enable flag. Only the style passed to it
                // differs.
                if (enable) {
                    rendered = formatCell(key, imgStyleEnabled, e.getValue(), title, enable);
                } else {
                    rendered = formatCell(key, imgStyleDisabled, e.getValue(), title, enable);
                }

                sb.append(rendered);
            }
            // Close span
            sb.appendHtmlConstant("</span>");
        }
    }

}
