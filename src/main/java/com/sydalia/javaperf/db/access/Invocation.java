/*
 * Carries one invocation record: response and CPU figures, hit counts, URI, parent links, its
 * Context and lists of SQL statements and call summaries. The full constructor fixes the id and
 * fills every measured value; the slice id, slice end time, URI text, context and parent context
 * id are set afterwards through setters. The id is final, so it can change only by building a new
 * object; the empty bean constructor leaves it at -1.
 */
package com.sydalia.javaperf.db.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an invocation record
 */
public class Invocation implements Serializable {
	
	private final static long serialVersionUID = 1L;
	
	/**
	 * Unique ID
	 */
	private final long id;
	
	/**
	 * ID of the slice Invocation belongs to
	 */
	private long sliceId;
		
	private long sliceEndTime;
	
	/**
	 * Type of the invocation 
	 */
	private String type;
	
	/**
	 *  Indicates if this invocation is a service request
	 */
	private int isServiceRequest;

	/**
	 * Service request ID of this invocation
	 */
	private long serviceRequestID;
	
	/**
	 * Total number of hits for this invocation
	 */
	private long totalHits;
	
	/**
	 * Response time
	 */
	private double responseTime;

	/**
	 * CPU count
	 */
	private long cpuCount;

	/**
	 * CPU time
	 */
	private double cpuTime;

	/**
	 * CAT
	 */
	private int cat;
	
	/**
	 * URI ID
	 */
	private long uriID;
	
	/**
	 * Min response time
	 */
	private double responseMin;

	/**
	 * Max response time
	 */
	private double responseMax;

	/**
	 * Sum of squares of response times
	 */
	private double sumSQ;

	/**
	 * Local response time
	 */
	private double localResponseTime;
	
    /**
     * Local scaled cpu time
     */
    private double localScaledCpuIime;    

    /**
     * Total scaled cpu time
     */
    private double totalScaledCpuTime;    
	
    /**
     * Total time of JDBC calls allocated to this invocation
     */
    private double jdbcResponseTime;
    
    /**
     * URI text corresponding to this invocation
     */
    private String uri;
    
    /**
     * ID of the parent invocation
     */
    private long parentID;

    /**
     * ID of parent context invocation
     */
    private long parentContextId;
    
	/**
	 * Context of the invocation 
	 */
	private Context context;
	
	/**
	 * List of SqlStatement objects
	 */
	private List sqlStatements;
	
	/**
	 * List of CallSummary records
	 */
	private List callSummary; 


	/**
	 * Empty constructor
	 */
	public Invocation(){
		// The bean form also leaves sqlStatements and callSummary null, unlike the field
		// constructors, which create empty lists; callers of getSqlStatements or getCallSummary
		// must handle null for such objects.
		id = -1L; 
	}

	/**
	 * Constructor with all fields but the parent ID
	 */
	public Invocation(long id, String type,
					  int isServiceRequest, long serviceRequestID,
					  long totalHits, double responseTime,
					  long cpuCount, double cpuTime, int cat, long uriID,
					  double responseMin, double responseMax,
					  double sumSQ, double localResponseTime, 
					  double localScaledCpuIime, double totalScaledCpuTime, double jdbcResponseTime){
		// Delegates with parentID 0, so getParentID returns 0 until setParentId is called.
		this(id,type,isServiceRequest,serviceRequestID,totalHits,responseTime,
			 cpuCount, cpuTime, cat, uriID,
			 responseMin, responseMax,
			 sumSQ, localResponseTime,
			 localScaledCpuIime, totalScaledCpuTime, jdbcResponseTime,
			 0L);
	}  			  
		
	public Invocation(long id, String type,
			  int isServiceRequest, long serviceRequestID,
			  long totalHits, double responseTime,
			  long cpuCount, double cpuTime, int cat, long uriID,
			  double responseMin, double responseMax,
			  double sumSQ, double localResponseTime, 
			  double localScaledCpuIime, double totalScaledCpuTime,
			  double jdbcResponseTime, long parentID){
		this.id = id;
		this.type = type;
		this.isServiceRequest = isServiceRequest;
		this.serviceRequestID = serviceRequestID;
		this.totalHits = totalHits;
		this.responseTime = responseTime;
		this.cpuCount = cpuCount;
		this.cpuTime = cpuTime;
		this.cat = cat;
		this.uriID = uriID;
		this.responseMin = responseMin;
		this.responseMax = responseMax;
		this.sumSQ = sumSQ;
		this.localResponseTime = localResponseTime;
		this.localScaledCpuIime = localScaledCpuIime;
		this.totalScaledCpuTime = totalScaledCpuTime;
		this.jdbcResponseTime = jdbcResponseTime;
		this.parentID = parentID; 		
		// Both lists start empty here so SQL statements and call summaries can be appended through
		// the getters without a null check.
		this.sqlStatements = new ArrayList();
		this.callSummary = new ArrayList();
	}

