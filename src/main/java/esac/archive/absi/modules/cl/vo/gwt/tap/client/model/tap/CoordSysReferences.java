package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps all references to the coordinate systems found in the TAP_SCHEMA.<br/>
 * Based in the Unified Data Model (UDM) features new coordinate systems can be specified and 
 * described in several tables of the TAP_Scheme, column coord_sys_id.
 * 
 *
 */
public class CoordSysReferences {

  private static CoordSysReferences _coordSysReferences;
  
  private Map<String, CoordSysItem> references;
  
  private CoordSysReferences() {
    references = new HashMap<String, CoordSysItem>();
  }
  
  /**
   * Created lazily on first call; the same instance, and its map, is then shared until clear
   * empties it.
   */
  public static CoordSysReferences getInstance() {
    if (_coordSysReferences==null) {
      _coordSysReferences = new CoordSysReferences();
    }
    return _coordSysReferences;
  }
  
  public void clear() {
    references.clear();
  }
  
  /**
   * Adds a new reference to a coordinate system 
   * @param refid
   * @param ref
   */
  public void addReference(String refid, CoordSysItem ref) {
    // A repeated refid replaces the earlier item.
    references.put(refid, ref);
  }
  
  /**
   * Gets the coordinate system associated to a given ID.
   * @param refid
   * @return a CoordSysItem object with the coordinate system.
   */
  public CoordSysItem getCoordSys(String refid) {
    // Returns null for an id never added or removed by clear.
    return references.get(refid);
  }
  
}
