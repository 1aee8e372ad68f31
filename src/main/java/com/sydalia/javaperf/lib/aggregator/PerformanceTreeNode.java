/*
 * Aggregates timing statistics (invocation count, total, min, max, sum of squares, CPU) for one
 * class-method and holds child nodes keyed by ClassMethod, forming a call tree. Three merge paths
 * combine trees: merge adopts unmatched source nodes by reference and hands matched ones to a
 * ThreadStack free list; mergeChildren clones unmatched source nodes; consolidate moves source
 * children by reference and then folds siblings whose names render alike. Merging node figures
 * goes through addStatistics, which also lazily creates and fills the SQL-contributor and
 * exception collectors. Trees are written as XML through appendIndentedString, or serialized
 * either recursively or node by node through a caller-managed stack.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.insight.shared.Hashing;
import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * An M-Tree node is a node in a performance information tree.<br>
 * Its attributes provide summary (i.e. min, max, avg) information about the performance
 * of the event (or set of events) that it numerically represents.
 * Events in the event set are of the same type (i.e. events with the same symbolic name, message,
 * and caller). The event set may represent single execution of and event or multiple executions.
 * M-tree nodes are smart. They maintain a tree of more refined (i.e. with more context) M-tree nodes.
 * The tree information is written out to clients as XML.<br>
 * Node children are a set of M-tree nodes of a given type. Those nodes have identical name and identical caller and type.
 */
public class PerformanceTreeNode implements Serializable
{
    private static final long serialVersionUID = 8004110721127798644L;
    
    String URL;
    String httpMethod;
    String type;
    long invocations;
    long duration;
    long CPUduration;
    long workRTduration;
    long workCPUduration;
    long sumSquares;
    /**
     * Starts at Long.MAX_VALUE after initialize or clear, so the first Math.min in addStatistics
     * takes the addend's value.
     */
    long min;
    long max;
    double CPU = 0;
    int CPUCount = 0;
    int lwpid = 0;
    int maxSQLContributors;
    long minSQLThreshold;
    boolean is_root;
    String capturedArguments;
    public ClassMethod classMethod;
    SQLContributors SQLContributors = null;
    MethodExceptions methodExceptions = null;
    /**
     * Keyed by each child's own ClassMethod; every insertion path here uses child.getClassMethod()
     * as the key.
     */
    ChildrenMap children = new ChildrenMap();
    Object caller = null;
    /**
     * Transient, so it is not part of either serialized form; the stack-based readObject sets it
     * on each child it creates.
     */
    transient PerformanceTreeNode parent;
    
    /**
     * No-argument form used by the stack-based readObject to create empty nodes that
     * readPrimitives then fills.
     */
    PerformanceTreeNode()
    {
    }

    /**
     * @param classMethod class.method identification of the event. Caller is not considered.
     * @param maxSQL maximum number of SQL contributors for each node.
     */ 
    public PerformanceTreeNode(Event event, ClassMethod classMethod, int maxSQL, long minSQLThreshold ,  Object capturedArguments)
    {
    	initialize(event, classMethod, maxSQL, minSQLThreshold, capturedArguments);
    }
   
    /**
     * Puts the node into an empty root-like state named "root", dropping its SQL and exception
     * collectors (set to null) rather than reinitializing them as initialize does.
     */
    public void clearPerformanceTreeNode()
	  {
		    classMethod = new ClassMethod("root", null, null);
	        URL = "";
	        httpMethod = "";
	        type = "";
	        invocations = 0;
	        duration = 0;
	        CPUduration = 0;
	        workRTduration = 0;
	        workCPUduration = 0;
	        sumSquares = 0;
	        min = Long.MAX_VALUE;
	        max = 0;
	        CPU = 0;
	        CPUCount = 0;
	        lwpid = 0;
	        maxSQLContributors = 0; 
			SQLContributors = null;
			methodExceptions = null;
			capturedArguments = "";
		    children.clear();
	        is_root = false;
	  }
    
    
    /**
     * With a null event, as clone passes, URL, httpMethod, type and lwpid keep whatever values
     * they already had. Existing SQL and exception collectors are reinitialized in place instead
     * of reallocated, so the objects survive reuse of the node.
     */
    public void initialize (Event event, ClassMethod classMethod, int maxSQLContributors, long minSQLThreshold, Object capturedArguments)
    {
        this.classMethod = classMethod;        
        if(event != null)
        	{
        	URL = event.uri;
        	httpMethod = event.httpMethod;
        	type = event.type;
        	lwpid = event.lwpid;
        	}
       
        CPU = 0;
        invocations = 0;
        duration = 0;
        sumSquares = 0;
        min = Long.MAX_VALUE;
        max = 0;
        CPUCount = 0;
        this.maxSQLContributors = maxSQLContributors; 
           this.minSQLThreshold = minSQLThreshold;
        if (SQLContributors != null) {
			   SQLContributors.initialize(maxSQLContributors, minSQLThreshold);
		   }
		   if (methodExceptions != null) {
			   methodExceptions.initialize();
		   }
		   
        // Any argument object is kept only as its toString() text; null stays null.
        if(capturedArguments != null)
        	this.capturedArguments = capturedArguments.toString();
        else
        	this.capturedArguments = null;
        
        children.clear();
        is_root = false;
    }

