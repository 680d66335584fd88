/*
 * Shared constants for the TAP GUI: layout sizes, timer delays in milliseconds, colours, ADQL
 * geometry function names, reference-system and epoch strings, and six enums. Four of the enums
 * carry a display string and one carries an integer index. Each of those five builds a static
 * reverse-lookup map, so its get method turns the shown value back into the constant and returns
 * null for any value not in the map.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TapGuiConstants
{


    public static final String TREE_HIDE_TABLE_ID = "__hide__";
    
    public static final int UNLOADED_TREE_DATA = -1000;
    
    
    /**
     * Constant names double as strings: ReferenceSystem.valueOf(EPOCH_B1950) gives FK4, and
     * DATABASE_REFERENCE_SYSTEM equals ICRS.name().
     */
    public enum ReferenceSystem
    {	
    	ICRS,
    	FK5,
    	FK4,
    	GALACTIC,
    	ECLIPTIC
    }
    
    public static final int DETAILS_PANEL_DEFAULT_SIZE = 480;
    public static final int LOGO_PANEL_DEFAULT_SIZE = 42;
    public static final int MENU_PANEL_DEFAULT_SIZE = 56;
    public static final int SEARCH_MODES_PANEL_DEFAULT_SIZE = 430;
    
    public static final int MENU_PANEL_EXPANDED_WIDTH = 125;
	public static final int MENU_PANEL_COLLAPSED_WIDTH = 50;
	
	/**
	 * These map an epoch to a reference-system name, not to the epoch label. Epoch.B1950 has
	 * display value "B1950", while this constant holds "FK4".
	 */
	public static final String EPOCH_B1950 = "FK4";
	public static final String EPOCH_J2000 = "FK5";
	 
	/**
	 * ADQL geometry function names, written in upper case.
	 */
	public static final String FUNCTION_CONTAINS = "CONTAINS";
	public static final String FUNCTION_CIRCLE = "CIRCLE";
	public static final String FUNCTION_BOX = "BOX";
	public static final String FUNCTION_POINT = "POINT";
	
	public static final String DATABASE_REFERENCE_SYSTEM = "ICRS";
	
	public static final int DETAILS_PANEL_ANIMATION_SPEED_MS = 300;
	public static final int RESOLVE_TARGET_TIMER_SCHEDULE_MS = 200;
	public static final int FORMAT_VALIDATOR_TIMER_SCHEDULE_MS = 300;
	public static final int WAIT_TARGET_RESOLVE_TO_FINISH_TIMER_MS = 500;
	
	public static final String TAP_UPLOAD_SCHEMA_NAME = "tap_upload";
	
	public static final String EXT_TAP_COLOR = "#16589B";
	public static final String EXT_TAP_ADQL_BACKGROUND_COLOR = "#EEF5FF";
	public static final String NORMAL_TAP_ADQL_BACKGROUND_COLOR = "#FFFFFF";
    
    public enum RadiusUnit
    {
    	DEG("deg"),
    	ARCMIN("arc min"),
    	ARCSEC("arc sec");
    	
		/**
		 * Filled in the static block rather than in the constructor. An enum's static fields are
		 * initialised only after all its constants are built, so putting into the map from the
		 * constructor would hit a null map.
		 */
		private static final Map<String, RadiusUnit> radiusUnitMap = new HashMap<String, RadiusUnit>();
		
		static {
		    for (RadiusUnit radiusUnit: EnumSet.allOf(RadiusUnit.class))
		        radiusUnitMap.put(radiusUnit.displayValue, radiusUnit); }
		
		private final String displayValue;
		
		RadiusUnit(String displayValue) {
			this.displayValue = displayValue;
		}
		
		public String getDisplayValue() {
			return this.displayValue;
		}
		
		/**
		 * Exact-match lookup on the display text. get("arc min") returns ARCMIN, while
		 * get("arcmin") or get("ARC MIN") returns null.
		 */
		public static RadiusUnit get(String displayValue) { 
			return radiusUnitMap.get(displayValue); }
    }
    
    public enum RegionOfInterest
    {
    	BOX("Box"),
    	CIRCLE("Circle"),
    	FOV("Field Of View");
    	
		private static final Map<String, RegionOfInterest> regionOfInterestMap = new HashMap<String, RegionOfInterest>();
		
		static {
		    for (RegionOfInterest regionOfInterest: EnumSet.allOf(RegionOfInterest.class))
		        regionOfInterestMap.put(regionOfInterest.displayValue, regionOfInterest); }
		
		private final String displayValue;
		
		RegionOfInterest(String displayValue) {
			this.displayValue = displayValue;
		}
		
		public String getDisplayValue() {
			return this.displayValue;
		}
		
		/**
		 * get("Field Of View") returns FOV. The enum name "FOV" returns null, since only display
		 * values are keys.
		 */
		public static RegionOfInterest get(String displayValue) { 
			return regionOfInterestMap.get(displayValue); }
    }
    
    public enum GeometrySearchType
    {
    	POSITION(0),
    	FILE(1);
    	    	
		private static final Map<Integer, GeometrySearchType> geometrySearchTypeMap = new HashMap<Integer, GeometrySearchType>();
		
		static {
		    for (GeometrySearchType searchType: EnumSet.allOf(GeometrySearchType.class))
		    	geometrySearchTypeMap.put(searchType.index, searchType); }
		
		/**
		 * Boxed Integer key. get(1) returns FILE by equals on the boxed value, while get(2) or
		 * get(null) returns null.
		 */
		private final Integer index;
		
		GeometrySearchType(Integer index) {
			this.index = index;
		}
		
		public Integer getIndex() {
			return this.index;
		}
		
		public static GeometrySearchType get(Integer index) { 
			return geometrySearchTypeMap.get(index); }		
    }
    
    public enum GeometricalSearchOption
    {
    	TARGET_NAME("Name"),
    	EQUATORIAL("Equatorial"),
    	/**
    	 * GALACTIC and ECLIPTIC here are separate constants from the same-named ones in
    	 * ReferenceSystem, so the two types never compare equal.
    	 */
    	GALACTIC("Galactic"),
    	ECLIPTIC("Ecliptic");
    	    	
		private static final Map<String, GeometricalSearchOption> geometricalSearchOptionMap = new HashMap<String, GeometricalSearchOption>();
		
		static {
		    for (GeometricalSearchOption searchType: EnumSet.allOf(GeometricalSearchOption.class))
		    	geometricalSearchOptionMap.put(searchType.displayValue, searchType); }
		
		private final String displayValue;
		
		GeometricalSearchOption(String displayValue) {
			this.displayValue = displayValue;
		}
		
		public String getDisplayValue() {
			return this.displayValue;
		}
		
		public static GeometricalSearchOption get(String displayValue) { 
			return geometricalSearchOptionMap.get(displayValue); }		
    }
    
    public enum Epoch
    {
    	J2000("J2000"),
    	B1950("B1950");
    	
		private static final Map<String, Epoch> epochMap = new HashMap<String, Epoch>();
		
		static {
		    for (Epoch epoch: EnumSet.allOf(Epoch.class))
		        epochMap.put(epoch.displayValue, epoch); 
		}
		
		private final String displayValue;
		
		Epoch(String displayValue) {
			this.displayValue = displayValue;
		}
		
		public String getDisplayValue() {
			return this.displayValue;
		}
		
		/**
		 * Display values equal the constant names, so get("J2000") and valueOf("J2000") both give
		 * J2000. For unknown text, get returns null where valueOf throws IllegalArgumentException.
		 */
		public static Epoch get(String displayValue) { 
			return epochMap.get(displayValue); }
    }

	 public static final String DB_ID = "id";
	 public static final String DB_EQUINOX = "equinox";
	 public static final String DB_EPOCH = "epoch";
	 public static final String DB_SYSTEM = "system";    

}
