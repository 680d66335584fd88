/*
 * Defines the job-information icon, which is shown and enabled for every icon id. Clicking it
 * opens the job's information through the job's function set. Only the extTap flag given to the
 * constructor varies it, by selecting the image and the id.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;

public class JobIconInformation  implements JobIconHandler {
	
	private static final String ID = "INFO";
	
	private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * extTap true yields id "INFO_EXTTAP" and the exttap image; false yields "INFO" and the plain
     * image.
     */
    public JobIconInformation(boolean extTap){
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
    	// No id is ever skipped, null included.
    	return false;
    }

    @Override
    public boolean shouldEnableIcon(String iconId) {
        // Enabled for every id, failed states included; unlike most handlers here it consults no
        // JobIconUtils rule.
        return true;    	
    }

    @Override
    public String getTitle(boolean enabled) {
	    return "Job information";
    }

    @Override
    public void execute(TapJob job) {
        // The action is carried out by the job's own function set; this class keeps no state about
        // it.
        job.getJobFunctions().jobInfo(job);
    }

    //Resources//////////////////////////////////////////////////////
    public interface Resources extends ClientBundle {
        
        @Source("about_20x20.png")
        ImageResource infoIcon();

        @Source("exttap_about_20x20.png")
        ImageResource extTapInfoIcon();
        
    }
}
