/*
 * Defines an icon that exists only for the "EI_OK_XMATCH" state and, when clicked, asks the job's
 * function set to show its ADQL query. It has no external-TAP variant. The no-argument constructor
 * always takes the single bundled image and the id "JOIN_QUERY".
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;

public class JobIconJoinQuery
        implements JobIconHandler
{

    private static final String ID = "JOIN_QUERY";

    private final Resources     resources;

    private ImageResource       icon;

    private String              id;

    public JobIconJoinQuery()
    {
        // Only one image accessor exists in this bundle, so no flag is needed to choose.
        resources = GWT.create(Resources.class);
        this.icon = resources.infoIcon();
        this.id = ID;
    }

    @Override
    public String getid()
    {
        return this.id;
    }

    @Override
    public ImageResource getIcon()
    {
        return this.icon;
    }

    @Override
    public boolean shouldSkipIcon(String inputIconId)
    {
        // Only shown for successful cross-match jobs
        if ("EI_OK_XMATCH".equals(inputIconId))
        {
            return false;
        }
        // Every other id is skipped, null included; for example, "EI_OK" returns true.
        return true;
    }

    @Override
    public boolean shouldEnableIcon(String iconId)
    {
        // This matches the skip rule exactly, so whenever this icon is shown it is also enabled.
        return "EI_OK_XMATCH".equals(iconId);
    }

    @Override
    public String getTitle(boolean enabled)
    {
        return "Show Join query";
    }

    @Override
    public void execute(TapJob job)
    {
        // This is the same call the external TAP icon makes; the two share the action but not the
        // image or conditions.
        job.getJobFunctions().jobItemShowAdql(job);
    }

    // Resources//////////////////////////////////////////////////////
    public interface Resources
            extends
                ClientBundle
    {

        @Source("join_tables_20x20_f.png")
        ImageResource infoIcon();

    }

}
