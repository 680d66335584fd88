/*
 * Marks each TAP job as local or external for a location column. getValue gives TAP_EXT or
 * TAP_LOCAL, and shouldSkipIcon then lets the cell draw only the matching icon, so a row shows
 * either the external-download icon or the home icon. Both icons are always enabled, and execute
 * does nothing. The constructor flag can hide the home icon in every row, and setVisible can hide
 * either icon.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JobLocationActionsHandler implements JobTableActionsHandler {

    private String TAP_LOCAL = "TAP_LOCAL";
    private String TAP_EXT = "TAP_EXT";

    private boolean showHomeIcon;

    public JobLocationActionsHandler(boolean showHomeIcon) {
        resources = GWT.create(Resources.class);
        this.showHomeIcon = showHomeIcon;
        ImageResource imageResourceTapLocal = resources.localTapIcon();
        ImageResource imageResourceTapRemote = resources.extTapIcon();

        // LinkedHashMap keeps TAP_LOCAL ahead of TAP_EXT whenever a cell iterates over the icons.
        icons = new LinkedHashMap<String, ImageResource>();
        visibleIcons = new HashMap<String, Boolean>();
        icons.put(TAP_LOCAL, imageResourceTapLocal);
        icons.put(TAP_EXT, imageResourceTapRemote);

        // Both icons start visible. isVisible treats any id that is not in this map as hidden.
        visibleIcons.put(TAP_LOCAL, true);
        visibleIcons.put(TAP_EXT, true);
    }

    @Override
    public String getValue(TapJob tapJob) {
        if (tapJob.isExternalTap()) {
            return TAP_EXT;
        } else {
            return TAP_LOCAL;
        }
    }

    @Override
    public Map<String, ImageResource> getIcons() {
        return icons;
    }

    @Override
    public boolean shouldEnableIcon(String iconId, String value) {
        return true;
    }

    @Override
    public String getTitle(String iconId, boolean enabledIcon) {
        // Any id other than TAP_LOCAL gets the external title. The enabled flag does not change
        // the text.
        return TAP_LOCAL.equals(iconId) ? "Local job" : "Downloaded from external TAP";
    }

    @Override
    public void execute(int index, TapJob job, String value) {
    }

    @Override
    public boolean shouldSkipIcon(String tapIcon, String tapValue) {
        // The checks run in order. A hidden icon is always skipped. The external icon is skipped
        // only for TAP_LOCAL rows. The home icon needs showHomeIcon set and is skipped for TAP_EXT
        // rows. Example: value TAP_LOCAL with showHomeIcon false skips both icons, so the span is
        // left empty.
        if (!isVisible(tapIcon)) {
            return true;
        }
        if (TAP_EXT.equals(tapIcon)) {
            return TAP_LOCAL.equals(tapValue);
        }
        if (!showHomeIcon) {
            return true;
        }
        return TAP_EXT.equals(tapValue);
    }

    @Override
    public void setVisible(String iconId, boolean visible) {
        visibleIcons.put(iconId, visible);
    }

    @Override
    public boolean isVisible(String iconId) {
        Boolean visible = visibleIcons.get(iconId);
        if (visible != null) {
            return visible;
        }
        return false;
    }

    private final Resources resources;
    private Map<String, ImageResource> icons;
    private Map<String, Boolean> visibleIcons;

    public interface Resources extends ClientBundle {

        @Source("exttap_download_circle_16x16.png")
        ImageResource extTapIcon();

        @Source("home_16x16.png")
        ImageResource localTapIcon();

    }

}
