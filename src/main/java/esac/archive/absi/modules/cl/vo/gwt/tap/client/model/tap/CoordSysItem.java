/*
 * Mutable holder for one coordinate system: the id is fixed at construction, while equinox, epoch
 * and system start null and are set afterwards through the setters.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

public class CoordSysItem {

  private String id;
  private String equinox;
  private String epoch;
  private String system;

  public CoordSysItem(String id) {
    this.id = id;
  }

  public String getEquinox() {
    return equinox;
  }

  public void setEquinox(String equinox) {
    this.equinox = equinox;
  }

  public String getEpoch() {
    return epoch;
  }

  public void setEpoch(String epoch) {
    this.epoch = epoch;
  }

  public String getSystem() {
    return system;
  }

  public void setSystem(String system) {
    this.system = system;
  }

  public String getId() {
    return id;
  }
  
  @Override
  public String toString() {
    // Unset fields print as the text null, for example "X, equinox: null, epoch: null, system:
    // null".
    return id+", equinox: "+equinox+
        ", epoch: "+epoch+", system: "+system;
  }
}
