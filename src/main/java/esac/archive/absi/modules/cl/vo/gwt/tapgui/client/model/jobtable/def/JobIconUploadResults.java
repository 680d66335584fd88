/*
 * Defines the icon that creates a user table from a job's results. Its id prefix is "ADD_RESULTS",
 * which is not derived from the class name, so anything matching on getid() sees that string. The
 * extTap flag chooses the image and id once at construction. The icon is never skipped, and its
 * enabling uses JobIconUtils.shouldEnableIconAuthenticated, the rule the VOSpace icon also uses,
 * rather than the generic one.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconUploadResults  implements JobIconHandler {
	
        private static final String ID = "ADD_RESULTS";
        
        private final Resources resources; 
    
        private ImageResource icon;
        private String id;
    
        /**
         * extTap true yields "ADD_RESULTS_EXTTAP" and the exttap image; false yields "ADD_RESULTS"
         * and the plain image.
         */
        public JobIconUploadResults(boolean extTap){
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
            // Always offered for any id; a disabled state can come only from shouldEnableIcon.
            return false;
        }

        @Override
        public boolean shouldEnableIcon(String iconId) {
            // This is the same rule the VOSpace icon uses, so the two are enabled and disabled
            // together for any given id.
            return JobIconUtils.shouldEnableIconAuthenticated(iconId);            
        }

        @Override
        public String getTitle(boolean enabled) {
            // The same title is returned whether the icon is enabled or not.
            return "Create user table from results";
        }

        @Override
        public void execute(TapJob job) {
            // The upload is performed by the job's function set; this handler only forwards the
            // job.
            job.getJobFunctions().jobItemUploadResults(job);
        }

        //Resources//////////////////////////////////////////////////////
        public interface Resources extends ClientBundle {
        
            @Source("database-upload20x20.png")
            ImageResource infoIcon();
            
            @Source("exttap_database-upload20x20.png")    
            ImageResource extTapInfoIcon();
        
        }
}
