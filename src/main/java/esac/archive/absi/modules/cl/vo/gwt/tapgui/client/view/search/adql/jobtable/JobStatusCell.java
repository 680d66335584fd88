/*
 * Draws one status icon for a job. The cell value is either an integer status code or a code
 * followed by "#" and more text, which marks a job from an external TAP service. The constructor
 * registers icons under five status keys and their "_EXTTAP" variants. render maps the code to one
 * of those keys and a hover title, then calls the inherited formatCell. The key constants are
 * public because JobStatusIconFactory's updater compares its value against them.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.ImagesCell;

import java.util.Map;

/**
 * This job status cell draws a status icon depending on the job status.
 */
public class JobStatusCell extends ImagesCell {

    public static final String WORKING = "WORKING";
    public static final String QUEUE = "QUEUE";
    public static final String ERROR = "ERROR";
    public static final String ABORTED = "ABORTED";
    public static final String OK = "OK";

    private final Resources resources;

    public JobStatusCell() {
        resources = GWT.create(Resources.class);

        // These keys must match the ones render builds, or imagesToRender.get returns null for
        // that status.
        this.addImageResource(WORKING, resources.workingIcon());
        this.addImageResource(QUEUE, resources.waitingIcon());
        this.addImageResource(ABORTED, resources.abortedIcon());
        this.addImageResource(ERROR, resources.errorIcon());
        this.addImageResource(OK, resources.completedIcon());

        // External TAP icons
        this.addImageResource(WORKING + "_EXTTAP", resources.extTapWorkingIcon());
        this.addImageResource(QUEUE + "_EXTTAP", resources.extTapWaitingIcon());
        this.addImageResource(ABORTED + "_EXTTAP", resources.extTapAbortedIcon());
        this.addImageResource(ERROR + "_EXTTAP", resources.extTapErrorIcon());
        this.addImageResource(OK + "_EXTTAP", resources.extTapCompletedIcon());
    }

    public interface Resources extends ClientBundle {

        @Source("rotating-gear20x20.gif")
        ImageResource workingIcon();

        @Source("gents-queue_20x20.png")
        ImageResource waitingIcon();

        @Source("error20x20.png")
        ImageResource errorIcon();

        @Source("check20x20.png")
        ImageResource completedIcon();

        @Source("cancel20x20.png")
        ImageResource abortedIcon();

        // External TAP icons
        @Source("exttap_rotating-gear20x20.gif")
        ImageResource extTapWorkingIcon();

        @Source("exttap_gents-queue_20x20.png")
        ImageResource extTapWaitingIcon();

        @Source("exttap_error20x20.png")
        ImageResource extTapErrorIcon();

        @Source("exttap_check20x20.png")
        ImageResource extTapCompletedIcon();

        @Source("exttap_cancel20x20.png")
        ImageResource extTapAbortedIcon();

    }

    @Override
    protected void render(Cell.Context context, SafeHtml data, SafeHtmlBuilder sb) {
        if (data == null) {
            return;
        }

        // Status stays 0 when parsing fails, and 0 falls to the default waiting icon.
        int status = 0;
        boolean extTap = false;

        String dataAsString = data.asString();
        // Any "#" marks the job as external, whatever follows it, and only the text before the
        // first "#" is parsed. Example: "4#EXTTAP" gives status 4 with extTap true, so the key is
        // OK_EXTTAP. "#4" gives an empty first item, so status stays 0.
        if (dataAsString.contains("#")) {
            String[] items = dataAsString.split("#");
            try {
                status = Integer.parseInt(items[0]);
            } catch (NumberFormatException nfex) {
            }
            extTap = true;
        } else {
            try {
                status = Integer.parseInt(dataAsString);
            } catch (NumberFormatException nfex) {
            }
        }

        Map<String, ImageResource> imagesToRender = getImagesToRender();
        if (imagesToRender != null) {
            // This style is fixed, unlike JobOptionsCell's configurable ones.
            SafeStyles imgStyle = SafeStylesUtils
                    .fromTrustedString("float:left;cursor:hand;cursor:pointer;");
            String key;
            String title;
            // Codes 2 to 5 map to running, aborted, completed and failed. Every other code,
            // including 0 and 1, shows the waiting icon. Example: "5" gives key ERROR and title
            // "Failed".
            switch (status) {
            case 2:
                key = extTap ? WORKING + "_EXTTAP" : WORKING;
                title = "Running";
                break;
            case 4:
                key = extTap ? OK + "_EXTTAP" : OK;
                title = "Completed";
                break;
            case 3:
                key = extTap ? ABORTED + "_EXTTAP" : ABORTED;
                title = "Aborted";
                break;
            case 5:
                key = extTap ? ERROR + "_EXTTAP" : ERROR;
                title = "Failed";
                break;
            default:
                key = extTap ? QUEUE + "_EXTTAP" : QUEUE;
                title = "Waiting...";
                break;
            }

            // The image is looked up by the key chosen above. If the key was never registered, a
            // null image is passed on.
            SafeHtml rendered = formatCell(key, imgStyle, imagesToRender.get(key), title);
            sb.append(rendered);
        }
    }

}
