/*
 * Holds one table legend entry, an icon name and its text, keyed by the string iconName + "_" +
 * iconText. equals and hashCode both use that key, which lets TableLegendManager find duplicates
 * with indexOf. For example, ("a","b_c") and ("a_b","c") both give the key "a_b_c" and so count as
 * equal.
 */
package com.sydalia.renderer.flash.rendererElements;

/**
 * Element to represents icon and text to show as legend.
 *
 */
public class TableLegendElement {

	private String iconName;
	private String iconText;
	private String legendId;
	
	public TableLegendElement(String iconName, String iconText) {
		super();
		this.iconName = iconName;
		this.iconText = iconText;
		// String concatenation turns a null part into "null" inside the key.
		legendId = iconName+"_"+iconText;
	}
	
	public String getId() {
		return legendId;
	}
	
	/**
	 * The argument must be a TableLegendElement: any other type throws ClassCastException and null
	 * throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		TableLegendElement legend = (TableLegendElement) obj;
		return (legend.getId().equals(getId()));
	}
	
	public int hashCode() {
		return getId().hashCode();
	}

	public String getIconName() {
		return iconName;
	}

	public String getIconText() {
		return iconText;
	}

}
