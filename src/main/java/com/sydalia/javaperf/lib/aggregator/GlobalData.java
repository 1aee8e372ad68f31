/*
 * Holds one aggregation sample for a JVM: active invocations, a performance tree of method calls,
 * memory figures, optional bit-vector data, app server metrics and a list of AggregatorData
 * entries. Completed invocations enter through processCompleteInvocation, which records timing in
 * activeInvocations and merges the invocation's tree node into performanceTree. Custom writeObject
 * and readObject write the scalar fields in a fixed order, then each optional part behind a marker
 * byte, and the two methods must stay in the same order. filterInvocations collapses light
 * top-level tree nodes into a single FILTERED_ROW node, optionally gathering their exceptions
 * through AggregateExceptions. toString renders the whole sample as a sample element with nested
 * child elements.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.lib.util.BitVectorMode;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serializable, but the stream content is fully defined by the private writeObject and readObject
 * below rather than by default field serialization.
 */
public class GlobalData implements Serializable {

	/**
	 * Changing this value makes previously written samples unreadable, since deserialization
	 * checks it before readObject runs.
	 */
	private static final long serialVersionUID = -50493144081404070L;

	private final static Trace trace = Trace.getInstance(GlobalData.class);

	/**
	 * Used by toString to format endTime as the datestamp attribute, as month, day, year and
	 * 24-hour time.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM dd yyyy HH:mm:ss");
	
    /**
     * Type given to the synthetic FILTERED_ROW node; nodes of TYPE_EXCEPTION are never counted or
     * collapsed by filterInvocations.
     */
    public final static String TYPE_FILTERED   = "Filtered";
    public final static String TYPE_EXCEPTION  = "EXCEPTION";

	public ActiveInvocations activeInvocations = new ActiveInvocations();
	public PerformanceTree performanceTree = new PerformanceTree();
	/**
	 * Set and reset only through clearSmartunePerformanceTree; writeObject does not write it, so a
	 * deserialized instance has it null.
	 */
	public PerformanceTreeNode smartunePerformanceTree = null;
	public MemoryData memoryData = new MemoryData();
	public BitVectorMode bitVectorMode = BitVectorMode.OFF;
	/**
	 * Created lazily by setBitVectorMode the first time a mode other than OFF is chosen.
	 */
	public BitVectorData bitVectorData = null;
	public String appServerMetrics = null;
	/**
	 * getTimeStamp and getInterval divide these by 1000 to report seconds, so both are read as
	 * milliseconds; within this class only readObject assigns endTime.
	 */
	public long startTime = 0;
	public long endTime = 0;
	public String jvmName = null;
	protected String hostName = null;
	protected String vendor = null;
	protected long aggInterval = 0;
	protected long availability = 0;
	protected double cpuUsage = 0;
	protected int threadStackCount = 0;
	protected int threadStackElementCount = 0;
	/**
	 * Incremented only by addAggregatorData, so it matches the list size as long as the list is
	 * changed only through that method; both are serialized separately.
	 */
	protected int aggregatorDataCount = 0;
    protected List aggregatorDataList = new ArrayList();
    
    /**
     * Passed to performanceTree.removeNotTopNSqls just before serialization; it is not itself
     * written, and since deserialization skips field initializers a deserialized instance holds 0
     * here.
     */
    protected int topNsql = -1;
    
    /**
     * Values accepted by filterInvocations for its filtering_method argument; any other value is
     * only logged.
     */
    public static int NO_FILTER             = 0;
    public static int FILTER_BY_TOTAL       = 1;
    public static int FILTER_BY_AVG         = 2;
    
	
	/**
	 * Placeholder identity values; topNsql keeps its initializer value of -1.
	 */
	public GlobalData() {
		startTime = 0;
		jvmName = "jvm";
		hostName = "host";
		vendor = "vendor";
		aggInterval = 0;
	}
	
	/**
	 * Same as the six-argument constructor with topNsql set to -1.
	 */
	public GlobalData(long timeStamp, String jvmName, String hostName, String vendor, long aggInterval) {
		initialize(timeStamp, jvmName, hostName, vendor, aggInterval, -1);

	}

