package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.UwsJob;

/**
 * Extended UwsJob to take into account the specific parameters of a Tap Job.
 * 
 *
 */
public class TapJob extends UwsJob implements Job{

  // --- TYPES ---:
  /** Type associated to the search internal name. */
  public static final String TYPE_SEARCH = "SEARCH";
  /** Type associated to the cross-match internal name. */
  public static final String TYPE_XMATCH = "XMATCH";
  /** Type associated to the External Tap internal name. */
  public static final String TYPE_EXTTAP = "EXTERNAL_TAP";
  
  /**
   * Key of the job parameter whose value getExternalTap returns.
   */
  public static final String PARAM_EXT_TAP = "ext_tap_url";
  
  /** Adql query text */
  private String adql;
  
  public TapJob(String jobId) {
    super(jobId);
  }

  public TapJob(String uwsJobId, String title) {
    super(uwsJobId, title);
  }
  
  /**
   * True only when the job type equals TYPE_XMATCH, ignoring case; a null type gives false.
   */
  public boolean isXmatch(){
    String type = getType();
    return TYPE_XMATCH.equalsIgnoreCase(type);
  }

  /**
   * Compares the "request" parameter, not the job type, against TYPE_EXTTAP; a missing parameter
   * gives false.
   */
  public boolean isExternalTap() {
    String reqParam = getParameter("request");
    return TYPE_EXTTAP.equalsIgnoreCase(reqParam);
  }
  

  /**
   * Only cross-match jobs ask for a table refresh.
   */
  public boolean needRefreshTables(){
   return isXmatch();
  }
  
  /**
   * After the parent update, also takes the ADQL text, overwriting it even when the new value is
   * null.
   */
  public void update(TapJob newJob){
    super.update(newJob);
    this.setAdql(newJob.getAdql());
  }

  public String getAdql() {
    return adql;
  }

  public void setAdql(String adql) {
    this.adql = adql;
  }

  public String getExternalTap() {
    return getParameter(PARAM_EXT_TAP);
  }

}
