/*
 * Defines a job-table action icon that downloads a job's results. The constructor picks one of two
 * bundled images and an id, the getters hand them back, and execute passes the download to the
 * job's own function set. The icon is offered for every icon id. It is enabled for the exact id
 * "EI_FAILED_WITH_RESULTS", or whenever the generic rule in JobIconUtils allows it.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconDownloadResults  implements JobIconHandler {
	
	private static final String ID = "DOWNLOAD_RESULTS";
	
	/**
	 * GWT generates this bundle at construction; only one of its two image accessors is read,
	 * depending on extTap.
	 */
	private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * With extTap true the id becomes "DOWNLOAD_RESULTS_EXTTAP" and the exttap image is used; with
     * false it stays "DOWNLOAD_RESULTS" with the plain image, fixed for the object's life.
     */
    public JobIconDownloadResults(boolean extTap){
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
        // Never skipped, whatever id is passed, including null.
        return false;
    }

    @Override
    public boolean shouldEnableIcon(String iconId) {
    	// Failed jobs may still have partial results to download
    	if ("EI_FAILED_WITH_RESULTS".equals(iconId)) {
    		return true;
    	}
    	// The check above is an exact match, so "EI_FAILED_WITH_RESULTS_EXTTAP" does not hit it
    	// and is decided by the generic rule.
    	return JobIconUtils.shouldEnableIconGeneric(iconId);
    }

    @Override
    public String getTitle(boolean enabled) {
        // The same label is returned whether the icon is enabled or not.
        return "Download results";
    }

    @Override
    public void execute(TapJob job) {
        job.getJobFunctions().jobItemDownloadResults(job);       
    }

    //Resources//////////////////////////////////////////////////////
    public interface Resources extends ClientBundle {
        
        @Source("database-download20x20.png")
        ImageResource infoIcon();
        
        @Source("exttap_database-download20x20.png")
        ImageResource extTapInfoIcon();
        
    }
}