    public GlobalData(long timeStamp, String jvmName, String hostName, String vendor, long aggInterval, int topNsql) {
        initialize(timeStamp, jvmName, hostName, vendor, aggInterval, topNsql);
        
    }

    /**
     * Null vendor and jvmName become empty strings because writeObject passes them to writeUTF,
     * which throws NullPointerException on null; hostName is likewise replaced by an empty string
     * or normalized through StringUtilities.lower.
     */
    private void initialize(long timeStamp, String jvmName, String hostName, String vendor, long aggInterval, int topNsql) {
        if (vendor == null) {
            vendor = "";
        }
        if (jvmName == null) {
            jvmName = "";
        }

        this.startTime = timeStamp;
        this.jvmName = jvmName;
        if (hostName != null) {
            this.hostName = StringUtilities.lower(hostName);
        } else {
            this.hostName = "";
        }
        this.vendor = vendor;
        this.aggInterval = aggInterval;
        this.topNsql = topNsql;
    }
	

	/**
	 * This must be the ONLY route by which invocations come into this object and are
	 * processed.
	 */
	public synchronized void processCompleteInvocation(ThreadStack threadStack, long numCPUCycles, long timeStamp, long sqlThreshold) {
		// The top of the stack is the invocation that just completed; its pushEvent carries the
		// start information and its treeNode holds the accumulated totals. The method is
		// synchronized so the aggregate and merge steps for one invocation are not interleaved
		// with another caller's on this instance.
		ThreadStackElement threadStackElement = threadStack.peek();
		// When the thread first pushes this invocation onto the stack, it
		// contained the time the invocation started - pass that info across
		activeInvocations.aggregate( numCPUCycles, threadStackElement.pushEvent, threadStackElement.treeNode.classMethod,
				startTime, timeStamp + numCPUCycles, sqlThreshold);

		// After the invocation is popped off the stack, the treeNode is the node
		// corresponding to the invocation and contains the total time the
		// invocation took to execute.
		performanceTree.merge(threadStack, threadStackElement.treeNode);
	}

	/**
	 * Unlike initialize, stores the value exactly as given, with no lowercasing and no null
	 * replacement.
	 */
	public void setHostname(String host){
		this.hostName = host;
	}



	public void setJVMName(String jvm){
		this.jvmName = jvm;
	}

	public String getHostname(){
		return hostName;
	}
	
	public String getJVMName(){
		return jvmName;
	}

	public String getVendor(){
		return vendor;
	}

	public long getAvailability() {
		return availability;
	}
	

	public void setAvailability(long availability) {
		this.availability = availability;
	}

	public void setCPUUsage(double cpu_usage){
		cpuUsage = cpu_usage;
	}
	
	public double getCPUUsage(){
		return cpuUsage;
	}
	
	public MemoryData getMemoryData() {
		return memoryData;
	}
	
	/**
	 * Parses into the existing MemoryData: lines not starting with "m " are ignored, and malformed
	 * ones throw IllegalArgumentException.
	 */
	public void setMemoryData(String memory_data) {
		memoryData.initialize(memory_data);
	}
	
	public String getAppServerMetrics() {
	    return appServerMetrics;
	}
	
	public void setAppServerMetrics(String asc_data) {
		appServerMetrics = asc_data;
	}
	
	public long getAggInterval() {
		return this.aggInterval;
	}

	public void setAggInterval(long interval) {
		this.aggInterval = interval;
	}

	public BitVectorMode getBitVectorMode(){
		return bitVectorMode;
	}
	
	public BitVectorData getBitVectorData(){
		return bitVectorData;
	}
	
	/**
	 * Bit-vector data is built from the current startTime and aggInterval, so those should be set
	 * before enabling; later changes to aggInterval do not reach an existing BitVectorData.
	 * Switching to OFF only disables it, so it is still serialized and rendered afterwards.
	 */
	public void setBitVectorMode(BitVectorMode bitVectorMode){
		this.bitVectorMode = bitVectorMode;
		// turn on/off bit vectors
		if(bitVectorMode != BitVectorMode.OFF){
			if(bitVectorData == null)
				bitVectorData = new BitVectorData(startTime, aggInterval);
			bitVectorData.enable();
		}else{
			if(bitVectorData != null)
				bitVectorData.disable();
		}
	}
	
