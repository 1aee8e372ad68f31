/*
 * Declares the settings of a survey data query as property pairs: the collector host and port, a
 * JVM id, the instrumentation and root node types, a paging filter and lists of query and sort
 * filters. Each ISurveyDataService method takes one as its query argument.
 */
package com.sydalia.javaperf.ixp.interfaces;

import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.PagingFilter;
import com.sydalia.javaperf.ixp.QueryFilter;
import com.sydalia.javaperf.ixp.TreeNodeType;

import java.util.List;

public interface ISurveyDataQuery {
	public int getCollectorPort();
	public void setCollectorPort(int collectorPort);
	public void setHostName(String hostName);
	public String getHostName();
	public void setInstrumentationType(InstrumentationType instrumentationType);
	public InstrumentationType getInstrumentationType();
	public void setJvmId(String jvmId);
	public String getJvmId();
	public void setPagingFilter(PagingFilter pagingFilter);
	public PagingFilter getPagingFilter();
	public void setQueryFilters(List queryFilters);
	public List getQueryFilters();
	public void setRootNodeType(TreeNodeType rootNodeType);
	public TreeNodeType getRootNodeType();
	public void setSortFilters(List sortFilters);
	public List getSortFilters();
	
	// Convenience methods
	public void addQueryFilter(QueryFilter queryFilter);
}
