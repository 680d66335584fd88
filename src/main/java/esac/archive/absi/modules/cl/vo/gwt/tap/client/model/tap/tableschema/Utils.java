/*
 * Decodes and encodes the bit-mask flags that mark TAP columns (ra, dec, flux, mag, primary key,
 * external info) and tables (RA/Dec, cross-match). It also turns these flags into tree icon
 * choices, RA/Dec column lookups and external documentation links. Column flags come in as text
 * through convertTapTableFlag and go back out as ids through getFlagIds; the other methods test
 * bits of an int already stored on a column or table. External links are built in two steps:
 * getExternalUrlIfRequired makes the URL for a flagged column, and getExternalLink wraps it in an
 * HTML anchor.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree.TableTreeWidgetFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.WidgetIconType;

import java.util.List;

public class Utils {

    /**
     * Table type flags, tested as bits: 1 marks a table with RA/Dec, 2 a cross-match table, and 0
     * neither.
     */
    public static final int TAP_TABLE_TYPE_NORMAL = 0;
    public static final int TAP_TABLE_TYPE_RADEC = 1;
    public static final int TAP_TABLE_TYPE_XMATCH = 2;
    /**
     * Column flags, one bit each, so they combine into one int; for example RA plus PK is 17.
     */
    public static final int TAP_COLUMN_TABLE_FLAG_RA = 1;
    public static final int TAP_COLUMN_TABLE_FLAG_DEC = 2;
    public static final int TAP_COLUMN_TABLE_FLAG_FLUX = 4;
    public static final int TAP_COLUMN_TABLE_FLAG_MAG = 8;
    public static final int TAP_COLUMN_TABLE_FLAG_PK = 16;
    /**
     * Bit that tells getExternalUrlIfRequired to build a documentation URL for the column; it has
     * no text id, so getFlagIds never emits it.
     */
    public static final int TAP_COLUMN_REQUIRE_EXTERNAL_INFO = 32;
    /**
     * Text ids matched case-insensitively by convertTapTableFlag and written by getFlagIds, one
     * for each named column flag bit above.
     */
    public static final String TAP_COLUMN_TABLE_FLAG_ID_RA = "ra";
    public static final String TAP_COLUMN_TABLE_FLAG_ID_DEC = "dec";
    public static final String TAP_COLUMN_TABLE_FLAG_ID_FLUX = "flux";
    public static final String TAP_COLUMN_TABLE_FLAG_ID_MAG = "mag";
    public static final String TAP_COLUMN_TABLE_FLAG_ID_PK = "pk";

    /**
     * Turns a flag string into a bit-mask. Null gives 0, and a plain integer such as "16" is
     * returned as is; otherwise each comma-separated part is converted on its own and the results
     * are summed.
     */
    public static int convertTapTableFlag(String flag) {
        if (flag == null) {
            return 0;
        }
        // Trying a number first lets callers pass an already-encoded mask through unchanged.
        try {
            return Integer.parseInt(flag);
        } catch (NumberFormatException e) {
            // not an int
        }
        String[] flags;
        String t;
        int fValue = 0;
        // Each part goes back through this method, so "ra,dec" becomes 1 + 2 = 3; because parts
        // are added rather than OR-ed, a repeated id is counted again.
        if (flag.indexOf(',') >= 0) {
            flags = flag.split(",");
            for (String f : flags) {
                fValue += convertTapTableFlag(f);
            }
        } else {
            // Ids are trimmed and compared ignoring case, so " RA " gives 1; an unknown id falls
            // through and yields 0.
            t = flag.trim();
            if (TAP_COLUMN_TABLE_FLAG_ID_RA.equalsIgnoreCase(t)) {
                return TAP_COLUMN_TABLE_FLAG_RA;
            } else if (TAP_COLUMN_TABLE_FLAG_ID_DEC.equalsIgnoreCase(t)) {
                return TAP_COLUMN_TABLE_FLAG_DEC;
            } else if (TAP_COLUMN_TABLE_FLAG_ID_FLUX.equalsIgnoreCase(t)) {
                return TAP_COLUMN_TABLE_FLAG_FLUX;
            } else if (TAP_COLUMN_TABLE_FLAG_ID_MAG.equalsIgnoreCase(t)) {
                return TAP_COLUMN_TABLE_FLAG_MAG;
            } else if (TAP_COLUMN_TABLE_FLAG_ID_PK.equalsIgnoreCase(t)) {
                return TAP_COLUMN_TABLE_FLAG_PK;
            }

        }
        return fValue;
    }

    /**
     * True when the RA bit or the DEC bit is set; for example 2 gives true and 4 gives false.
     */
    public static boolean isRaOrDec(int flags) {
        if ((flags & TAP_COLUMN_TABLE_FLAG_RA) > 0) {
            return true;
        }
        if ((flags & TAP_COLUMN_TABLE_FLAG_DEC) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inverse of convertTapTableFlag for the five named bits, emitted in the fixed order ra, dec,
     * flux, mag, pk. For example 17 gives "ra,pk", and 0 or 32 give an empty string.
     */
    public static String getFlagIds(int flags) {
        StringBuilder sb = new StringBuilder();
        // firstTime keeps a comma off the front, so only entries after the first are preceded by
        // one.
        boolean firstTime = true;
        if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_RA) > 0) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(TAP_COLUMN_TABLE_FLAG_ID_RA);
        }
        if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_DEC) > 0) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(TAP_COLUMN_TABLE_FLAG_ID_DEC);
        }
        if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_FLUX) > 0) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(TAP_COLUMN_TABLE_FLAG_ID_FLUX);
        }
        if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_MAG) > 0) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(TAP_COLUMN_TABLE_FLAG_ID_MAG);
        }
        if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_PK) > 0) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(",");
            }
            sb.append(TAP_COLUMN_TABLE_FLAG_ID_PK);
        }
        return sb.toString();
    }

    /**
     * True only if the columns together have both an RA bit and a DEC bit set, whether in the same
     * column or in different ones; a null or empty list gives false.
     */
    public static boolean isRaDecFound(List<DbColumn> columns) {
        if (columns == null) {
            return false;
        }
        boolean raFound = false;
        boolean decFound = false;
        int flags;
        for (DbColumn column : columns) {
            flags = column.getFlags();
            if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_RA) > 0) {
                raFound = true;
            }
            if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_DEC) > 0) {
                decFound = true;
            }
        }
        return raFound && decFound;
    }

    public static boolean isPrimaryKey(int flags) {
        return (flags & Utils.TAP_COLUMN_TABLE_FLAG_PK) > 0;
    }

    /**
     * Picks the icon for a table type in the shared or unshared family. The cross-match bit wins
     * over the RA/Dec bit, so a type of 3 gives an Xmatch icon, and 0 gives Normal.
     */
    public static TableTreeWidgetFunctions.WidgetIconType getWidgetIconType(int flagsTableType, boolean shared) {
        if (shared) {
            if ((flagsTableType & Utils.TAP_TABLE_TYPE_XMATCH) > 0) {
                return TableTreeWidgetFunctions.WidgetIconType.XmatchShared;
            } else if ((flagsTableType & Utils.TAP_TABLE_TYPE_RADEC) > 0) {
                return TableTreeWidgetFunctions.WidgetIconType.RaDecShared;
            }
            return TableTreeWidgetFunctions.WidgetIconType.NormalShared;
        } else {
            if ((flagsTableType & Utils.TAP_TABLE_TYPE_XMATCH) > 0) {
                return TableTreeWidgetFunctions.WidgetIconType.Xmatch;
            } else if ((flagsTableType & Utils.TAP_TABLE_TYPE_RADEC) > 0) {
                return TableTreeWidgetFunctions.WidgetIconType.RaDec;
            }
            return TableTreeWidgetFunctions.WidgetIconType.Normal;
        }
    }

    /**
     * Checks that an icon belongs to the family matching the shared flag, so an unshared icon for
     * a shared table, or null, gives false.
     */
    public static boolean isCorrectIconType(TableTreeWidgetFunctions.WidgetIconType iconType, boolean shared) {
        if (shared) {
            return iconType == TableTreeWidgetFunctions.WidgetIconType.XmatchShared || iconType == TableTreeWidgetFunctions.WidgetIconType.RaDecShared || iconType == TableTreeWidgetFunctions.WidgetIconType.NormalShared;
        } else {
            return iconType == TableTreeWidgetFunctions.WidgetIconType.Xmatch || iconType == TableTreeWidgetFunctions.WidgetIconType.RaDec || iconType == TableTreeWidgetFunctions.WidgetIconType.Normal;
        }
    }

    /**
     * Same mapping as getWidgetIconType, for the WidgetIconType enum of the tree2 package.
     */
    public static WidgetIconType getWidgetIconType2(int flagsTableType, boolean shared) {
        if (shared) {
            if ((flagsTableType & Utils.TAP_TABLE_TYPE_XMATCH) > 0) {
                return WidgetIconType.XmatchShared;
            } else if ((flagsTableType & Utils.TAP_TABLE_TYPE_RADEC) > 0) {
                return WidgetIconType.RaDecShared;
            }
            return WidgetIconType.NormalShared;
        } else {
            if ((flagsTableType & Utils.TAP_TABLE_TYPE_XMATCH) > 0) {
                return WidgetIconType.Xmatch;
            } else if ((flagsTableType & Utils.TAP_TABLE_TYPE_RADEC) > 0) {
                return WidgetIconType.RaDec;
            }
            return WidgetIconType.Normal;
        }
    }

    /**
     * Same family check as isCorrectIconType, for the tree2 WidgetIconType enum.
     */
    public static boolean isCorrectIconType2(WidgetIconType iconType, boolean shared) {
        if (shared) {
            return iconType == WidgetIconType.XmatchShared || iconType == WidgetIconType.RaDecShared || iconType == WidgetIconType.NormalShared;
        } else {
            return iconType == WidgetIconType.Xmatch || iconType == WidgetIconType.RaDec || iconType == WidgetIconType.Normal;
        }
    }

    /**
     * Finds the RA and DEC columns of the named table and returns them as {raName, decName, raRef,
     * decRef}. It returns null when tableData has no columns for that name, and leaves a slot null
     * when no column carries that flag.
     */
    public static String[] getRaDecColumns(TableData tableData, String qualifiedTableName) {
        List<DbColumn> columns = tableData.getColumnsForTable(qualifiedTableName);
        if (columns == null) {
            return null;
        }
        String [] raDec = new String[4];
        int flags;
        // A later matching column overwrites an earlier one, and because of the else-if a column
        // with both bits set only fills the RA slots.
        for (DbColumn column : columns) {
            flags = column.getFlags();
            if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_RA) > 0) {
                raDec[0] = column.getName();
                raDec[2] = column.getRef();
            } else if ((flags & Utils.TAP_COLUMN_TABLE_FLAG_DEC) > 0) {
                raDec[1] = column.getName();
                raDec[3] = column.getRef();
            }
        }
        return raDec;
    }

    /**
     * True when the external-info bit 32 is set; for example flags 33 gives true.
     */
    public static boolean isColumnDescUrlLinkRequired(int flags) {
        return (flags & TAP_COLUMN_REQUIRE_EXTERNAL_INFO) > 0;
    }

    /**
     * Unwraps the base URL from the link settings; with no settings there is no URL.
     */
    public static String getExternalUrlIfRequired(DbColumn column, TapExternalLinkInfo tapExternalLinkInfo) {
        if (tapExternalLinkInfo == null) {
            return null;
        }
        String externalBaseUrl = tapExternalLinkInfo.getExternalBaseUrl();
        return getExternalUrlIfRequired(column, externalBaseUrl);
    }

    /**
     * Builds base/schema/table/column; for example base "B", schema "s", table "t" and column "c"
     * give "B/s/t/c". It returns null for a null column, a column without bit 32, or a column not
     * yet attached to a table.
     */
    public static String getExternalUrlIfRequired(DbColumn column, String externalBaseUrl) {
        if (column == null) {
            return null;
        }
        String externalUrl = null;
        int columnFlags = column.getFlags();
        DbTable table = column.getTable();
        if (isColumnDescUrlLinkRequired(columnFlags) && table != null) {
            String schemaName = table.getSchemaName();
            String tableName = table.getName();
            String columnName = column.getName();
            externalUrl = externalBaseUrl + "/" + schemaName + "/" + tableName + "/" + columnName;
        }
        return externalUrl;
    }

    /**
     * Wraps the URL in an HTML anchor using the configured target and link text, with a leading
     * line break when the settings ask for a new line. It returns an empty string when there are
     * no settings.
     */
    public static String getExternalLink(String url, TapExternalLinkInfo tapExternalLinkInfo) {
        if (tapExternalLinkInfo == null) {
            return "";
        }
        String targetid = tapExternalLinkInfo.getExternalTabId();
        String txt = tapExternalLinkInfo.getExternalLinkText();
        boolean newLine = tapExternalLinkInfo.isUseNewLine();
        if (newLine) {
            return "<br/><a href=\"" + url + "\" target=\"" + targetid + "\">" + txt + "</a>";
        }
        return "<a href=\"" + url + "\" target=\"" + targetid + "\">" + txt + "</a>";
    }

}
