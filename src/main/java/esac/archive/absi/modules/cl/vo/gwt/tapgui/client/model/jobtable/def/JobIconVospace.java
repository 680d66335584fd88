/*
 * Defines the icon that sends a job's results to VOSpace. The extTap flag fixes the image and id
 * at construction. The icon is offered for every id, and its enabling follows
 * JobIconUtils.shouldEnableIconAuthenticated, as for the create-user-table icon. Clicking it
 * forwards the job to the job's function set.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconVospace  implements JobIconHandler {

	private static final String ID = "VOSPACE";
	
	private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * extTap true gives id "VOSPACE_EXTTAP" and the exttap image; false gives "VOSPACE" and the
     * plain image.
     */
    public JobIconVospace(boolean extTap){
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
        // Never skipped, so visibility never depends on the id passed.
        return false;
    }

    @Override
    public boolean shouldEnableIcon(String iconId) {
    	// This shares the authenticated rule with the create-user-table icon, not the generic rule
    	// used by the SAMP and show-results icons.
    	return JobIconUtils.shouldEnableIconAuthenticated(iconId);
    }

    @Override
    public String getTitle(boolean enabled) {
	    // The label ignores the enabled flag.
	    return "Send to VOSpace";        
    }

    @Override
    public void execute(TapJob job) {
        // The transfer itself is done by the job's function set.
        job.getJobFunctions().jobItemSendToVOSpace(job);
    }

    //Resources//////////////////////////////////////////////////////
    public interface Resources extends ClientBundle {
        
        @Source("upload-cloud20x20.png")
        ImageResource infoIcon();
        
        @Source("exttap_upload-cloud20x20.png")
        ImageResource extTapInfoIcon();
        
    }
}