	public int getAggregatorDataCount() {
		return this.aggregatorDataCount;
	}
	
	public List getAggregatorDataList() {
	    return this.aggregatorDataList;
	}
	
	public int getThreadStackCount() {
		return threadStackCount;
	}
	
	public void setThreadStackCount(int threadStackCount) {
		this.threadStackCount = threadStackCount;
	}
	
	public int getThreadStackElementCount() {
		return threadStackElementCount;
	}
	
	public void setThreadStackElementCount(int threadStackElementCount) {
		this.threadStackElementCount = threadStackElementCount;
	}
		
	public void consolidate() {
		if (performanceTree != null) {
			performanceTree.consolidate(null);
		}
	}
	
	
	/**
	 * Layout: startTime, endTime, jvmName, hostName, vendor, aggInterval, availability, cpuUsage,
	 * three counts, bitVectorMode, then six optional sections, each preceded by a marker byte;
	 * readObject must consume them in exactly this order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
	    try {
    		oos.writeLong(startTime);
    		oos.writeLong(endTime);
    		oos.writeUTF(jvmName);
    		oos.writeUTF(hostName);
    		oos.writeUTF(vendor);
    		oos.writeLong(aggInterval);
    		oos.writeLong(availability);
    		oos.writeDouble(cpuUsage);
    		oos.writeInt(threadStackCount);
    		oos.writeInt(threadStackElementCount);
    		oos.writeInt(aggregatorDataCount);
    		oos.writeObject(bitVectorMode);
    		
    		// Since agg data objects may be subtypes, persist with objects
    		if (aggregatorDataList != null) {
                // 127 marks a present section and 0 an absent one; readObject treats any nonzero
                // byte as present.
                oos.writeByte(127);
                oos.writeObject(aggregatorDataList);
    		} else {
    			oos.writeByte(0);
    		}
    		
    		// activeInvocations is serialized as an object
    		if (activeInvocations != null) {
    			oos.writeByte(127);
    			oos.writeObject(activeInvocations);
    		} else {
    			oos.writeByte(0);
    		}
    	
    		// performanceTree is written through its own serializer
    		if (performanceTree != null) {
    			// Prunes the live tree before writing, so serializing this object also changes its
    			// in-memory performanceTree.
    			performanceTree.removeNotTopNSqls(this.topNsql);
    			oos.writeByte(127);
    			// The tree is written with PerformanceTreeSerializer instead of writeObject, so it
    			// must be read back with PerformanceTreeSerializer.deserialize.
    			PerformanceTreeSerializer.serialize(oos,  performanceTree);
    		} else {
    			oos.writeByte(0);
    		}
    			
    		if (memoryData != null) {
    			oos.writeByte(127);
    			oos.writeObject(memoryData);
    		} else {
    			oos.writeByte(0);
    		}
    		
    		if (bitVectorData != null) {
    			oos.writeByte(127);
    			oos.writeObject(bitVectorData);
    		} else {
    			oos.writeByte(0);
    		}
    		
    		if (appServerMetrics != null) {
    			oos.writeByte(127);
    			oos.writeObject(appServerMetrics);
    		} else {
    			oos.writeByte(0);
    		}
	    } catch(Throwable t) {
	    	// Any Throwable, including Errors, is printed and rethrown as an IOException carrying
	    	// the original as its cause, so callers only see the declared exception type.
	    	t.printStackTrace();
	    	if (t instanceof IOException) {
	    		throw (IOException) t;
	    	}
	    	IOException ioe = new IOException(t.toString());
	    	ioe.initCause(t);
	    	throw ioe;
	    }
	}
	
    /**
     * Mirrors writeObject field for field. A section whose marker byte is 0 is skipped, and
     * because deserialization does not run field initializers, that field stays null.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    	try {
    		startTime = ois.readLong();
    		endTime = ois.readLong();
    		jvmName = ois.readUTF();
    		hostName = ois.readUTF();
    		vendor = ois.readUTF();
    		aggInterval = ois.readLong();
    		availability = ois.readLong();
    		cpuUsage = ois.readDouble();
    		threadStackCount = ois.readInt();
    		threadStackElementCount = ois.readInt();
    		aggregatorDataCount = ois.readInt();
    		bitVectorMode = (BitVectorMode) ois.readObject();
    		
    		if (0 != ois.readByte()) {
    			aggregatorDataList = (List) ois.readObject();
    		}
    		
    		// conditionally deserialize activeInvocations and performanceTree
    		if (0 != ois.readByte()) {
    			activeInvocations = (ActiveInvocations) ois.readObject();
    		}
    		
    		if (0 != ois.readByte()) {
    			performanceTree = PerformanceTreeSerializer.deserialize(ois);
    		}
    		
    		// conditionally deserialize memoryData as object
    		if (0 != ois.readByte()) {
    			memoryData = (MemoryData) ois.readObject();
    		}
    		
    		// conditional, only filled in if enabled
    		if (0 != ois.readByte()) {
    			bitVectorData = (BitVectorData) ois.readObject();
    		}
    		
    		if (0 != ois.readByte()) {
    			// The stored object was written from a String, so toString returns the same text.
    			appServerMetrics = ois.readObject().toString();
    		}	
    	} catch(Throwable t) {
    		t.printStackTrace();
    		if (t instanceof IOException) {
    			throw (IOException) t;
    		}
    		if (t instanceof ClassNotFoundException) {
    			// ClassNotFoundException is rethrown unchanged; everything else that is not an
    			// IOException is wrapped as in writeObject.
    			throw (ClassNotFoundException) t;
    		}
    		IOException ioe = new IOException(t.toString());
    		ioe.initCause(t);
    		throw ioe;
    	}
    }

    
	/**
	 * Method to get the time stamp in seconds.
	 */
	public long getTimeStamp() {
		// Integer division truncates: an endTime of 1234567 ms gives 1234.
		return endTime / 1000;
	}
	
