/*
 * Turns the geometric part of a search form into ADQL geometric WHERE conditions on a
 * caller-supplied metadata query, and appends a readable summary of each condition to a
 * caller-supplied list. The public entry point dispatches by search type. A single position is
 * searched by resolved target name, equatorial coordinates or galactic coordinates, as a circle or
 * a box. An uploaded target list becomes one circle per target, or a join with the uploaded server
 * table aliased "temp" that also computes each target's distance. When the catalogue coordinate
 * references give an epoch, target positions are propagated from 2000 with EPOCH_PROP_POS, and any
 * existing conditions are moved onto an outer query around the join. No state is kept between
 * calls; everything is written into the query and list passed in.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.conditionbuilder;

import com.allen_sauer.gwt.log.client.Log;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysItem;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysReferences;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.CoordinatesReferences;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTargetHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalFilePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPositionPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants.GeometricalSearchOption;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants.GeometrySearchType;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants.RadiusUnit;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants.ReferenceSystem;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConversionUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.AttributeLite;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataLinkedQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.WhereConditionMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static builders; the private constructor blocks instantiation.
 */
public class GeometricalSearchConditionBuilder {
  
  /**
   * Alias given to the uploaded target table in FROM clauses; the literal "temp." prefixes in the
   * select and condition strings below must stay equal to it.
   */
  public static final String TARGET_RESOLVER_JOB_TABLE_ALIAS = "temp";
  public static final String TARGET_RESOLVER_MAIN_TABLE_ALIAS = "main";
  
  /**
   * Output column names of the joined target fields; the "AS target_..." aliases spelled out in
   * the select strings below produce these same names, so the two must change together.
   */
  public static final String TARGET_FIELD_ID = "target_id";
  public static final String TARGET_FIELD_RA = "target_ra";
  public static final String TARGET_FIELD_DEC = "target_dec";
  public static final String TARGET_FIELD_PARALLAX = "target_parallax";
  public static final String TARGET_FIELD_PM_RA = "target_pm_ra";
  public static final String TARGET_FIELD_PM_DEC = "target_pm_dec";
  public static final String TARGET_FIELD_RADIAL_VELOCITY = "target_radial_velocity";
  public static final String TARGET_FIELD_DISTANCE = "target_distance";
      

  private GeometricalSearchConditionBuilder() {}

  /**
   * Mutates metadataQuery and humanReadableConditionList in place. refRa and refDec are read only
   * on the FILE path, where they are looked up as coordinate system references to pick a
   * propagation epoch. POSITION and FILE both switch the query to HTTP POST after adding their
   * conditions.
   */
  public static void buildGeometricalPanelConditions(
      GeometrySearchType type,
      GeometricalPositionPresenter.View selectedPositionView,
      GeometricalFilePresenter.View selectedFileView,
      String table,
      String raColumn,
      String decColumn,
      String refRa,
      String refDec,
      MetadataLinkedQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
    switch (type) {
      case POSITION:
        buildSearchByPositionCondition(
            selectedPositionView,
            table,
            raColumn,
            decColumn,
            metadataQuery,
            humanReadableConditionList);
        metadataQuery.setHttpRequestMethod(HttpRequestMethod.POST);
        break;
      case FILE:
        Log.debug("FILE based search. Setting Http POST method");
        buildTargetListCondition(
            selectedFileView,
            table,
            raColumn,
            decColumn,
            refRa,
            refDec,
            metadataQuery,
            humanReadableConditionList);
        metadataQuery.setHttpRequestMethod(HttpRequestMethod.POST);
        break;
      // Any other search type adds no condition, adds no summary and leaves the HTTP method as it
      // was.
      default:
        break;
    }
  }



  /**
   * Routes on the view's search option; an option other than the three below adds nothing.
   */
  private static void buildSearchByPositionCondition(
      GeometricalPositionPresenter.View view,
      String table,
      String raColumn,
      String decColumn,
      MetadataQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
      Log.debug("view.getGeometricalPositionView().getGeometricalSearchOption()"
          + view.getGeometricalSearchOption());

      switch (view.getGeometricalSearchOption())
      {
        case TARGET_NAME:
          Log.debug("Search in " + GeometricalSearchOption.TARGET_NAME);
          buildPosConditionByTargetName(view, table, raColumn, decColumn, metadataQuery, humanReadableConditionList);
          break;
  
        case EQUATORIAL:
          Log.debug("Search in " + GeometricalSearchOption.EQUATORIAL);
          Log.debug("view.getGeometricalPositionView().getRegionOfInterest() = "
              + view.getRegionOfInterest());
          buildPosConditionByEquatorialCoords(view, table, raColumn, decColumn, metadataQuery, humanReadableConditionList);
          break;
  
        case GALACTIC:
          Log.debug("Search in " + GeometricalSearchOption.GALACTIC);
          Log.debug("view.getGeometricalPositionView().getRegionOfInterest() = "
              + view.getRegionOfInterest());
          buildPosConditionByGalacticCoords(view, table, raColumn, decColumn, metadataQuery, humanReadableConditionList);
          break;
  
        default:
          break;
      }
  }

