package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

/**
 * Constants of the query model.
 */
public class QueryConstants {

	public enum HttpRequestMethod {
		GET, POST
	}

	/**
	 * toString gives the ADQL text. AND and OR carry their surrounding spaces; BETWEEN is the
	 * separator written between the bounds of a "min BETWEEN max" value.
	 */
	public enum Operator {
		EQUALS("="),
		GREATER_OR_EQUALS_THAN(">="),
		LESS_OR_EQUALS_THAN("<="),
		AND(" AND "),
		OR(" OR "),
		BETWEEN(" BETWEEN ");

		private final String adql;

		private Operator(String adql) {
			this.adql = adql;
		}

		@Override
		public String toString() {
			return adql;
		}
	}

	/**
	 * Sent as RETURN_TYPE=name.
	 */
	public enum ReturnType {
		JSON, VOTABLE, CSV
	}

	/**
	 * Written after ORDER BY.
	 */
	public enum OrderCriteria {
		ASC, DESC
	}

	private QueryConstants() {
		// empty
	}
}
