package com.sydalia.javaperf.ui.tree;

/**
 * Generic tree column class that is simply a container for data.
 */
public class GenericTreeColumn
{
	private String stylesheetClass = null; 
	private String innerHtml = null;
	private boolean noWrap = false; 
	private String width = null;
	private String align = null;
	
	/**
	 * Every field starts as null, or false for noWrap, until a setter is called.
	 */
	public GenericTreeColumn() {
	}
	
	/**
	 * Create a new column with all values set.
	 * @param innerHtml Html value rendered in between &lt;td&gt; and &lt;/td&gt;  
	 * @param width      
	 * @param stylesheetClass 
	 * @param align
	 * @param noWrap
	 */
	public GenericTreeColumn(String innerHtml, String width, String stylesheetClass, String align, boolean noWrap) {
		this();
		setInnerHtml(innerHtml);
		setWidth(width);
		setStylesheetClass(stylesheetClass);
		setNoWrap(noWrap);
		setAlign(align);
	}

	/**
	 * Create a new column with all values set except nowrap which is set to false.
	 * @param innerHtml Html value rendered in between &lt;td&gt; and &lt;/td&gt;  
	 * @param width      
	 * @param stylesheetClass 
	 * @param align
	 */
	public GenericTreeColumn(String innerHtml, String width, String stylesheetClass, String align) {
		this(innerHtml,width,stylesheetClass,align,false);
	}

	/**
	 * Instantiate column and set html, width, stylesheet class. 
	 * @param innerHtml Html value rendered in between &lt;td&gt; and &lt;/td&gt;
	 * @param width      
	 * @param stylesheetClass
	 */
	public GenericTreeColumn(String innerHtml, String width, String stylesheetClass) {
		this(innerHtml, width, stylesheetClass, null);
	}

	/**
	 * Instantiate column and set html and width. 
	 * @param innerHtml Html value rendered in between &lt;td&gt; and &lt;/td&gt;
	 * @param width
	 */
	public GenericTreeColumn(String innerHtml, String width) {
		this(innerHtml, width, null);
	}
	
	/**
	 * Instantiate column and set html.
	 * @param innerHtml Html value rendered in between &lt;td&gt; and &lt;/td&gt;
	 */
	public GenericTreeColumn(String innerHtml) {
		this(innerHtml, null);
	}
	
	public String getInnerHtml() {
		return innerHtml;
	}
	
	/**
	 * Stored as given without encoding, so callers must escape any text before passing it in.
	 */
	public void setInnerHtml(String innerHtml) {
		this.innerHtml = innerHtml;
	}
	
	public String getStylesheetClass() {
		return stylesheetClass;
	}
	
	public void setStylesheetClass(String stylesheetClass) {
		this.stylesheetClass = stylesheetClass;
	}
	
	public boolean isNoWrap() {
		return noWrap;
	}
	
	public void setNoWrap(boolean noWrap) {
		this.noWrap = noWrap;
	}
	
	public String getWidth() {
		return width;
	}
	
	/**
	 * The width is kept as a string. Callers pass an int converted to text, which may be "-1".
	 */
	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getAlign() {
		return align;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}
}