	/*
	 * getter/setter methods
	 */
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIsServiceRequest() {
		return isServiceRequest;
	}
	public void setIsServiceRequest(int isServiceRequest) {
		this.isServiceRequest = isServiceRequest;
	}
	public long getServiceRequestID() {
		return serviceRequestID;
	}
	public void setServiceRequestID(long serviceRequestID) {
		this.serviceRequestID = serviceRequestID;
	}
	public long getTotalHits() {
		return totalHits;
	}
	public void setTotalHits(long totalHits) {
		this.totalHits = totalHits;
	}
	public double getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}
	public long getCpuCount() {
		return cpuCount;
	}
	public void setCpuCount(long cpuCount) {
		this.cpuCount = cpuCount;
	}
	public double getCpuTime() {
		return cpuTime;
	}
	public void setCpuTime(double cpuTime) {
		this.cpuTime = cpuTime;
	}
	public int getCat() {
		return cat;
	}
	public void setCat(int cat) {
		this.cat = cat;
	}
	public long getUriID() {
		return uriID;
	}
	public void setUriID(long uriID) {
		this.uriID = uriID;
	}
	public double getResponseMin() {
		return responseMin;
	}
	public void setResponseMin(double responseMin) {
		this.responseMin = responseMin;
	}
	public double getResponseMax() {
		return responseMax;
	}
	public void setResponseMax(double responseMax) {
		this.responseMax = responseMax;
	}
	public double getSumSQ() {
		return sumSQ;
	}
	public void setSumSQ(double sumSQ) {
		this.sumSQ = sumSQ;
	}
	public double getLocalResponseTime() {
		return localResponseTime;
	}
	public void setLocalResponseTime(double localResponseTime) {
		this.localResponseTime = localResponseTime;
	}
	
	public double getLocalScaledCpuIime() {
		return localScaledCpuIime;
	}
	public void setLocalScaledCpuIime(double localScaledCpuIime) {
		this.localScaledCpuIime = localScaledCpuIime;
	}
    
	public double getTotalScaledCpuTime() {
		return totalScaledCpuTime;
	}
	public void setTotalScaledCpuTime(double totalScaledCpuTime) {
		this.totalScaledCpuTime = totalScaledCpuTime;
	}

	public double getJdbcResponseTime() {
		return jdbcResponseTime;
	}
	public void setJdbcResponseTime(double jdbcResponseTime) {
		this.jdbcResponseTime = jdbcResponseTime;
	}
	
	/**
	 * URI text is separate from uriID and is null until setUri runs; no constructor fills it.
	 */
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * May be null; nothing in this class builds a Context, it only holds the one passed to
	 * setContext.
	 */
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * Returns the stored list itself, so additions by the caller change this invocation's list.
	 */
	public List getSqlStatements() {
		return sqlStatements;
	}
	public void setSqlStatements(List sqlStatements) {
		// Replaces the reference, not the contents; passing null makes later getSqlStatements
		// calls return null.
		this.sqlStatements = sqlStatements;
	}
	public List getCallSummary() {
		return callSummary;
	}
	public void setCallSummary(List callSummary) {
		// Same rule as setSqlStatements: the given list becomes the held list as is.
		this.callSummary = callSummary;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public long getId() {
		// -1 marks an object made with the empty constructor; any other value comes from a field
		// constructor.
		return id;
	}
	public long getParentID() {
		return parentID;
	}
	public long getSliceId() {
		return sliceId;
	}
	public void setSliceId(long sliceId) {
		// sliceId is 0 until this runs, as no constructor sets it.
		this.sliceId = sliceId;
	}
	public long getSliceEndTime() {
		return sliceEndTime;
	}
	public void setSliceEndTime(long sliceEndTime) {
		// Slice end time is also only set here; it defaults to 0.
		this.sliceEndTime = sliceEndTime;
	}

	public long getParentContextId() {
		// Stored on its own and not read from the context, unlike ActiveInvocation, which derives
		// its parent context id from its Context.
		return parentContextId;
	}
	public void setParentContextId(long parentContextId) {
		this.parentContextId = parentContextId;
	}
	
	/**
	 * The only way to change parentID after construction; the matching getter is spelled
	 * getParentID.
	 */
	public void setParentId(long parentID) {
		this.parentID = parentID;
	}
}
