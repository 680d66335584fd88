/*
 * Mutable holder with a no-argument constructor and a setter per field, so a parser can create it
 * empty and fill what it finds; any field it never sets stays null.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * One uws:parameter: its id, value, and the esatapplus parameter type and data type.
 */
public class JobParameter {

	private String id;
	private String stringRepresentation;
	private String dataType;
	private String parameterType;

	public JobParameter() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The raw value text; UwsJob.getParameter returns this for the first parameter whose id
	 * matches.
	 */
	public String getStringRepresentation() {
		return stringRepresentation;
	}

	public void setStringRepresentation(String stringRepresentation) {
		this.stringRepresentation = stringRepresentation;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}
}
