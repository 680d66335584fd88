/*
 * Collects resolved targets together with the server table name and the VOTable URL they came
 * from. Both setters accept "key=value" text and keep the value part. Setting the URL also derives
 * a job table id, and getEffectiveTable prefers that id over the table name.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

import java.util.ArrayList;
import java.util.List;

public class TapGuiResolvedTargetHandler
{
	
	/*** FIELDS ***/

	private String serverTableName;
	private String serverVoTableUrl;
	private String serverJobId;
	/**
	 * Starts empty. setResolvedTargetList replaces the list object itself, so a null argument
	 * would make the size and emptiness checks throw.
	 */
	private List<TapGuiResolvedTarget> resolvedTargetList;
	
	
	/*** CONSTRUCTOR ***/
	
	public TapGuiResolvedTargetHandler() {
		super();
		this.resolvedTargetList = new ArrayList<>();
	}
	
	public String getServerTableName() {
		return serverTableName;
	}
	public void setServerTableName(String string) {
		
		// Only the second part is kept: "table=user.cat" gives "user.cat", and "a=b=c" keeps just
		// "b". Text with no "=" is stored whole.
		String[] items = string.split("=");
		if (items.length < 2) {
			this.serverTableName = string; 
		} else {
			this.serverTableName = items[1];
		}
		
	}
	public String getServerVoTableUrl() {
		return serverVoTableUrl;
	}
	
	public String getEffectiveTable()
	{
		// A job id taken from the URL wins over the table name.
		if (this.serverJobId != null) {
			return this.serverJobId;
		}
		return this.serverTableName;
	}
	
	public void setServerVoTableUrl(String string) {
		
		String[] items = string.split("=");
		if (items.length < 2) {
			this.serverVoTableUrl = string; 
		} else {
			this.serverVoTableUrl = items[1];
			
			// Reset here so that a URL without a job marker clears an id left by an earlier call.
			// The no-"=" branch above leaves any old id in place.
			this.serverJobId = null;
			if (items[1] != null) {
				int p = items[1].indexOf("JOB:");
				if (p >= 0) {
					// Takes the piece after the first colon. For example, "url=JOB: 123" has the
					// value "JOB: 123", which splits into "JOB" and " 123" and gives
					// "JOB_UPLOAD.JOB123".
					String[] jobItems = items[1].split(":");
					if (jobItems.length > 1) {
						this.serverJobId = 
								"JOB_UPLOAD.JOB" + jobItems[1].trim();
					}
				}
			}
		}
		
	}
	public List<TapGuiResolvedTarget> getResolvedTargetList() {
		return resolvedTargetList;
	}
	public void setResolvedTargetList(List<TapGuiResolvedTarget> resolvedTargetList) {
		this.resolvedTargetList = resolvedTargetList;
	}
	
	public boolean isResolvedTargetListEmpty() {
		return this.resolvedTargetList.isEmpty();
	}
	
	public int getNumberOfResolvedTargets() {
		return this.resolvedTargetList.size();
	}
	
	/**
	 * Add one more resolved target
	 * 
	 * @param resolvedTarget
	 */
	public void addResolvedTarget(TapGuiResolvedTarget resolvedTarget)
	{
		this.resolvedTargetList.add(resolvedTarget);
	}
	
}
