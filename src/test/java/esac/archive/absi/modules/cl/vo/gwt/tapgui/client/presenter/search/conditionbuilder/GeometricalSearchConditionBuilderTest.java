/*
 * Calls GeometricalSearchConditionBuilder.buildGeometricalPanelConditions with a fake Form that
 * serves as both the position view and the file view, and checks the WHERE and FROM text it
 * writes. Position cases set text boxes or fields directly. File cases go through answer(), which
 * fires SubmitCompleteEvent on an uploader's FormPanel so that the uploader parses the text as a
 * server reply and keeps the resulting targets. The static registries CoordSysReferences and
 * CoordinatesReferences are filled by some tests and change the output from then on.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.conditionbuilder;

import java.util.ArrayList;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysItem;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysReferences;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants.TargetNameResolver;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.CoordinatesReferences;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.*;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants.*;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.*;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file.*;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataLinkedQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownList;

/**
 * The cone and box conditions written from the position form and from the uploaded coordinate and
 * target-name files, whose lines the uploaders validate and convert.
 */
public class GeometricalSearchConditionBuilderTest extends GWTTestCase {
	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.Geometry"; }

	/**
	 * Each getter hands back a field, so a test changes the form by assigning fields between
	 * builds; the uploaders keep the targets from the last answer.
	 */
	static class Form implements GeometricalPositionPresenter.View, GeometricalFilePresenter.View {
		GeometricalSearchOption option = GeometricalSearchOption.EQUATORIAL;
		RegionOfInterest region = RegionOfInterest.CIRCLE;
		String radius = "1", name = "", lon, lat, lon1, lon2, lat1, lat2;
		RadiusUnit unit = RadiusUnit.DEG;
		TapGuiResolvedTarget target;
		TextBox ra = new TextBox(), dec = new TextBox(), ra1 = new TextBox(), ra2 = new TextBox(), dec1 = new TextBox();
		TextBox dec2 = new TextBox();
		MessagePanel messages = new MessagePanel();
		/**
		 * The target-name uploader writes its status and error texts into messages, which
		 * testTargetNamesFile reads at the end.
		 */
		TargetListFileUploader names = new TargetListFileUploader("t", "http://h/ctx/", messages);
		EquatorialCoordinatesFileUploader coords = new EquatorialCoordinatesFileUploader("t", "http://h/ctx/");

		public GeometricalSearchOption getGeometricalSearchOption() { return option; }
		public RegionOfInterest getRegionOfInterest() { return region; }
		public String getRadius() { return radius; }
		public RadiusUnit getRadiusUnit() { return unit; }
		public FieldOfViewPanel getFieldOfViewPanel() { return null; }
		public RadiusPanel getRadiusPanel() { return null; }
		public DropdownList getNameResolverListBox() { return null; }
		public String getTargetName() { return name; }
		public TargetNameResolver getTargetNameResolver() { return TargetNameResolver.SIMBAD; }
		public TextBox getRA() { return ra; }
		public TextBox getDec() { return dec; }
		public TextBox getRARangeStart() { return ra1; }
		public TextBox getRARangeEnd() { return ra2; }
		public TextBox getDecRangeStart() { return dec1; }
		public TextBox getDecRangeEnd() { return dec2; }
		public String getLongitude() { return lon; }
		public String getLatitude() { return lat; }
		public String getLongitudeRangeStart() { return lon1; }
		public String getLongitudeRangeEnd() { return lon2; }
		public String getLatitudeRangeStart() { return lat1; }
		public String getLatitudeRangeEnd() { return lat2; }
		public void setResolvedTarget(TapGuiResolvedTarget t) { }
		public TapGuiResolvedTarget getResolvedTarget() { return target; }
		public void clearResolvedTarget() { }
		public void setResolvingGoingOn() { }
		public boolean isResolvingTarget() { return false; }
		public TextBox getTargetNameTextBox() { return null; }
		public void hideResolvedTargetPanel() { }
		public void setNumMatchesTargetGivenByProposer(int n) { }
		public TargetListFileUploader getTargetListFileUploader() { return names; }
		public EquatorialCoordinatesFileUploader getEquatorialCoordinateListFileUploader() { return coords; }
	}

	/**
	 * In the expected call, the sixth field (130.23) moves to third place, the slot the file-table
	 * form below fills with temp.parallax; the 2000 and 2016.0 epochs are appended after the six
	 * values.
	 */
	private static final String VEGA = "Vega\t279.2347\t38.7837\t200.94\t286.23\t130.23\t-20.6";
	private static final String VEGA_2016 = "EPOCH_PROP_POS(279.2347,38.7837,130.23,200.94,286.23,-20.6,2000,2016.0)";