  /**
   * A condition is added only if the trimmed name is non-empty, the resolver is one of the four
   * listed, the view holds a resolved target and the region is CIRCLE. In every other case nothing
   * is added, and a missing resolution is only logged.
   */
  private static void buildPosConditionByTargetName(
      GeometricalPositionPresenter.View view,
      String table,
      String raColumn,
      String decColumn,
      MetadataQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
    String targetNameOrId = view.getTargetName();
    targetNameOrId = targetNameOrId.trim();

    if (!targetNameOrId.isEmpty())
    {
      switch(view.getTargetNameResolver()){

        case SIMBAD:
        case NED:
        case VIZIER:
        case ALL:
          TapGuiResolvedTarget resolvedTarget = view.getResolvedTarget();
          Log.debug("resolvedTarget = " + resolvedTarget);
          if(resolvedTarget == null){
            Log.error("Coordinates not resolved for target [" + targetNameOrId + "]");
            break;
          }
          
          Log.debug("view.getGeometricalPositionView().getRegionOfInterest() = "
              + view.getRegionOfInterest());
          switch(view.getRegionOfInterest())
          {
            case CIRCLE:
              // Non-numeric radius text makes Float.parseFloat throw NumberFormatException, which
              // reaches the caller.
              Float radius = Float.parseFloat(view.getRadius());
              RadiusUnit radiusUnit = view.getRadiusUnit();
              Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);
              Log.debug("radiusDegrees = " + radiusDegrees);
              
              // Resolved coordinates are taken as ICRS degrees.
              ReferenceSystem refSystem = ReferenceSystem.ICRS;
              String geometricalQuery;
              // With propagation data the circle centre is the target moved from epoch 2000 to the
              // table's reference epoch. Otherwise the resolved position is used as it is.
              if(resolvedTarget.hasEpochPropagationInfo()){
                geometricalQuery = buildGeometricalQueryStringCircle(
                    table,
                    raColumn,
                    decColumn,
                    refSystem,
                    resolvedTarget.getRaDegrees(),
                    resolvedTarget.getDecDegrees(),
                    radiusDegrees,
                    resolvedTarget.getPmRa(),
                    resolvedTarget.getPmDec(),
                    resolvedTarget.getParallax(),
                    resolvedTarget.getRadialVelocity());
                
              }else
              {
                geometricalQuery = buildGeometricalQueryStringCircle(
                    table,
                    raColumn,
                    decColumn,
                    refSystem,
                    resolvedTarget.getRaDegrees(),
                    resolvedTarget.getDecDegrees(),
                    radiusDegrees);
              }
              
              metadataQuery.addGeometricalWhereCondition(geometricalQuery);
              // Includes the resolved equatorial coordinates next to the target name
              String humanReadableCondition
                = "Search by NAME -> Target in Circle -> Target name = " + targetNameOrId + " [" + resolvedTarget.getRaDegreesFormatted() + "," + resolvedTarget.getDecDegreesFormatted()  + "]" + ". "
                + "Radius = " + radius + " " + radiusUnit.getDisplayValue();
              humanReadableConditionList.add(humanReadableCondition);
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reads the coordinate text from the view and converts it to degrees with TapGuiConversionUtils
   * before building an ICRS circle or box. A region other than CIRCLE or BOX adds nothing.
   */
  private static void buildPosConditionByEquatorialCoords(
      GeometricalPositionPresenter.View view,
      String table,
      String raColumn,
      String decColumn,
      MetadataQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
    String ra, dec;
    String raRangeStart, raRangeEnd;
    String decRangeStart, decRangeEnd;
    String humanReadableCondition;
    switch(view.getRegionOfInterest())
    {
      case CIRCLE:
        Log.debug("\tTarget in CIRCLE");
        ra = view.getRA().getText().trim();
        dec = view.getDec().getText().trim();
        // The radius is parsed before the coordinate checks, so bad radius text throws even when
        // RA or Dec is empty.
        Float radius = Float.parseFloat(view.getRadius());
        RadiusUnit radiusUnit = view.getRadiusUnit();
        if (ra != null && !ra.isEmpty()
            && dec != null && !dec.isEmpty()
            && radius != null)
        {
          Double raDegrees = TapGuiConversionUtils.convertRaToDegrees(ra);
          Double decDegrees = TapGuiConversionUtils.convertDecToDegrees(dec);
          Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);
          Log.debug("radiusDegrees = " + radiusDegrees);
          
          ReferenceSystem refSystem = ReferenceSystem.ICRS;
          String geometricalQuery = buildGeometricalQueryStringCircle(table, raColumn, decColumn, refSystem, raDegrees.toString(), decDegrees.toString(), radiusDegrees);
          
          metadataQuery.addGeometricalWhereCondition(geometricalQuery);
          humanReadableCondition
            = "Search by EQUATORIAL Coordinates -> Target in Circle -> RA [" + ra + "], DEC [" + dec + "]" + ". Epoch = " + refSystem + ". "
            + "Radius = " + radius + " " + radiusUnit.getDisplayValue();
          
          humanReadableConditionList.add(humanReadableCondition);
        }
        break;

      case BOX:
        Log.debug("\tBOX");
        raRangeStart = view.getRARangeStart().getText().trim();
        raRangeEnd = view.getRARangeEnd().getText().trim();
        decRangeStart = view.getDecRangeStart().getText().trim();
        decRangeEnd = view.getDecRangeEnd().getText().trim();
        // All four bounds must be non-empty; if any is blank, no box and no summary are added.
        if (!raRangeStart.isEmpty() && !raRangeEnd.isEmpty()
            && !decRangeStart.isEmpty() && !decRangeEnd.isEmpty())
        {
          Double raRangeStartDegrees = TapGuiConversionUtils.convertRaToDegrees(raRangeStart);
          Double raRangeEndDegrees = TapGuiConversionUtils.convertRaToDegrees(raRangeEnd);
          Double decRangeStartDegrees = TapGuiConversionUtils.convertDecToDegrees(decRangeStart);
          Double decRangeEndDegrees = TapGuiConversionUtils.convertDecToDegrees(decRangeEnd);
          
          ReferenceSystem refSystem = ReferenceSystem.ICRS;
          String geometricalQuery = buildGeometricalQueryStringBox(table, raColumn, decColumn, refSystem, raRangeStartDegrees, raRangeEndDegrees, decRangeStartDegrees, decRangeEndDegrees);
          
          metadataQuery.addGeometricalWhereCondition(geometricalQuery);
          
          humanReadableCondition
            = "Search by EQUATORIAL Coordinates -> Target in Box ->  RA [" + raRangeStart + " - " + raRangeEnd + "],  DEC [" + decRangeStart + " - " + decRangeEnd + "]" + ". Epoch = " + refSystem;
          
          humanReadableConditionList.add(humanReadableCondition);
        }
        break;

      default:
        break;
    }
  }
  
  /**
   * Unlike the equatorial path, longitude and latitude are inserted into the query as the raw text
   * from the view, with no conversion. The circle or box is given the GALACTIC frame, while the
   * column point stays ICRS.
   */
  private static void buildPosConditionByGalacticCoords(
      GeometricalPositionPresenter.View view,
      String table,
      String raColumn,
      String decColumn,
      MetadataQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
    String longitude, latitude;
    String longitudeRangeStart, longitudeRangeEnd;
    String latitudeRangeStart, latitudeRangeEnd;
    String humanReadableCondition;

    switch(view.getRegionOfInterest())
    {
      case CIRCLE:
        longitude = view.getLongitude();
        latitude = view.getLatitude();
        Float radius = Float.parseFloat(view.getRadius());
        RadiusUnit radiusUnit = view.getRadiusUnit();
        if (longitude != null && !longitude.isEmpty()
            && latitude != null && !latitude.isEmpty()
            && radius != null)
        {
          Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);
          Log.debug("radiusDegrees = " + radiusDegrees);
          
          String geometricalQuery = buildGeometricalQueryStringCircle(table, raColumn, decColumn, ReferenceSystem.GALACTIC, longitude, latitude, radiusDegrees);
          
          metadataQuery.addGeometricalWhereCondition(geometricalQuery);
          
          humanReadableCondition
            = "Search by GALACTIC Coordinates -> Target in Circle -> Lon [" + longitude + "], Lat [" + latitude + "]";
          
          humanReadableConditionList.add(humanReadableCondition);
        }
        break;

      case BOX:
        longitudeRangeStart = view.getLongitudeRangeStart();
        longitudeRangeEnd = view.getLongitudeRangeEnd();
        latitudeRangeStart = view.getLatitudeRangeStart();
        latitudeRangeEnd = view.getLatitudeRangeEnd();
        if (!longitudeRangeStart.isEmpty() && !longitudeRangeEnd.isEmpty()
            && !latitudeRangeStart.isEmpty() && !latitudeRangeEnd.isEmpty())
        {
          // Each bound is parsed with new Double(String), which throws NumberFormatException on
          // non-numeric text.
          String geometricalQuery = buildGeometricalQueryStringBox(table, raColumn, decColumn, ReferenceSystem.GALACTIC, new Double(longitudeRangeStart), new Double(longitudeRangeEnd), new Double(latitudeRangeStart), new Double(latitudeRangeEnd));
          
          metadataQuery.addGeometricalWhereCondition(geometricalQuery);
          
          humanReadableCondition
            = "Search by GALACTIC Coordinates -> Target in Box ->  Lon [" + longitudeRangeStart + " - " + longitudeRangeEnd + "],  Lat [" + latitudeRangeStart + " - " + latitudeRangeEnd + "]";
          
          humanReadableConditionList.add(humanReadableCondition);
        }
        break;

      default:
        break;
    }
  }


  /**
   * Takes the result handler from the uploader that matches the search option; only TARGET_NAME
   * and EQUATORIAL have one. Returns false when there is no handler, otherwise the result of the
   * overload below.
   */
  private static boolean buildTargetListCondition(
      GeometricalFilePresenter.View view,
      String table,
      String raColumn,
      String decColumn,
      String refRa,
      String refDec,
      MetadataLinkedQuery metadataQuery,
      List<String> humanReadableConditionList)
  {
    Log.debug("Into buildTargetListCondition()");
    TapGuiResolvedTargetHandler resolvedTargetListHandler = null;
    
    GeometricalSearchOption option = view.getGeometricalSearchOption();
    switch(option) {
      case TARGET_NAME:
        resolvedTargetListHandler = view.getTargetListFileUploader().getResolvedTargetHandler();
        break;
      case EQUATORIAL:
        resolvedTargetListHandler = view.getEquatorialCoordinateListFileUploader().getResolvedTargetHandler();
        break;
      default:
        break;
    }
    
    if(resolvedTargetListHandler != null){
      return buildTargetListCondition(
          resolvedTargetListHandler,
          view,
          table,
          raColumn,
          decColumn,
          refRa,
          refDec, 
          metadataQuery,
          humanReadableConditionList);
    }
    Log.debug("ResolvedTargetList is empty. Target list file should be uploaded before running this search. UI validator should prevent this call");
    return false;
  }

  /**
   * Maps a coordinate system reference name to the epoch text used as a propagation target, or
   * returns null for no propagation. Null is returned for a null or empty name, an unknown
   * reference, or an epoch that is null, empty or exactly "2000". Worked example: epoch "J2015.5."
   * loses its trailing dot to become "J2015.5", then its leading letter to give "2015.5".
   */
  private static String getParsedRef(String ref) {
    
    if(ref == null || ref.isEmpty()){
      return null;
    }
    CoordSysItem item = CoordSysReferences.getInstance().getCoordSys(ref);
    if(item == null){
      return null;
    }
    
    String value = item.getEpoch();
    if(value == null || "2000".equals(value) || value.isEmpty()){
      return null;
    }
    
    if(value.endsWith(".")){
      value = value.substring(0, value.length()-1);
    }
    
    char c = value.charAt(0);
    if(Character.isLetter(c)){
      return value.substring(1, value.length());
    }
    return value;
  }

  /**
   * Get the geometrical conditions resulted from the file upload.
   * prerequisite: File must be uploaded and parsed prior to call this
   * method.
   */
  private static boolean buildTargetListCondition(
      TapGuiResolvedTargetHandler resolvedTargetListHandler,
      GeometricalFilePresenter.View view,
      String inputTable,
      String raColumn,
      String decColumn,
      String refRa,
      String refDec,
      MetadataLinkedQuery metadataQuery,
      List<String> humanReadableConditionList) {
    
    // Returns true only when the query was rewritten as a server-table join. The per-target circle
    // path returns false even though it adds conditions.
    List<TapGuiResolvedTarget> resolvedTargetList = resolvedTargetListHandler.getResolvedTargetList();
    if(resolvedTargetList==null || resolvedTargetList.size() <= 0){
      Log.debug("ResolvedTargetList is empty. Target list file should be uploaded before running this search. UI validator should prevent this call");
      return false;
    }

    boolean changedQuery = false;
    // A non-blank effective table means the targets are held server-side and are joined in the
    // query. Otherwise each target is written into the query as its own circle.
    String serverTable = resolvedTargetListHandler.getEffectiveTable();
    if(serverTable != null && !serverTable.trim().isEmpty()){
      
      changedQuery = true;
      
      String parsedRefRa = getParsedRef(refRa);
      String parsedRefDec = getParsedRef(refDec);

      // Propagation needs an epoch from both references; if either lookup gives null, the join is
      // made without propagation.
      if(parsedRefRa == null || parsedRefDec == null){
        // -- NO propagation
        
        createQueryConditionWithoutPropagation(
            view,
            inputTable,
            raColumn,
            decColumn, 
            metadataQuery,
            serverTable);
        
      }else{
        // Propagation
        createQueryConditionWithPropagation(
            view,
            inputTable, 
            raColumn, 
            decColumn, 
            parsedRefRa, 
            parsedRefDec, 
            metadataQuery, 
            serverTable);
      }

    }else{

      // Per-target path: one circle condition per resolved target, passed to the query as a single
      // list.
      int targetListsize = resolvedTargetList.size();
      
      List<String> geometricalConditionList = new ArrayList<String>();
      Log.debug("File with " + targetListsize + " target(s) is selected");
      Log.debug("view.getGeometricalFileView().getRegionOfInterest()=" + view.getRegionOfInterest());
      // Only a CIRCLE region produces conditions here; any other region leaves the query and
      // summaries untouched.
      switch(view.getRegionOfInterest())
      {
        case CIRCLE:
          Float radius = Float.parseFloat(view.getRadius());
          RadiusUnit radiusUnit = view.getRadiusUnit();
          Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);
          Log.debug("radiusDegrees = " + radiusDegrees);
          
          ReferenceSystem refSystem = ReferenceSystem.ICRS;
          String geometricalQuery;
          for(TapGuiResolvedTarget resolvedTarget : resolvedTargetList){

            if(resolvedTarget.hasEpochPropagationInfo()){
              geometricalQuery = buildGeometricalQueryStringCircle(
                  inputTable,
                  raColumn,
                  decColumn,
                  refSystem,
                  resolvedTarget.getRaDegrees(),
                  resolvedTarget.getDecDegrees(),
                  radiusDegrees,
                  resolvedTarget.getPmRa(),
                  resolvedTarget.getPmDec(),
                  resolvedTarget.getParallax(),
                  resolvedTarget.getRadialVelocity());
              
            }else{
              geometricalQuery = buildGeometricalQueryStringCircle(
                  inputTable,
                  raColumn,
                  decColumn,
                  refSystem,
                  resolvedTarget.getRaDegrees(),
                  resolvedTarget.getDecDegrees(),
                  radiusDegrees);
            }
            geometricalConditionList.add(geometricalQuery);
          }
          
          metadataQuery.addGeometricalWhereConditions(geometricalConditionList);
          
          // The list comes from the name uploader or the equatorial one, as the search option says.
          boolean byName = view.getGeometricalSearchOption() == GeometricalSearchOption.TARGET_NAME;
          String humanReadableCondition
          = "Search by " + (byName ? "NAME" : "EQUATORIAL Coordinates") + " -> Target in Circle -> Targets read from file '"
          + (byName ? view.getTargetListFileUploader().getUploadedFileName() : view.getEquatorialCoordinateListFileUploader().getUploadedFileName()) + "'. "
          + "Radius = " + radius + " " + radiusUnit.getDisplayValue();

          humanReadableConditionList.add(humanReadableCondition);
          break;

        default:
          break;
      }
    }

    return changedQuery;
  }

