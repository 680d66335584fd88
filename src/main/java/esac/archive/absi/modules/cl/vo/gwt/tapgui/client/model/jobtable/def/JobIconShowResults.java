/*
 * Defines the icon that displays a job's results in a table, labelled as the top 2000 results. The
 * extTap flag picks the image and id at construction. The icon is never skipped, and its enabling
 * follows JobIconUtils.shouldEnableIconGeneric, as for the SAMP icon.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconShowResults  implements JobIconHandler {
	
	private static final String ID = "SHOW_RESULTS";
	private final Resources resources; 
    
    private ImageResource icon;
    private String id;
    
    /**
     * extTap true gives "SHOW_RESULTS_EXTTAP" and the exttap image; false gives "SHOW_RESULTS" and
     * the plain image.
     */
    public JobIconShowResults(boolean extTap){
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
		return false;
	}

	@Override
	public boolean shouldEnableIcon(String iconId) {
		// There is no special case for "EI_FAILED_WITH_RESULTS" here, unlike the download icon.
		return JobIconUtils.shouldEnableIconGeneric(iconId);
	}

	@Override
	public String getTitle(boolean enabled) {
		// The 2000 figure is only label text; this class sets no row count.
		return "Display top 2000 results";
	}

	@Override
	public void execute(TapJob job) {
		// Displaying is done entirely by the job's function set.
		job.getJobFunctions().jobItemShowResults(job);           
	}


	//Resources//////////////////////////////////////////////////////
	public interface Resources extends ClientBundle {
	        
	    @Source("table20x20.png")
	    ImageResource infoIcon();
	    
	    @Source("exttap_table20x20.png")
	    ImageResource extTapInfoIcon();
	        
	}
}