	private static MetadataLinkedQuery build(Form f, GeometrySearchType type, String ref) {
		MetadataLinkedQuery q = new MetadataLinkedQuery("cat.src");
		// The same Form goes in as both views, and the one reference is passed twice.
		GeometricalSearchConditionBuilder.buildGeometricalPanelConditions(type, f, f, "cat.src", "ra", "dec", ref, ref, q,
				new ArrayList<String>());
		// Every condition built in these tests is expected to switch the query to POST.
		assertEquals(HttpRequestMethod.POST, q.getHttpRequestMethod());
		return q;
	}

	private static String where(Form f) { return build(f, GeometrySearchType.POSITION, null).getWhere(); }

	/**
	 * The point is always ICRS on the table's qualified columns; only the circle's system, centre
	 * and radius in degrees vary.
	 */
	private static String cone(String system, String x, String y, String r) {
		return "CONTAINS(POINT('ICRS',cat.src.ra,cat.src.dec),CIRCLE('" + system + "'," + x + "," + y + "," + r + "))";
	}

	/**
	 * SubmitCompleteEvent's constructor is protected, hence the empty anonymous subclass.
	 */
	private static void answer(FormPanel form, String text) { form.fireEvent(new FormPanel.SubmitCompleteEvent(text) { }); }

	private static String eq(Form f, String r, RadiusUnit unit, String... coords) {
		// Two values fill the circle centre; four fill the box as RA start, RA end, Dec start and
		// Dec end.
		TextBox[] boxes = coords.length == 2 ? new TextBox[] {f.ra, f.dec} : new TextBox[] {f.ra1, f.ra2, f.dec1, f.dec2};
		f.region = coords.length == 2 ? RegionOfInterest.CIRCLE : RegionOfInterest.BOX;
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setText(coords[i]);
		}
		f.radius = r;
		f.unit = unit;
		return where(f);
	}

	public void testPositionConesAndBoxes() {
		Form f = new Form();
		// Sexagesimal input is trimmed and converted: 12h30m is 12.5 × 15 = 187.5°, -45:30:00 is
		// -45.5°, and 30 arcmin is 0.5°.
		assertEquals("WHERE " + cone("ICRS", "187.5", "-45.5", "0.5") + "=1", eq(f, "30", RadiusUnit.ARCMIN, " 12 30 00 ", "-45:30:00"));
		// 36 arcsec / 3600 = 0.01°.
		assertEquals("WHERE " + cone("ICRS", "187.25", "-0.5", "0.01") + "=1", eq(f, "36", RadiusUnit.ARCSEC, "187.25", "-0.5"));
		// A missing Dec gives no condition at all rather than an error string.
		assertEquals("", eq(f, "1", RadiusUnit.DEG, "187.25", ""));
		// RA 10–20 and Dec -5–5 become centre (15, 0) with width 10 and height 10.
		assertEquals("WHERE CONTAINS(POINT('ICRS',cat.src.ra,cat.src.dec),BOX('ICRS',15,0,10,10))=1",
				eq(f, "1", RadiusUnit.DEG, "10", "20", "-5", "5"));

		f.option = GeometricalSearchOption.GALACTIC;
		f.lon1 = "10";
		f.lon2 = "20";
		f.lat1 = "-5";
		f.lat2 = "5";
		// Same box numbers; only the BOX system follows the option, and the point stays ICRS.
		assertEquals("WHERE CONTAINS(POINT('ICRS',cat.src.ra,cat.src.dec),BOX('GALACTIC',15,0,10,10))=1", where(f));
		f.region = RegionOfInterest.CIRCLE;
		f.lon = "121.17";
		f.lat = "-21.57";
		f.radius = "2";
		assertEquals("WHERE " + cone("GALACTIC", "121.17", "-21.57", "2") + "=1", where(f));
	}

	public void testResolvedTargetName() {
		Form f = new Form();
		f.option = GeometricalSearchOption.TARGET_NAME;
		f.name = " M42 ";
		f.unit = RadiusUnit.ARCMIN;
		// A name without a resolved target gives no condition.
		assertEquals("", where(f));
		f.target = TargetResolverParser.parse("M42\t83.8220833\t-5.3911111\n");
		// The default radius "1" in ARCMIN is 1/60 = 0.016666666666666666°.
		assertEquals("WHERE " + cone("ICRS", "83.8220833", "-5.3911111", "0.016666666666666666") + "=1", where(f));
	}

	public void testCoordinatesFile() {
		Form f = new Form();
		f.radius = "3";
		f.unit = RadiusUnit.ARCMIN;
		// The pre wrapper, CRLF and the blank line are skipped. 01 00 00 becomes 15 and -00 30 00
		// becomes -0.5, 02h30m becomes 37.5 and +10d15m becomes 10.25; 3 arcmin gives 0.05° for
		// each cone.
		answer(f.coords.getForm(), "<pre>\n10.5,-20.25\r\n01 00 00, -00 30 00\n\n02h30m,+10d15m\n</pre>");
		assertEquals("WHERE (" + cone("ICRS", "10.5", "-20.25", "0.05") + "=1 OR " + cone("ICRS", "15", "-0.5", "0.05")
				+ "=1 OR " + cone("ICRS", "37.5", "10.25", "0.05") + "=1)", build(f, GeometrySearchType.FILE, null).getWhere());

		// a bad line stops the reading; the lines before it are kept
		String[] files = {"0,-90\n23 59 59.9,+89 59 59\n1,2;3", "10.5,-20.25\n24 00 00,10", "1,2\n3,-90.5", "abc,1",
				"360.5,0"};
		// Traced per file: "1,2;3" fails third, RA 24 00 00 fails second, Dec -90.5 fails second,
		// "abc" and 360.5 fail first.
		int[] kept = {2, 1, 1, 0, 0};
		for (int i = 0; i < files.length; i++) {
			answer(f.coords.getForm(), files[i]);
			assertEquals(files[i], kept[i], f.coords.getResolvedTargetHandler().getNumberOfResolvedTargets());
		}

		// targets kept in a server table are joined with the searched table
		answer(f.coords.getForm(), "TABLE_NAME=user_a.upload1\n10,20");
		MetadataLinkedQuery q = build(f, GeometrySearchType.FILE, null);
		assertEquals("user_a.upload1 AS temp, cat.src", q.getFrom());
		assertEquals("WHERE (CONTAINS(POINT('ICRS', temp.ra, temp.dec ),CIRCLE('ICRS', cat.src.ra, cat.src.dec, 0.05))=1)",
				q.getWhere());
		// Once this system is registered with epoch J2016.0, temp positions are propagated from
		// 2000 to 2016.0.
		CoordSysItem j2016 = new CoordSysItem("ICRS_J2016");
		j2016.setEpoch("J2016.0");
		CoordSysReferences.getInstance().addReference("ICRS_J2016", j2016);
		assertTrue(build(f, GeometrySearchType.FILE, "ICRS_J2016").getWhere().contains("COORD1(EPOCH_PROP_POS(temp.ra, temp.dec,"
				+ " temp.parallax, temp.pm_ra, temp.pm_dec, temp.radial_velocity, 2000, 2016.0))"));
	}

	public void testTargetNamesFile() {
		Form f = new Form();
		f.option = GeometricalSearchOption.TARGET_NAME;
		// With cat.src at epoch 2016.0, the target line with extra values is propagated, while
		// M42, with only RA and Dec, stays literal; radius "1" in DEG stays 1.
		CoordinatesReferences.getInstance().addReference("cat.src", "2016.0");
		answer(f.names.getForm(), "<html>\nM42\t83.8220833\t-5.3911111\n" + VEGA + "\n");
		assertEquals("WHERE (" + cone("ICRS", "83.8220833", "-5.3911111", "1") + "=1 OR "
				+ cone("ICRS", "COORD1(" + VEGA_2016 + ")", "COORD2(" + VEGA_2016 + ")", "1") + "=1)",
				build(f, GeometrySearchType.FILE, null).getWhere());

		// Only one target is kept from this reply.
		answer(f.names.getForm(), "M42\t83.8\t-5.39\nTARGET_NOT_FOUND\tXyz\t3\nVega\t1\t2");
		assertEquals(1, f.names.getResolvedTargetHandler().getNumberOfResolvedTargets());
		answer(f.names.getForm(), "TARGET_WRONG_FORMAT\t#$\t2");
		answer(f.names.getForm(), "<p>HTTP Status 400 - UPLOAD ERROR: line 7 too long</p>");
		// Messages from every answer pile up in order, and getInnerText joins them without
		// separators; the HTTP 400 page is reduced to the text after "UPLOAD ERROR:".
		assertEquals("2 targets foundFile validatedERROR at line 3. Unable to resolve target 'Xyz'ERROR at line 2: Target '#$'"
				+ " does not have a valid formatError processing file: line 7 too long", f.messages.getElement().getInnerText());
	}
}