  /**
   * Without existing where conditions, the propagated join is written directly into metadataQuery.
   * With them, the join, its distance column and its TOP limit move to a new inner query. The
   * outer query keeps its conditions with table prefixes stripped, so they refer to the inner
   * query's output columns.
   */
  private static void createQueryConditionWithPropagation(
      GeometricalFilePresenter.View view, 
      String inputTable, 
      String raColumn, 
      String decColumn, 
      String refRa, 
      String refDec, 
      MetadataLinkedQuery metadataQuery, 
      String serverTable)
  {
    Float radius = Float.parseFloat(view.getRadius());
    RadiusUnit radiusUnit = view.getRadiusUnit();

    if(metadataQuery.hasWhereConditions()){
      // removeSchemaTableFromAttrs edits the AttributeLite objects in this array through
      // setAttributeId.
      AttributeLite[] attributes = metadataQuery.getSelectAttributes();
      Integer top = metadataQuery.getTopLimit();

      MetadataQuery innerQuery 
        = createInnerTargetQuery(inputTable, top, raColumn, decColumn, refRa, refDec, serverTable, radius, radiusUnit);
      
      removeSchemaTableFromAttrs(attributes);
      
      List<String> whereAttrs = new ArrayList<String>();
      // whereAttrs gathers, without duplicates, every bare column name used in the condition map
      // and the condition block.
      removeSchemaTableFromConditionsMap(metadataQuery, whereAttrs);
      
      removeSchemaTableFromConditionsBlock(metadataQuery, inputTable, whereAttrs);
      
      // With explicit outer columns, each column used in a condition is added to the select if it
      // is missing. With none, "*" is selected instead.
      if(metadataQuery.getSelectAttributes().length > 0){
        for(String attr : whereAttrs){
          if(!metadataQuery.hasSelectAttribute(attr)){
            metadataQuery.addSelectAttribute(new AttributeLite(attr, attr));  
          }
        }
        
      }else{
        metadataQuery.addSelectAttribute(new AttributeLite("*", null));
      }
      // The target fields are read from the inner query by the alias names it gave them.
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_ID, "ID"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_RA, "RA"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_DEC, "DEC"));
      
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_PARALLAX, "TARGET_PARALLAX"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_PM_RA, "PM_RA"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_PM_DEC, "PM_DEC"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_RADIAL_VELOCITY, "RADIAL_VELOCITY"));
      metadataQuery.addSelectAttribute(new AttributeLite(TARGET_FIELD_DISTANCE, TARGET_FIELD_DISTANCE));
      
      // The TOP limit was already handed to the inner query, so clearing it here keeps it from
      // applying at both levels.
      metadataQuery.clearTopLimit();
      metadataQuery.setInnerQuery(innerQuery);
    
    }else{
      createTargetPropagationQuery(
          metadataQuery, 
          inputTable, 
          raColumn, 
          decColumn, 
          refRa, 
          refDec, 
          serverTable, 
          radius, 
          radiusUnit);
    }
  }
  
  /**
   * Cuts each attribute id after its last dot, e.g. "cat.src.ra" becomes "ra". An id whose
   * remainder would be "*" keeps its qualifier, and an id with no dot is left unchanged.
   */
  private static void removeSchemaTableFromAttrs(AttributeLite[] attributes) {

    if(attributes == null){
      return;
    }
    
    for(int i=0; i < attributes.length; i++){
      AttributeLite a = attributes[i];
      String id = a.getAttributeId();
      
      int p = id.lastIndexOf('.');
      if(p >= 0){
        String newId = id.substring(p + 1);
        
        if(!newId.equals("*")){
          a.setAttributeId(newId);
        }
      }
    }
  }


  /**
   * Collects the column names that follow "inputTable." in each space-separated token, then
   * deletes every "inputTable." from the block. Example: table "cat", block "cat.mag < 5 AND
   * (cat.flag=1)" gives keys "mag" and "flag" and the new block "mag < 5 AND (flag=1)". The table
   * name is used as a regular expression pattern in replaceAll.
   */
  private static void removeSchemaTableFromConditionsBlock(MetadataQuery metadataQuery, String inputTable, List<String> whereAttrs) {
    String whereConditionBlock = metadataQuery.getWhereConditionBlock();
    String[] items = whereConditionBlock.split(" ");
    String patternItem = inputTable + ".";
    int p;
    for(String item : items){
      p = item.indexOf(patternItem);
      if(p >= 0){
        
        String newKey = findKey(item, patternItem, p);

        if(!whereAttrs.contains(newKey)){
          whereAttrs.add(newKey);
        }
      }
    }
    
    String pattern = inputTable + "\\.";
    String newConditionBlock = whereConditionBlock.replaceAll(pattern, "");
    metadataQuery.setWhereConditionBlock(newConditionBlock);
  }

  /**
   * Returns the identifier that follows the table prefix at position p.
   */
  private static String findKey(String item, String patternItem, int p) {
    int index;
    int size;
    char c;
    // Scans from just past the prefix while characters are letters, digits or '_'. Example: item
    // "(cat.mag>5)", prefix "cat.", p=1 gives start 5 and returns "mag". If nothing follows the
    // prefix, the result is "".
    int start = p + patternItem.length();
    index = start;
    size = item.length();
    for(; index < size; index++){
      c = item.charAt(index);
      if(!Character.isLetterOrDigit(c) && c != '_' )
      {
        break;
      }
    }
    return item.substring(start, index);
  }

  /**
   * Replaces the query's condition map with a copy whose keys are cut after their last dot,
   * keeping each value. A null map leaves the query and whereAttrs unchanged.
   */
  private static void removeSchemaTableFromConditionsMap(MetadataQuery metadataQuery, List<String> whereAttrs) {
    
    WhereConditionMap<String, String> whereConditionMap = metadataQuery.getWhereConditions();
    if(whereConditionMap != null){
      WhereConditionMap<String, String> newMap = new WhereConditionMap<String, String>();
      int p;
      String newKey;

      for(String key : whereConditionMap.getKeys()){
        p = key.lastIndexOf('.');
        if(p >= 0){
          newKey = key.substring(p+1);
        }else{
          newKey = key;
        }
        newMap.put(newKey, whereConditionMap.getValue(key));

        if(!whereAttrs.contains(newKey)){
          whereAttrs.add(newKey);
        }
      }
      metadataQuery.setWhereConditions(newMap);
    }
  }

  /**
   * Joins the uploaded target table, as "temp", with the catalogue table, selecting the catalogue
   * columns (inputTable.* when none are chosen), the target fields and a per-row distance. The
   * only filter added keeps pairs where the target lies within the radius of the catalogue row.
   */
  private static void createQueryConditionWithoutPropagation(
      GeometricalFilePresenter.View view, 
      String inputTable, 
      String raColumn, 
      String decColumn, 
      MetadataQuery metadataQuery, 
      String serverTable)
  {
    if(metadataQuery.getSelectAttributes() == null || metadataQuery.getSelectAttributes().length == 0){
      metadataQuery.addSelectAttribute(new AttributeLite(inputTable + ".*", null));
    }
    
    metadataQuery.addSelectAttribute(new AttributeLite("temp.id AS target_id", "ID"));
    metadataQuery.addSelectAttribute(new AttributeLite("temp.ra AS target_ra", "RA"));
    metadataQuery.addSelectAttribute(new AttributeLite("temp.dec AS target_dec", "DEC"));
    
    metadataQuery.addSelectAttribute(new AttributeLite("temp.parallax AS target_parallax", "TARGET_PARALLAX"));
    metadataQuery.addSelectAttribute(new AttributeLite("temp.pm_ra AS target_pm_ra", "PM_RA"));
    metadataQuery.addSelectAttribute(new AttributeLite("temp.pm_dec AS target_pm_dec", "PM_DEC"));
    metadataQuery.addSelectAttribute(new AttributeLite("temp.radial_velocity AS target_radial_velocity", "RADIAL_VELOCITY"));
    
    // Start and end epochs are both 2000, so EPOCH_PROP_POS leaves the target position where it
    // is; the distance is effectively to the unpropagated target.
    String distance
      = "DISTANCE("
      +     "POINT('ICRS', " + inputTable + "." + raColumn + ", " + inputTable + "." + decColumn + "), "
      +     "POINT" + "('" + "ICRS" + "', "
      +       "COORD1("
      +         "EPOCH_PROP_POS("
      +             "temp.ra, "
      +             "temp.dec, "
      +             "temp.parallax, "
      +             "temp.pm_ra, "
      +             "temp.pm_dec, "
      +             "temp.radial_velocity, "
      +             "2000, "
      +             "2000"
      +         ")"
      +       "),"
      +       "COORD2("
      +         "EPOCH_PROP_POS("
      +             "temp.ra, "
      +             "temp.dec, "
      +             "temp.parallax, "
      +             "temp.pm_ra, "
      +             "temp.pm_dec, "
      +             "temp.radial_velocity, "
      +             "2000, "
      +             "2000"
      +         ")"
      +       ")"
      +     ")"
      + ") as target_distance";

    metadataQuery.addSelectAttribute(new AttributeLite(distance, TARGET_FIELD_DISTANCE));
    
    // A cross product of targets and catalogue rows, narrowed only by the CONTAINS condition
    // below.
    metadataQuery.setFrom(serverTable + " AS " + TARGET_RESOLVER_JOB_TABLE_ALIAS + ", " + inputTable);

    Float radius = Float.parseFloat(view.getRadius());
    RadiusUnit radiusUnit = view.getRadiusUnit();
    Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);

    // Testing the target point against a circle around each catalogue row selects the same pairs
    // as a circle around the target.
    String whereCond
      = "CONTAINS("
      + "POINT('ICRS', temp.ra, temp.dec ),"
      + "CIRCLE('ICRS', " + inputTable + "." + raColumn + ", " + inputTable + "." + decColumn + ", " + radiusDegrees + "))";

    List<String> geometricalConditionList = new ArrayList<String>();
    geometricalConditionList.add(whereCond);
    metadataQuery.addGeometricalWhereConditions(geometricalConditionList);
  }


  /**
   * The column point is always ICRS, and the circle frame is referenceSystem in its string form.
   * The centre values are inserted as given, so they must already be numeric text in degrees.
   */
  private static String buildGeometricalQueryStringCircle(
      String table,
      String raColumn,
      String decColumn,
      ReferenceSystem referenceSystem,
      String raDegrees,
      String decDegrees,
      Double radiusDegrees)
  {
    Log.debug("Inside buildGeometricalQueryStringCircle()");
    String geometricalQuery
      = "CONTAINS(POINT('ICRS'," + table + "." + raColumn + "," + table + "." + decColumn+ ")," 
      + "CIRCLE" + "('" + referenceSystem + "'," + raDegrees + "," + decDegrees + "," + radiusDegrees + "))";

    Log.debug("End buildGeometricalQueryStringCircle()");
    return geometricalQuery;
  }

  /**
   * The circle centre is COORD1 and COORD2 of the target propagated from epoch 2000 to the table's
   * reference epoch. EPOCH_PROP_POS takes parallax before the proper motions, an order that
   * differs from this method's parameters, so keep the concatenation order when editing.
   */
  private static String buildGeometricalQueryStringCircle(
      String table,
      String raColumn,
      String decColumn,
      ReferenceSystem referenceSystem,
      String raDegrees,
      String decDegrees,
      Double radiusDegrees,
      String pmRa,
      String pmDec,
      String parallax,
      String radialVelocity)
  {
    Log.debug("Inside buildGeometricalQueryStringCircle()");
    String ref = getRef(table);
    String epochProp =
        "EPOCH_PROP_POS("
      +      raDegrees
      + "," + decDegrees
      + "," + parallax
      + "," + pmRa
      + "," + pmDec
      + "," + radialVelocity
      + "," + 2000
      + "," + ref
      + ")";
    
    String geometricalQuery
      = "CONTAINS(POINT('ICRS',"+ table + "." + raColumn + "," + table + "." + decColumn + "),"
      + "CIRCLE('" + referenceSystem + "',"
      + "COORD1(" + epochProp + "),"
      + "COORD2(" + epochProp + "),"
      + radiusDegrees
      + "))";

    Log.debug("End buildGeometricalQueryStringCircle()");
    return geometricalQuery;
  }
  
  /**
   * Reference epoch: the table's own if defined, else the default one,
   * else 2015.
   */
  private static String getRef(String table){
    
    // The returned text is inserted unquoted into EPOCH_PROP_POS as the target epoch, so it must
    // be a plain number.
    CoordinatesReferences coordinatesReference = CoordinatesReferences.getInstance();
    String ref = coordinatesReference.getReference(table);
    if(ref != null){
      return ref;
    }
    
    ref = coordinatesReference.getReference(CoordinatesReferences.DEFAULT_REFERENCE);
    if(ref != null){
      return ref;
    }
        
    return "2015";
  }

  /**
   * Converts ranges into a box centre and full widths. Example: RA 10 to 12 and Dec -5 to 5 give
   * centre (11, 0) with widths 2 and 10. Bounds are used in the order given and are not sorted.
   */
  private static String buildGeometricalQueryStringBox(
      String table,
      String raColumn,
      String decColumn,
      ReferenceSystem referenceSystem,
      Double raRangeStartDegrees,
      Double raRangeEndDegrees,
      Double decRangeStartDegrees,
      Double decRangeEndDegrees)
  {
    Log.debug("Inside buildGeometricalQueryStringBox()");
    Double raCenter = (raRangeStartDegrees + raRangeEndDegrees) / 2.0;
    Double decCenter = (decRangeStartDegrees + decRangeEndDegrees) / 2.0;
    Double raArmSize = raRangeEndDegrees - raRangeStartDegrees;
    Double decArmSize = decRangeEndDegrees - decRangeStartDegrees;
    String geometricalQuery
      = "CONTAINS(POINT('ICRS'," + table + "." + raColumn + "," + table + "." + decColumn+ ")," 
      + "BOX" + "('" + referenceSystem + "'," + raCenter + "," + decCenter + "," + raArmSize + "," +  decArmSize + "))";

    Log.debug("End buildGeometricalQueryStringBox()");
    return geometricalQuery;
  }

  /**
   * The inner query reads from the catalogue table, selects all its columns labelled "MainAttrs"
   * and carries the outer TOP limit, if any. Because its select is already non-empty, the
   * propagation builder adds no second inputTable.*.
   */
  private static MetadataQuery createInnerTargetQuery(
      String inputTable,
      Integer top,
      String raColumn,
      String decColumn,
      String refRa,
      String refDec,
      String serverTable, 
      Float radius, 
      RadiusUnit radiusUnit)
  {
    MetadataQuery query = new MetadataQuery(inputTable);
    
    query.addSelectAttribute(new AttributeLite(inputTable + ".*", "MainAttrs"));
    if(top != null){
      query.setTopLimit(top);
    }
    
    /* Cross match propagation */
    createTargetPropagationQuery(
        query, 
        inputTable, 
        raColumn, 
        decColumn, 
        refRa, 
        refDec, 
        serverTable, 
        radius, 
        radiusUnit);

    return query;
  }

  /**
   * Writes the propagated join into query: the target columns, the distance between each catalogue
   * row and the propagated target, FROM serverTable AS temp with the catalogue table, and a
   * CONTAINS filter. COORD1 uses refRa and COORD2 uses refDec as target epochs, so each coordinate
   * is propagated to its own reference epoch.
   */
  private static void createTargetPropagationQuery(
      MetadataQuery query,
      String inputTable, 
      String raColumn, 
      String decColumn, 
      String refRa, 
      String refDec, 
      String serverTable, 
      Float radius, 
      RadiusUnit radiusUnit)
  {
    if(query.getSelectAttributes() == null || query.getSelectAttributes().length == 0){
      query.addSelectAttribute(new AttributeLite(inputTable + ".*", null));
    }
    
    query.addSelectAttribute(new AttributeLite("temp.id AS target_id", "ID"));
    query.addSelectAttribute(new AttributeLite("temp.ra AS target_ra", "RA"));
    query.addSelectAttribute(new AttributeLite("temp.dec AS target_dec", "DEC"));
    
    query.addSelectAttribute(new AttributeLite("temp.parallax AS target_parallax", "TARGET_PARALLAX"));
    query.addSelectAttribute(new AttributeLite("temp.pm_ra AS target_pm_ra", "PM_RA"));
    query.addSelectAttribute(new AttributeLite("temp.pm_dec AS target_pm_dec", "PM_DEC"));
    query.addSelectAttribute(new AttributeLite("temp.radial_velocity AS target_radial_velocity", "RADIAL_VELOCITY"));

    String epochPropagationRa
        = "EPOCH_PROP_POS(temp.ra, temp.dec, temp.parallax, temp.pm_ra, temp.pm_dec, temp.radial_velocity, 2000, "  + refRa + ")";

    String epochPropagationDec
        = "EPOCH_PROP_POS(temp.ra, temp.dec, temp.parallax, temp.pm_ra, temp.pm_dec, temp.radial_velocity, 2000, "  + refDec + ")";

    String inputTablePointData = "'ICRS', " + inputTable + "." + raColumn + ", " + inputTable + "." + decColumn;
    String inputTablePoint = "(" + inputTablePointData + ")";

    // The newlines and tabs only lay out the generated query text; they do not change its meaning.
    String propagationPointData = "'ICRS',\n"
        + "\t\t\t\tCOORD1(" + epochPropagationRa + "),\n"
        + "\t\t\t\tCOORD2(" + epochPropagationDec + ")";
    String propagationPoint = "(" + propagationPointData + ")";

    String distance
      = "DISTANCE(\n"
      + "\t\t\tPOINT" + inputTablePoint + ",\n"
      + "\t\t\t" + "POINT" + propagationPoint + "\n"
      + "\t\t)" + " AS " + TARGET_FIELD_DISTANCE;
    query.addSelectAttribute(new AttributeLite(distance, TARGET_FIELD_DISTANCE));
    
    query.setFrom(serverTable + " AS " + TARGET_RESOLVER_JOB_TABLE_ALIAS + ", " + inputTable);

    Double radiusDegrees = TapGuiConversionUtils.convertRadiusToDegrees(radius, radiusUnit);

    // A target is kept when its propagated position falls within the radius, in degrees, of the
    // catalogue row.
    String whereCond =
        "\n"
        + "\t\tCONTAINS(\n"
        + "\t\t\tPOINT" + propagationPoint + ",\n"
        + "\t\t\t" + "CIRCLE" + "(" + inputTablePointData + "," + radiusDegrees + "))";
    
    List<String> geometricalConditionList = new ArrayList<String>();
    geometricalConditionList.add(whereCond);
    query.addGeometricalWhereConditions(geometricalConditionList);
  }
  
}