    /**
     * Returns a string representation of this tree.
     * @param retVal buffer to append to.
     */
    public void appendIndentedString(StringBuffer retVal, int indent)
    {
	// Emits one <invocation> element: attributes first, then SQL contributors, then exceptions,
	// then each child recursively before the closing tag, so nesting mirrors the tree.
	retVal.append("<invocation ");

	AggregatorHelper.attribute(retVal, "type", type);

	StringBuffer cmStr = new StringBuffer (classMethod.toStringWithArgs());
	AggregatorHelper.attribute(retVal,"name", StringUtilities.encode(cmStr.toString()));
	AggregatorHelper.attribute(retVal, "nameHash", Long.toString(getNameHashCode()));
	
	// httpMethod and URL attributes are left out when null; uriHash is written only alongside
	// uripath.
	if ( httpMethod != null) {		
			AggregatorHelper.attribute(retVal, "urimethod" , httpMethod);		
	}
	
	if(URL != null) {
		AggregatorHelper.attribute(retVal, "uripath" , URL);
		AggregatorHelper.attribute(retVal, "uriHash" , Long.toString(getURLHashCode()));
	}

		AggregatorHelper.attribute(retVal, "response_count", Long.toString(invocations));
		AggregatorHelper.attribute(retVal, "response_total", AggregatorHelper.divideLong(duration, 3));
		AggregatorHelper.attribute(retVal, "response_min", AggregatorHelper.divideLong(min, 3));
		AggregatorHelper.attribute(retVal, "response_max", AggregatorHelper.divideLong(max, 3));
		AggregatorHelper.attribute(retVal, "sum_squares", AggregatorHelper.divideLong(sumSquares, 6));
		AggregatorHelper.attribute(retVal, "cpu_count", Long.toString(CPUCount));
		AggregatorHelper.attribute(retVal, "cpu_total", AggregatorHelper.doubleToString(CPU));
	
	retVal.append(">");

        if (SQLContributors != null)
        {
	SQLContributors.appendIndentedString (retVal, indent + 2);
        }

        if (methodExceptions != null )
        	methodExceptions.appendIndentedString (retVal, indent + 2);
        
	Iterator it = children.values().iterator();
    
	while(it.hasNext()) {
	    PerformanceTreeNode child = (PerformanceTreeNode)it.next();
	    child.appendIndentedString(retVal, indent + 2);
	}
	
	retVal.append("</invocation>");
    }
    
    
    /**
     * A negative value turns the whole walk into a no-op. getSQLContributors lazily creates an
     * empty contributor set on any node that had none, so after a walk every visited node has one.
     */
    public void removeNotTopNSqls(int topNSql)
	{
		if (topNSql < 0)
			return; // do nothing
		
		getSQLContributors().removeNotTopNSqls();
		
		Iterator it = children.values().iterator();
		
		while(it.hasNext()) {
			PerformanceTreeNode child = (PerformanceTreeNode)it.next();
			child.removeNotTopNSqls(topNSql);
		}		
	}
    
    /**
     * Merges the nodes from the supplied source tree into this tree.<p>
     * The source root node is not merged.
     *
     * @param source root of tree of nodes to merge into this tree.
     */
    public void mergeChildren(PerformanceTreeNode source)
    	throws Exception
    {
    	mergeChildren(source, true);
    }
    
