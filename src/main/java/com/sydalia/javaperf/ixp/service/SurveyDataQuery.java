/*
 * Holds the parameters of one survey data request: host, JVM id, instrumentation type, root node
 * type, query and sort filters, paging and collector port. All fields start unset and are filled
 * in through the setters.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.PagingFilter;
import com.sydalia.javaperf.ixp.QueryFilter;
import com.sydalia.javaperf.ixp.TreeNodeType;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataQuery;

import java.util.ArrayList;
import java.util.List;

public class SurveyDataQuery implements ISurveyDataQuery
{	
	private static final int COLLECTOR_PORT_DEFAULT = 20763;
	private InstrumentationType instrumentationType;
	private List queryFilters;
	private List sortFilters;
	private PagingFilter pagingFilter;
	private String hostName;
	private String jvmId;
	private TreeNodeType nodeType;
	private int collectorPort;

	public SurveyDataQuery()
	{
	}

	public void setCollectorPort(int port){
		collectorPort = port;
	}
	
	public int getCollectorPort(){
		// A port of 0, whether never set or set explicitly, maps to the default 20763. Any other
		// value, including a negative one, is returned unchanged.
		if ( collectorPort == 0){
			return COLLECTOR_PORT_DEFAULT;
		}else{
			return collectorPort;
		}
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName; 
	}

	public String getHostName()
	{		
		return this.hostName; 
	}
	
	public void setInstrumentationType(InstrumentationType instrumentationType){ 
		this.instrumentationType = instrumentationType; 
	}

	public InstrumentationType getInstrumentationType(){ 
		return this.instrumentationType; 
	}

	public void setJvmId(String jvmId) { 
		this.jvmId = jvmId; 
	}

	public String getJvmId() { 
		return this.jvmId; 
	}

	public void setPagingFilter(PagingFilter pagingFilter) { 
		this.pagingFilter = pagingFilter; 
	}

	public PagingFilter getPagingFilter() { 
		return this.pagingFilter; 
	}

	public void setQueryFilters(List queryFilters) { 
		this.queryFilters = queryFilters; 
	}

	/**
	 * Returns null until a list is set or a filter is added.
	 */
	public List getQueryFilters() {
		return this.queryFilters; 
	}


	public void setRootNodeType(TreeNodeType nodeType) {
		this.nodeType = nodeType; 
	}

	public TreeNodeType getRootNodeType() {
		return this.nodeType; 
	}

	public void setSortFilters(List sortFilters) { 
		this.sortFilters = sortFilters; 
	}

	public List getSortFilters(){
		return this.sortFilters;
	}

	/**
	 * Null filters are skipped, and the list is created on first use. Otherwise the filter is
	 * appended to whatever list setQueryFilters stored, so the list passed to that setter changes
	 * too.
	 */
	public void addQueryFilter(QueryFilter filter)
	{
		if (filter != null)
		{
			if (this.queryFilters == null)
			{
				this.queryFilters = new ArrayList();
			}
			this.queryFilters.add(filter);
		}	
	}	
}
