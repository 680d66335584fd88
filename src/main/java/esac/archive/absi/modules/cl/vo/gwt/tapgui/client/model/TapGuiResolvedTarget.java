/*
 * Holds one resolved target: its name, RA and Dec as strings in degrees, and a result count. It
 * can also hold four optional epoch propagation values. Coordinates stay as text and are parsed
 * only when a formatted copy is requested.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

import com.google.gwt.i18n.client.NumberFormat;

public class TapGuiResolvedTarget
{
	/*** FIELDS ***/
	private String targetName;
	/**
	 * Kept as text. The formatted getters pass these to Double.parseDouble, so they must be
	 * numeric strings.
	 */
	private String raDegrees;
	private String decDegrees;
	private int numResults;
	
	// Epoch propagation info
	private String radialVelocity;
	/**
	 * Each of these values may stay null. hasEpochPropagationInfo needs all four to be set.
	 */
	private String parallax;
	private String pmRa;
	private String pmDec;
	
	
	/*** GETTERS & SETTERS ***/
	
	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	

	public String getRaDegrees() {
		return raDegrees;
	}


	public void setRaDegrees(String raDegrees) {
		this.raDegrees = raDegrees;
	}


	public String getDecDegrees() {
		return decDegrees;
	}


	public void setDecDegrees(String decDegrees) {
		this.decDegrees = decDegrees;
	}


	public int getNumResults() {
		return numResults;
	}


	public void setNumResults(int numResults) {
		this.numResults = numResults;
	}


	/**
	 * Parses raDegrees and rounds it to at most six decimals, dropping trailing zeros. For
	 * example, "83.633083333" becomes "83.633083" and "10.5" stays "10.5". A null or non-numeric
	 * value makes parseDouble throw.
	 */
	public String getRaDegreesFormatted()
	{
		double raDouble = Double.parseDouble(raDegrees);
		NumberFormat formatter = NumberFormat.getFormat("#.######");
		return formatter.format(raDouble);
	}
	
	/**
	 * Dec keeps one decimal fewer than RA, so "-5.391111" becomes "-5.39111".
	 */
	public String getDecDegreesFormatted()
	{
		double decDouble = Double.parseDouble(decDegrees);
		NumberFormat formatter = NumberFormat.getFormat("#.#####");
		return formatter.format(decDouble);
	}


	public String getRadialVelocity() {
		return radialVelocity;
	}


	public void setRadialVelocity(String radialVelocity) {
		this.radialVelocity = radialVelocity;
	}


	public String getParallax() {
		return parallax;
	}


	public void setParallax(String parallax) {
		this.parallax = parallax;
	}


	public String getPmRa() {
		return pmRa;
	}


	public void setPmRa(String pmRa) {
		this.pmRa = pmRa;
	}


	public String getPmDec() {
		return pmDec;
	}


	public void setPmDec(String pmDec) {
		this.pmDec = pmDec;
	}
	
	public boolean hasEpochPropagationInfo()
	{
		// A target with proper motions but no parallax reports false.
		return pmRa != null && pmDec != null && radialVelocity != null && parallax != null;
	}


	@Override
	public String toString() {
		return "ResolvedCoordinates: " +
				" [TargetName, RA, Dec, pmRA, pmDec, parallax, radialVelocity] = [" + 
				targetName + ", " + getRaDegrees() + ", " + getDecDegrees() + "," + getPmRa() + "," + getPmDec() + "," + getParallax() + "," + getRadialVelocity() + "]";
	}
	
	
	
	
}