    /**
     * When this is the tree root, source itself is matched against this node's children by
     * rendered name. A match absorbs source's figures and children. Otherwise source is cloned,
     * stored and only its children merged (addstatistics false), since the clone already carries
     * source's figures. Example: root child A with 5 invocations merged with a source A of 3 gives
     * A 8.
     */
    public void mergeChildren(PerformanceTreeNode source, boolean addstatistics)
	throws Exception
    {
	if(source == null) {
	    return;
	}
    
	if(isPerformanceTreeRoot() == true) {
	    PerformanceTreeNode mergeChild = getChildWithClassMethod(source.getClassMethod().toStringWithArgs());
        
	    if (mergeChild != null)
		{
			mergeChild.mergeChildren(source, true);
		}
	    else
		{
			// clone copies figures but no children, which is why the recursive call below still
			// has to walk source's children.
			PerformanceTreeNode newChild = (PerformanceTreeNode)source.clone();
			getChildren().put(newChild.getClassMethod(), newChild);
			newChild.mergeChildren(source, false);
		}

	}
	else
	{
	    // False only right after a clone, where adding again would count the same figures twice.
	    if(addstatistics)
	    {
	    	addStatistics(null, source);
	    }
    	
    Iterator it = source.getChildren().values().iterator();
    
    while(it.hasNext()) {
        PerformanceTreeNode sourceChild = (PerformanceTreeNode)it.next();
        PerformanceTreeNode mergeChild = getChildWithClassMethod(sourceChild.getClassMethod().toStringWithArgs());
        if(mergeChild != null) {
            // Existing child: one-argument form, so the child's figures are added and its children
            // merged.
            mergeChild.mergeChildren(sourceChild);
        } else {
            PerformanceTreeNode newChild = (PerformanceTreeNode)sourceChild.clone();
            getChildren().put(newChild.getClassMethod(), newChild);
            // Only cloned nodes below the root branch get their caller set to this node.
            newChild.setCaller(this);
            newChild.mergeChildren(sourceChild, false);
        }
    }
	}
    }

    /**
     * Matches by ClassMethod map key, unlike getChildWithClassMethod, which compares rendered
     * names. A matched source node has its figures and children merged into the existing child and
     * is then pushed on stack.freeNodes, so the caller must not keep using it. An unmatched source
     * node is adopted with its whole subtree by reference. source must not be null.
     */
    public void merge(ThreadStack stack, PerformanceTreeNode source)
    {
	PerformanceTreeNode child = children.get(source.classMethod);

	if(child != null)  {

	    child.addStatistics(stack, source);

	    Iterator it = source.children.keySet().iterator();


	    while(it.hasNext()) {

		child.merge(stack, source.children.get((ClassMethod)it.next()));
	    }

	    if(stack != null) {
		stack.freeNodes.push(source);
	    }

	} else {
	    children.put(source.classMethod, source);
	}
    }
    
    /**
     * Unlike mergeChildren, unmatched source children are moved in by reference, not cloned. The
     * peer-folding pass below runs even for a null source, so consolidate(null) only folds
     * duplicate siblings.
     */
    public void consolidate(PerformanceTreeNode source)
    {
    	if (source != null)
	    {
	    	addStatistics(null, source);
	    	
	        Iterator it = source.getChildren().values().iterator();
	        
	        while(it.hasNext()) {
	            PerformanceTreeNode sourceChild = (PerformanceTreeNode)it.next();
	            PerformanceTreeNode mergeChild = getChildWithClassMethod(sourceChild.getClassMethod().toStringWithArgs());
	            if(mergeChild != null) {
	                mergeChild.consolidate(sourceChild);
	            } else {
	            	getChildren().put(sourceChild.getClassMethod(), sourceChild);
	            }
	        }
	    }
	    
	    // merge children that share the same class.method into a single node
	    Iterator i = getChildren().values().iterator();
	    // Maps rendered name to the first child seen with it. Example: two children under
	    // different ClassMethod keys that both render "A.foo(x)": the second is consolidated into
	    // the first and removed.
	    HashMap peerMap = new HashMap();
	    ArrayList nodesToRemove = new ArrayList();
	    while (i.hasNext())
	    {
	    	PerformanceTreeNode child = (PerformanceTreeNode) i.next();
	    	
	    	String cmName = child.getClassMethod().toStringWithArgs();
	    	PerformanceTreeNode peer = (PerformanceTreeNode) peerMap.get(cmName);
	    	if (peer != null)
	    	{
	    		// consolidate peer into node
	    		peer.consolidate(child);
	    		nodesToRemove.add(child);
	    	}
	    	else
	    	{
	    		// remember the class.method so that we can match it with peers
	    		peerMap.put(cmName, child);
	    	}
	    }
	    
	    // Removal waits until iteration ends because the iterator walks the live children
	    // collection.
	    for (int in=0; in < nodesToRemove.size(); in++)
	    {
    		children.remove(((PerformanceTreeNode)nodesToRemove.get(in)).getClassMethod());
	    }
	    
    }
    
