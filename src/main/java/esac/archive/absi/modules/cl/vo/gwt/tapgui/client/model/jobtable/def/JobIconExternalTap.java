/*
 * Defines a job-table icon that appears only for four external TAP state ids and, when clicked,
 * asks the job's function set to show its ADQL query. The constructor fixes image and id once,
 * from the extTap flag. shouldSkipIcon works as a whitelist of those four ids. shouldEnableIcon
 * opens "EI_DEF_EXTTAP" unconditionally and leaves the other three to
 * JobIconUtils.shouldEnableIconExtTap.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconExternalTap  implements JobIconHandler {
    
    private static final String ID = "EXTERNAL_TAP";
    
    private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * extTap true gives id "EXTERNAL_TAP_EXTTAP" and the exttap image; false gives "EXTERNAL_TAP"
     * and the plain image.
     */
    public JobIconExternalTap(boolean extTap){
        resources = GWT.create(Resources.class);
        if(extTap){
            this.icon   = resources.extTapInfoIcon();
            this.id     = ID+"_EXTTAP";
        }else{
            this.icon = resources.infoIcon();
            this.id = ID;
        }
    }
    
    @Override
    public String getid() {
        return this.id;
    }
    
    @Override
    public ImageResource getIcon(){
        return this.icon;
    }

    @Override
    public boolean shouldSkipIcon(String inputIconId) {
        
        // Only shown for external TAP job states
        if(
                !"EI_DEF_EXTTAP".equals(inputIconId)
                && !"EI_EXTTAP".equals(inputIconId)
                && !"EI_OK_EXTTAP".equals(inputIconId)
                && !"EI_FAILED_WITH_RESULTS_EXTTAP".equals(inputIconId)
        ){
            // Any id outside the list is skipped: "EI_OK" returns true here, while "EI_OK_EXTTAP"
            // falls through to false. The comparisons are exact and null-safe, so a null id is
            // also skipped.
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldEnableIcon(String iconId) {
        // This id is enabled without consulting the shared rule; the other three shown ids are
        // left to it.
        if ("EI_DEF_EXTTAP".equals(iconId)) {
             return true;
        }

        return JobIconUtils.shouldEnableIconExtTap(iconId);
        
    }

    @Override
    public String getTitle(boolean enabled) {
        // The label ignores the enabled flag.
        return "External TAP query";
    }

    @Override
    public void execute(TapJob job) {
        // This is the same call the join-query icon makes; only the label, image and conditions
        // differ.
        job.getJobFunctions().jobItemShowAdql(job);           
    }

    //Resources//////////////////////////////////////////////////////
    public interface Resources extends ClientBundle {
        
        @Source("external_access_20x20.png")
        ImageResource infoIcon();
        
        @Source("exttap_external_access_20x20.png")
        ImageResource extTapInfoIcon();
        
    }
}
