package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.QueryInfo;

import org.jdom.Element;

/**
 * Classes that implements this class need to implement
 * the functionality of the formatter
 */
public interface IFormatter {
	
	/**
	 * Formatter type keys. They match the "type" attribute of the formatter XML and are the keys
	 * of QueryFormattersInfo's map.
	 */
	public static final String FILTER_FORMATTER_TYPE = "filter";
	public static final String SORT_FORMATTER_TYPE = "sort";
	/**
	 * HolesFillerFormatter and HolesFillerFormatInfo use this key to find their own info.
	 */
	public static final String HOLES_FILLER_FORMATTER_TYPE = "holes";
	/**
	 * Top N has no XML; its count is set through setTopN.
	 */
	public static final String TOP_N_FORMATTER_TYPE = "topN";

	/**
	 * Performs the work
	 * @param query the query info
	 * @param rowSet the row set
	 */
	public void execute(QueryInfo query, Element rowSet) throws FocalPointException;
	
	/**
	 * Sets the format info class (e.g. filter format info)
	 * @param formatInfoClass
	 */
	public void setFormatInfoClass(Class<?> formatInfoClass);
	
	/**
	 * Creates new format info object.
	 * @return the new format info
	 */
	public IFormatInfo getNewFormatInfoInstance() throws FocalPointException;
	
	/**
	 * Returns whether a certain formatter needs a formatInfo object or not (e.g. sort does not need it, filter needs it)
	 * @return true if a format info is needed
	 */
	public boolean isFormatInfoNeeded();
	
	/**
	 * Returns the type of the formatter (e.g. 'sort'/'filter')
	 * @return the formatter type.
	 */
	public String getFormatterType();

}