    /**
     * Linear scan; returns the first child whose toStringWithArgs equals the given text, or null.
     */
    protected PerformanceTreeNode getChildWithClassMethod(String classMethod)
    {
	Iterator i = children.values().iterator();

	while(i.hasNext()) {
	    PerformanceTreeNode node = (PerformanceTreeNode)i.next();

	    if(node.getClassMethod().toStringWithArgs().equals(classMethod)) {
		return node;
	    }
	}

	return null;
    }

    /**
     * Synchronized on this node while an addend's figures are folded into it. URL is taken from
     * the addend only when this node has none.
     */
    public synchronized void addStatistics(ThreadStack stack, PerformanceTreeNode addend)
    {
    if (URL == null)
    {
        URL = addend.URL;
    }
    // httpMethod is not merged

    if (addend.SQLContributors != null)
	{
	    // Each contributor is re-added by statement text, duration and invocation count into this
	    // node's lazily created set.
	    for(Iterator i=addend.SQLContributors.iterator();i.hasNext();)
		{
		    SQLContributor contributor = (SQLContributor)i.next();
		    getSQLContributors().addContributor(contributor.getSqlStatement()
		    	                                           .getStatement(),
		                                          contributor.duration,
		                                          contributor.getInvocations());
		}
	}
    
    if (addend.methodExceptions != null)
	{
        // merge the nodes into the map
    	// get the current hashmap keys set
    	Set HostKeys = addend.methodExceptions.exceptionsMap.keySet();
    	Iterator It = HostKeys.iterator();

    	while (It.hasNext() )
    	{
    		Object existingExeptionObject;
    		// Each exception record is passed through the merge path of MethodExceptions, which
    		// matches records by exception hash key.
    		if((existingExeptionObject = addend.methodExceptions.exceptionsMap.get(It.next())) != null)
    			getMethodExceptions().addNewException(existingExeptionObject);// merge the nodes
    	}
	}
     
    
	invocations += addend.invocations;
	duration += addend.duration;
    CPUduration += addend.CPUduration;
    workRTduration += addend.workRTduration;
    workCPUduration += addend.workCPUduration;
	sumSquares += addend.sumSquares;
	// min and max are aggregates of aggregates.
	min = Math.min(min, addend.min);
	max = Math.max(max, addend.max);

	// CPU figures are skipped only when a stack is given and flags its CPU reading as bad; with no
	// stack they are always added.
	if( (stack == null) || (stack.badCPU == false) )
	    {
		CPU += addend.CPU;
		CPUCount += addend.CPUCount;
	    }
    }   
    
    /**
     * Carries over the figures, URL, SQL contributors and exceptions through addStatistics, plus
     * the type; children are not copied and the clone is never the tree root.
     */
    public Object clone()
    {
	PerformanceTreeNode node = new PerformanceTreeNode(null, (ClassMethod)getClassMethod().clone(), 0, minSQLThreshold, null);
	
	node.addStatistics(null, this);
	
	node.setType(getType());
	
	return node;
    }

    public ChildrenMap getChildren()
    {
	return children;
    }
    
    /**
     * Drops all current children first, then keys each new kid by its own ClassMethod.
     */
    public void setChildren(Collection newkids)
    {
	getChildren().clear();
	
	Iterator it_kids = newkids.iterator();
	
	while(it_kids.hasNext()) {
	    PerformanceTreeNode kid = (PerformanceTreeNode)it_kids.next();
	    getChildren().put(kid.getClassMethod(), kid);
	}
    }
    
    public PerformanceTreeNode getParent()
    {
	return parent;
    }

    public void setParent(PerformanceTreeNode parent)
    {
	this.parent = parent;
    }
    
    /**
     * Created on first access with this node's contributor limit and threshold.
     */
    public SQLContributors getSQLContributors()
    {
	if(SQLContributors == null) {
	    SQLContributors = new SQLContributors(maxSQLContributors, minSQLThreshold);
	}
	
	return SQLContributors;
}
    