	/**
	 * Method to get the interval in seconds.
	 */
	public long getInterval() {
		long retval = 0;
		// For example, startTime 1000 and endTime 61500 give 60500 / 1000 = 60 seconds; if endTime
		// has not been set and startTime is positive, the result is negative.
		retval = (endTime - startTime) / 1000;
		return retval;
	}

	public String toString() {
		long avail = this.availability;
		long interval = this.getInterval();

		// Attribute values are appended as they stand, with timestamp and intervalsecs in seconds
		// and datestamp formatted from endTime.
		StringBuffer sb = new StringBuffer("<sample").
				append(" timestamp=").append("\"").append(this.getTimeStamp()).append("\"").
				append(" datestamp=").append("\"").append(dateFormat.format(new Date(endTime))).append("\"").
				append(" intervalsecs=").append("\"").append(interval).append("\"").
				append(" availsecs=").append("\"").append(avail).append("\"").
				append(" jvmname=").append("\"").append(this.jvmName).append("\"").
				append(" hostname=").append("\"").append(this.hostName).append("\"").
				append(" vendor=").append("\"").append(this.vendor).append("\"").
				append(" aggintervalsecs=").append("\"").append(this.aggInterval).append("\"").
				append(">");


		// Each section is appended only when present, in the same order that writeObject uses for
		// the optional sections.
		if (activeInvocations != null) {
			activeInvocations.appendString(sb);
		}

		if (performanceTree != null) {
			performanceTree.appendString(sb);
		}

		if (memoryData != null) {
			memoryData.appendString(sb);
		}

		if (bitVectorData != null) {
			bitVectorData.appendString(sb);
		}

		if(appServerMetrics != null) {
		    sb.append(appServerMetrics);
		}
		
		// Each entry is cast to AggregatorData, so the list must hold only that type, and each is
		// rendered with the argument 2.
		for (Iterator aggIter = aggregatorDataList.iterator(); aggIter.hasNext();) {
		    ((AggregatorData) aggIter.next()).appendXML(sb,2);
		}

		// Closes with platform CPU usage, aggregator counts and the end tag followed by CRLF, so
		// consecutive samples appear one per line.
		sb.append("<platform cpu_usage=\"").append(AggregatorHelper.doubleToString(cpuUsage)).append("\"/>");
		sb.append("<aggregator thread_stacks=\"").append(threadStackCount).append("\" thread_stack_elements=\"").
			append(threadStackElementCount).append("\"").append("/>");
		sb.append("</sample>\r\n");
		return (sb.toString());
	}


