package esac.archive.absi.modules.cl.vo.gwt.testmodules;

import com.google.gwt.junit.tools.GWTTestSuite;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results.TapSimpleResultsHandlerTest;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilderTest;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json.DefaultJsonParserHandlerTest;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilderTest;

import junit.framework.Test;

/**
 * The test classes of the Stateless module. GWT compiles a module with the test classes it knows
 * of by then, so they are all added here before the first runs (the pom leaves them to this suite).
 */
public class StatelessTests {
	public static Test suite() {
		GWTTestSuite suite = new GWTTestSuite("Stateless module");
		suite.addTestSuite(TapURLBuilderTest.class);
		suite.addTestSuite(UwsURLBuilderTest.class);
		suite.addTestSuite(DefaultJsonParserHandlerTest.class);
		suite.addTestSuite(TapSimpleResultsHandlerTest.class);
		return suite;
	}
}
