/*
 * Defines the icon that sends a job's results to SAMP. The constructor selects the image and id
 * from the extTap flag. The icon is offered for every id, its enabling is left wholly to
 * JobIconUtils.shouldEnableIconGeneric, and clicking it passes the job to the job's function set.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconSamp implements JobIconHandler {
	
	private static final String ID = "SAMP";
	
	private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * extTap true gives id "SAMP_EXTTAP" and the exttap image; false gives "SAMP" and the plain
     * one. The choice holds for the object's life.
     */
    public JobIconSamp(boolean extTap){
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
        // Never skipped; whether it can be clicked is decided only by shouldEnableIcon.
        return false;
    }

    @Override
    public boolean shouldEnableIcon(String iconId) {
        // Unlike the download icon, no extra case is added here, so "EI_FAILED_WITH_RESULTS" gets
        // whatever the generic rule returns.
        return JobIconUtils.shouldEnableIconGeneric(iconId);
    }

    @Override
    public String getTitle(boolean enabled) {
    	// The label is the same in the enabled and disabled states.
    	return "Send to SAMP";
    }

    @Override
    public void execute(TapJob job) {
        job.getJobFunctions().jobItemLaunchSamp(job);
    }

    //Resources//////////////////////////////////////////////////////
    public interface Resources extends ClientBundle {
        
        @Source("samp20x20.png")
        ImageResource infoIcon();
        
        @Source("exttap_samp20x20.png")
        ImageResource extTapInfoIcon();
        
    }
}