    /**
     * A non-null argument replaces the stored tree and must be a PerformanceTreeNode, or the cast
     * throws ClassCastException. Whichever tree is then stored is cleared and marked as a root;
     * with a null argument and no stored tree nothing happens.
     */
    public void clearSmartunePerformanceTree(Object newTree) {
        if(newTree != null)
            smartunePerformanceTree = (PerformanceTreeNode)newTree;
        if(smartunePerformanceTree != null) {
        	smartunePerformanceTree.clearPerformanceTreeNode();
        	smartunePerformanceTree.setIsPerformanceTreeRoot(true);
        }
    }
    
    public void addAggregatorData(AggregatorData data) {
        aggregatorDataList.add(data);
        aggregatorDataCount ++;
    }
    
    /**
     * Deserializes a byte array holding one serialized GlobalData through readObject and returns
     * its toString form; any failure propagates to the caller.
     */
    public static String fromSerializedObjectToString(byte[] data) throws Exception {
    	ByteArrayInputStream bais = new ByteArrayInputStream( data );
		ObjectInputStream ois = new ObjectInputStream( bais );
		GlobalData thisData = (GlobalData) ois.readObject();
		return thisData.toString();
    }
    
    
    /**
     * Walks the subtree post-order, children first, and adds every non-null ExceptionObject found
     * in each node's exceptionsMap to filteredRow.methodExceptions, which must therefore be
     * non-null. Any exception is logged at DEBUG and swallowed, so a failure part way leaves the
     * exceptions gathered so far in place.
     */
    public void AggregateExceptions(PerformanceTreeNode currNode,PerformanceTreeNode filteredRow)
    {
    	try {
    		
		 if (currNode != null)
	        {
	            PerformanceTreeNode sourceChild = null;

	            // For each child, recurse.
	            for (Iterator iIter = currNode.getChildren().values().iterator(); iIter.hasNext();)
	            {
	                sourceChild = (PerformanceTreeNode) iIter.next();
	                if (sourceChild != null) AggregateExceptions(sourceChild,filteredRow);
	            }
	            
	            
	            trace.log(TraceLevel.DEBUG, "AggregateExceptions: currNode Method: " + currNode.getName());
	              	
	            if (currNode.methodExceptions != null)
	            {
	         
	            	Set HostKeys = currNode.methodExceptions.exceptionsMap.keySet();
	    	    	Iterator It =  HostKeys.iterator();
	    	    	ExceptionObject existingExeption;
	    	    	Object existingExeptionObject;
	    	    	while (It.hasNext())
	    	    	{
	    	    		if ((existingExeptionObject = currNode.methodExceptions.exceptionsMap.get(It.next())) != null)
	    	    		{
	    	    			existingExeption = (ExceptionObject)existingExeptionObject;
	    	    			trace.log(TraceLevel.DEBUG, "AggregateExceptions: Exception for curr node is: " + existingExeption.getExceptionClass());
	    	    			filteredRow.methodExceptions.addNewException(existingExeption);
	    	    		}
	    	    			
	    	    	}	
	        } 
	         else {
	        	 trace.log(TraceLevel.DEBUG, "AggregateExceptions: methodExceptions are NULL ");
	        	 
	        	}
		  }
    	} catch (Exception ex) {trace.log(TraceLevel.DEBUG, "Exception while aggragating exceptions " + ex);}
    }
    
    
    public void filterInvocations(int filtering_method, int percent, int threshold, boolean isExceptionFiltered)  
    {      
        try {
    		// The FILTERED_ROW node is built even for NO_FILTER, which then returns without
    		// touching the tree.
    		PerformanceTreeNode filteredRow = new PerformanceTreeNode(null, new ClassMethod("FILTERED_ROW", "FILTERED_ROW", null), 0, 0, null);
        	
    		filteredRow.setType(TYPE_FILTERED);
    	     
    	     MethodExceptions me = new MethodExceptions();
    	     filteredRow.methodExceptions = me;
    	     
            trace.log(TraceLevel.DEBUG, "Filtering parameters are: Filtering method:" + filtering_method + " Percent: " + percent  + " Threshold: " + threshold + " (msec)");
            
  		    if(filtering_method == NO_FILTER) {
  		    		return;
  		    	}
        
  		  // Only the direct children of performanceTree are considered. The cutoff is percent of
  		  // the average duration of non-exception nodes: durations 10, 30 and 80 give an average
  		  // of 40, and a percent of 50 gives a cutoff of 20, so only the node with 10 is
  		  // collapsed.
  		  if(filtering_method == FILTER_BY_TOTAL)
            {
        	  		double totalDuration = 0;
        	  		double avg =  0;
        	  		int invocNumber = 0;
        	  		Set entrySet = performanceTree.children.entrySet();
        	  		
        	  		for ( Iterator i = entrySet.iterator(); i.hasNext();) 
		     			{
		     				Map.Entry entry = (Map.Entry) i.next();
		     				if ( !((PerformanceTreeNode)entry.getValue()).type.equals(TYPE_EXCEPTION) ) {
		     					invocNumber++;
		     					totalDuration += ((PerformanceTreeNode)entry.getValue()).duration;
		     				}
		     			}	  		
        	  		
        	  		
        	  	// With a single non-exception node, its duration equals the average, so filtering
        	  	// is skipped instead.
        	  	if (invocNumber > 1) { // seems to be feasible to go to filtering - otherwise will get all invocations filtered	
        	  		avg = totalDuration / invocNumber;
		     	  	
        	  		// Dividing by 100.0 keeps the fraction; integer division would make every
        	  		// percent below 100 yield a cutoff of 0.
        	  		double lightestInvTotalDuration = ( percent /100.0) * avg;	
        	  		trace.log(TraceLevel.DEBUG, "Avg is: " + avg + "(ms)");
			        trace.log(TraceLevel.DEBUG, "Invocations less then " + lightestInvTotalDuration + " (ms) will be filtered!");
			        		        	
        	  		Set entrySet2 = performanceTree.children.entrySet();
        	  		int filteredRowsNum = 0;
        	  		
        	  		for ( Iterator i = entrySet2.iterator(); i.hasNext();) 
		     			{
		     				Map.Entry entry = (Map.Entry) i.next();
		     				
		     				// Strictly below the cutoff: a node whose duration equals the cutoff
		     				// is kept.
		     				if ((((PerformanceTreeNode)entry.getValue()).duration < lightestInvTotalDuration) && !(((PerformanceTreeNode)entry.getValue()).type.equals(TYPE_EXCEPTION)) )
		     				{
		     					filteredRow.invocations        += ((PerformanceTreeNode)entry.getValue()).invocations;
		     					filteredRow.duration           += ((PerformanceTreeNode)entry.getValue()).duration;
		     					filteredRow.CPUCount           += ((PerformanceTreeNode)entry.getValue()).CPUCount;
		     					filteredRow.CPU                += ((PerformanceTreeNode)entry.getValue()).CPU;
		     					filteredRow.sumSquares         += ((PerformanceTreeNode)entry.getValue()).sumSquares;
		     					if (isExceptionFiltered)
		     					{
		     						AggregateExceptions((PerformanceTreeNode)entry.getValue(),filteredRow);
		     					}
		     					trace.log(TraceLevel.DEBUG, "Filtering invocation by FILTER_BY_TOTAL method: " + " Duration: " + " " + ((PerformanceTreeNode)entry.getValue()).duration + " Method name: " + ((PerformanceTreeNode)entry.getValue()).getName());
		     					filteredRowsNum ++;
		     					// Removing through the iterator keeps the ongoing iteration over
		     					// the entry set valid.
		     					i.remove();
		     				}		
		     				
		     			}
			        	
			        if (filteredRowsNum > 0) {
			        	filteredRow.min = 0;
			        	filteredRow.max = 0;
			        	// Inserted only after the loop ends, so the new node is never visited by
			        	// the iteration; its min and max are zeroed because the collapsed nodes'
			        	// extremes are not combined.
			        	performanceTree.children.put(new ClassMethod("FILTERED_ROW", "FILTERED_ROW", null),filteredRow );
			        	// The percentage is computed in floating point against the non-exception
			        	// node count, for example 1 of 3 gives 33.33.
			        	trace.log(TraceLevel.DEBUG, "Number of filtered rows is: " + filteredRowsNum + " (Total rows num was: " + invocNumber + ". Filtered percent: " + ((double)(filteredRowsNum * 100)/(double)invocNumber) + "%)");
			        }
    	  }
    	  
            }
            
            else if(filtering_method == FILTER_BY_AVG)
            {
	     			  // Here each node is tested by its own average time per invocation: duration
	     			  // 40 over 10 invocations gives 4, which is collapsed when threshold is 4 or
	     			  // more.
	     			  int invocNumber = 0;
	     			  double avgInvTime = 0;
	     			  
	     			  Set entrySet = performanceTree.children.entrySet();
	     			  // Unlike FILTER_BY_TOTAL, this count includes exception nodes, so the logged
	     			  // percentage uses all children as the base.
	     			  int totalRowsBeforeFiltering = entrySet.size();
	     			  if (entrySet.size() > 0)
	     			  {
	     				  Iterator i = entrySet.iterator();
	     				  while ( i.hasNext()) 
	     				  {
	     					  Map.Entry entry = (Map.Entry) i.next();
	     					  if (((PerformanceTreeNode)entry.getValue()).invocations != 0) 
	     					  {
	     						  avgInvTime = ((PerformanceTreeNode)entry.getValue()).duration / ((PerformanceTreeNode)entry.getValue()).invocations;
	     					  }
	     					  else 
	     					  {  		
	     						  trace.log(TraceLevel.ERROR, "Got zero in 'duration' field...");
	     						  // A node with zero invocations gets an average of 0, so it is
	     						  // collapsed whenever threshold is non-negative, unless it is an
	     						  // exception node.
	     						  avgInvTime = 0;
	     					  }
	     					  if (avgInvTime <= threshold && !(((PerformanceTreeNode)entry.getValue()).type.equals(TYPE_EXCEPTION)) )
	     					  {
	     						  filteredRow.invocations        += ((PerformanceTreeNode)entry.getValue()).invocations;
	     						  filteredRow.duration           += ((PerformanceTreeNode)entry.getValue()).duration;
	     						  filteredRow.CPUCount           += ((PerformanceTreeNode)entry.getValue()).CPUCount;
	     						  filteredRow.CPU                += ((PerformanceTreeNode)entry.getValue()).CPU;
	     						  filteredRow.sumSquares         += ((PerformanceTreeNode)entry.getValue()).sumSquares;
	     						  if (isExceptionFiltered)
	     						  {
	     							  AggregateExceptions((PerformanceTreeNode)entry.getValue(),filteredRow);
	     						  }
	     						  trace.log(TraceLevel.DEBUG, "Filtering invocation by FILTER_BY_AVG method: " + " avg invocation time: " + avgInvTime + " (msec)" + " Method name: " + ((PerformanceTreeNode)entry.getValue()).getName());
	     						  invocNumber ++ ;
	     						  i.remove();
	     					  }		
	     				  }
	     			  }
	     			  
	     			  if (invocNumber > 0)
	     			  {
	     				  filteredRow.min = 0;
	     				  filteredRow.max = 0;
		        	
	     				  performanceTree.children.put(new ClassMethod("FILTERED_ROW", "FILTERED_ROW", null),filteredRow );
	     				  // Integer arithmetic: 1 filtered out of 3 logs 33.
	     				  trace.log(TraceLevel.DEBUG, "Number of filtered rows is: " + invocNumber + " (Total rows num was: " + totalRowsBeforeFiltering + ". Filtered percent: " + invocNumber*100 /totalRowsBeforeFiltering + "%)");
	     			  }
            	  
            }
            else trace.log(TraceLevel.DEBUG, "Undefined filtering method: " + filtering_method);
        
        	}
            catch (Exception e) {
    	    	// Any failure during filtering is logged at ERROR and not rethrown, so callers get
    	    	// no signal that filtering stopped part way.
    	    	trace.log(TraceLevel.ERROR, "Error in filtering mechanism: " + e);
    	    }
    }	
   
}