    public MethodExceptions getMethodExceptions()
	{
    if(methodExceptions == null) {
    	methodExceptions = new MethodExceptions();
		}
	
	return methodExceptions;
	}

    
    public ClassMethod getClassMethod()
    {
	return classMethod;
    }
    
    public String getName()
    {
	return classMethod.toString();
    }

    public long getNameHashCode()
    {
	return classMethod.getSmartlinkHashCode();
    }
    
    
    /**
     * Leaves this node untouched and only returns the string form of a ClassMethod built from n.
     */
    public String setName(String n)
    {
	return new ClassMethod(n, null, null).toString();
    }

    public String setName(String c, String m)
    {
	return new ClassMethod(c, m, null).toString();
    }

    public String getURL()
    {
    return URL;
    }

    /**
     * Returns 0 when no URL is set, matching the absence of uriHash in the XML.
     */
    public long getURLHashCode()
	{
    	if (URL != null)
    		return Hashing.hashKey(URL);
    	else
    		return 0;
	}
    
	public String getHttpMethod() {
    	return httpMethod;
    }

    public String getType()
    {
	return type;
    }

    public String setType(String t)
    {
	return type = t;
    }

    public long getInvocationCount()
    {
	return invocations;
    }

    public long setInvocationCount(long c)
    {
	return invocations = c;
    }
    
    public long getDuration()
    {
	return duration;
    }
    
    public long setDuration(long d)
    {
	return duration = d;
    }
    
    public long getWorkTime()
    {
    return workRTduration;
    }

    public long setWorkTime(long w)
    {
    return workRTduration = w;
    }

    public long getWorkCPUTime()
    {
    return workCPUduration;
    }

    public long setWorkCPUTime(long w)
    {
    return workCPUduration = w;
    }

    public long getTotalCPUTime()
    {
	return CPUduration;
    }

    public long getTotalTime()
    {
    return duration;
    }
    
    public long setTotalCPUTime(long c)
    {
	return CPUduration = c;
    }
    
    public long getSumSquares()
    {
	return sumSquares;
    }
    
    public long setSumSquares(long c)
    {
	return sumSquares = c;
    }
    

    public long getMinResponse ()
    {
	return min;
    }

    public long getMaxResponse ()
    {
	return max;
    }

    public double getCPU()
    {
	return CPU;
    }
    public double setCPU(double c)
    {
	return CPU = c;
    }

    public int getCPUCount()
    {
	return CPUCount;
    }
    
    public int setCPUCount(int c)
    {
	return CPUCount = c;
    }
    
    
    public int getLWPID()
    {
	return lwpid;
    }
    

    public boolean hasChildren()
    {
	return !children.isEmpty();
    }

    void addChild(PerformanceTreeNode node)
    {
	children.put(node.getClassMethod(), node);
    }

    public boolean isPerformanceTreeRoot()
    {
	return is_root;
    }

    public void setIsPerformanceTreeRoot(boolean r)
    {
	is_root = r;
    }

    public Object getCaller()
    {
	return caller;
    }

    public void setCaller(Object c)
    {
	caller = c;
    }
    
    /**
     * @return true if this tree node is entry point node, false otherwise
     */
    public boolean isSmartlinkNode()
    {
	// is_root is tested first, so root nodes return true before type is consulted.
	if (is_root || type.equals("JDBC"))
	    {
		return true;
	    }

	return false;
    }

    //////////////////////////////////////////////
    ///
    /// Serialization support.
    ///
    //////////////////////////////////////////////
    
    void writeObject(ObjectOutputStream oos, Stack stack)
    	throws IOException
    {
	// Primitives and the child count are written here; the children themselves go on the caller's
	// stack rather than being written recursively.
	writePrimitives(oos);

	oos.writeInt(children.size()); // Children are pushed on the stack and written by the caller.

	Iterator i = children.values().iterator();
	
	while(i.hasNext()) {
	    stack.push(i.next());
	}
    }

    protected void setSQLContributors (SQLContributors SQLContributors)
    {
    	this.SQLContributors = SQLContributors;
    }
    
    /**
     * Standard Java serialization hook: writes the same primitives and then the whole children map
     * as one object.
     */
    private void writeObject(ObjectOutputStream oos)
    	throws IOException
    {
	writePrimitives(oos);

	oos.writeObject(children);
    }

