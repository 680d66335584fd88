package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to store the table name as the key, and the reference to be used 
 * for display target names in the coordinates panel
 * 
 *
 */
public class CoordinatesReferences 
{

	public static final String DEFAULT_REFERENCE = "__DEFAULT__";
	
	
	/*** SINGLETON HANDLER ***/
	
	private static CoordinatesReferences _instance;
	private Map<String, String> references;
	
	/**
	 * Created lazily on the first call. There is no locking, which relies on GWT client code
	 * running on a single thread.
	 */
	public static CoordinatesReferences getInstance() {
		if (_instance == null)
		{
			_instance = new CoordinatesReferences();
		}
		return _instance;
	}
	
	
	/*** CONSTRUCTOR ***/
	
	private CoordinatesReferences() {
		this.references = new HashMap<>();
	}
	
	public void addReference(
			String fullQualifiedTableName, 
			String reference)
	{
		// A later call for the same table name replaces the earlier reference.
		references.put(fullQualifiedTableName, reference);
	}
	
	public String getReference(
			String fullQualifiedTableName)
	{
		// Returns null for a table with no reference. DEFAULT_REFERENCE is not substituted here.
		return references.get(fullQualifiedTableName);
	}

	
}