    /**
     * Every nullable field is preceded by a flag byte, 127 when present and 0 when absent;
     * readPrimitives reads back in exactly this order, so the two must change together.
     * minSQLThreshold, caller and parent are not written.
     */
    private void writePrimitives(ObjectOutputStream oos)
    	throws IOException
    {
	if(URL != null) {
	    oos.writeByte(127);
	    oos.writeUTF(URL);
	} else {
	    oos.writeByte(0);
	}
	
	if(httpMethod != null) {
	    oos.writeByte(127);
	    oos.writeUTF(httpMethod);
	} else {
	    oos.writeByte(0);
	}
	
	if(type != null) {
	    oos.write(127);
	    oos.writeUTF(type);
	} else {
	    oos.writeByte(0);
	}

	oos.writeLong(invocations);
	oos.writeLong(duration);
    oos.writeLong(CPUduration);
    oos.writeLong(workRTduration);
    oos.writeLong(workCPUduration);
	oos.writeLong(sumSquares);
	oos.writeLong(min);
	oos.writeLong(max);
	oos.writeDouble(CPU);
	oos.writeInt(CPUCount);
	oos.writeInt(lwpid);
	oos.writeInt(maxSQLContributors);
	oos.writeBoolean(is_root);

	if(capturedArguments != null)
		{
	      	oos.writeByte(127);
	      	oos.writeUTF(capturedArguments);
		}
	    else
		{
		    oos.writeByte(0);
		}

	if(classMethod == null) {
	    oos.writeByte(0);
	} else {
	    oos.writeByte(127);
	
	    oos.writeObject(classMethod);
	}



	if (SQLContributors == null) {
	    oos.writeByte(0);
	} else {
	    oos.writeByte(127);
	
	    oos.writeObject(SQLContributors);
	}

	if (methodExceptions == null) {
	    oos.writeByte(0);
	} else {
	    oos.writeByte(127);
	
	    oos.writeObject(methodExceptions);
	}
	
	
    }

    /**
     * Mirror of the stack-based writeObject: after the primitives it reads the child count and
     * pushes that many empty nodes, each with parent set to this node; the children map itself is
     * not filled here.
     */
    void readObject(ObjectInputStream ois, Stack stack)
    	throws IOException, ClassNotFoundException
    {
	readPrimitives(ois);
	
	int size = ois.readInt();
	
	for(int i = 0; i < size; i++) {
	    PerformanceTreeNode node = new PerformanceTreeNode();
	    node.setParent(this);
	    stack.push(node);
	}
    }

    /**
     * Java deserialization runs no field initializers for this class, so children has to be
     * assigned from the stream here.
     */
    private void readObject(ObjectInputStream ois)
    	throws IOException, ClassNotFoundException
    {
	readPrimitives(ois);
	
	children = (ChildrenMap)ois.readObject();
    }

    private void readPrimitives(ObjectInputStream ois)
    	throws IOException, ClassNotFoundException
    {
	// Any nonzero flag byte means a value follows; 0 leaves the field at its current value.
	if(0 != ois.readByte()) {
	    URL = ois.readUTF();
	}
	
	if(0 != ois.readByte()) {
	    httpMethod = ois.readUTF();
	}
	
	if(0 != ois.readByte()) {
	    type = ois.readUTF();
	}

	invocations = ois.readLong();
	duration = ois.readLong();
    CPUduration = ois.readLong();
    workRTduration = ois.readLong();
    workCPUduration = ois.readLong();
	sumSquares = ois.readLong();
	min = ois.readLong();
	max = ois.readLong();
	CPU = ois.readDouble();
	CPUCount = ois.readInt();
	lwpid = ois.readInt();
	maxSQLContributors = ois.readInt();
	is_root = ois.readBoolean();
	
	if(0 != ois.readByte()) {
	    capturedArguments = ois.readUTF();
	}
	

	if(0 != ois.readByte()) {
	    classMethod = (ClassMethod) ois.readObject();
	}


	if (0 != ois.readByte()) {
	    SQLContributors = (SQLContributors)ois.readObject();
	}

	if (0 != ois.readByte()) {
	    methodExceptions = (MethodExceptions)ois.readObject();
	}

	
    }
    
    /**
     * @return a string representation of this PerformanceTreenode including its children if it has any.
     */
    public String toString()
    {
	// Renders this node and its whole subtree as XML, starting at indent 0.
	StringBuffer resultSbf = new StringBuffer("");
	appendIndentedString(resultSbf, 0);
	return resultSbf.toString();        
    }
}
