/*
 * Holds one row of an execution plan as mutable fields and links it to its child steps to form a
 * tree. Numeric estimates (cost, cardinality, bytes, CPU and I/O cost) arrive as Double and are
 * stored as Long through convertToLong, which truncates fractions and caps large values. addSon
 * appends a child and bumps a separate child counter. getSonsString renders the children by their
 * step numbers. printValues writes the main fields on one line to the tuner log at finest
 * severity.
 */
package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single step of an Oracle execution plan. The values follow the columns of
 * the Oracle plan table.
 *
 */
public class PlanStep implements Serializable {

    private String m_operation;

    private String m_options;

    private int m_id;

    private int m_level;

    /**
     * Stays -1 until setParentId is called, so an unset parent reads as -1 rather than 0.
     */
    private int m_parentId = -1;

    private String m_objectOwner;

    private String m_objectName;

    private String m_objectNode;

    /**
     * Both instance fields default to -1, so an unset value reads as -1 and not 0.
     */
    private int m_objectInstance = -1;

    private int m_originalObjectInstance = -1;

    private String m_optimizer;

    /**
     * Boxed Long, so it stays null when the setter receives null; the same holds for the other
     * estimates filled through convertToLong.
     */
    private Long m_cost;

    private Long m_cardinality;

    private Long m_bytes;

    private String m_partitionStart;

    private String m_partitionStop;

    private Long m_partitionId;

    private String m_distribution;

    private String m_otherTag;

    private Long m_object;

    private String m_objectAlias;

    private int m_rownum;

    private Long m_cpuCost;

    private Long m_ioCost;

    private String m_accessPredicates;

    private String m_filterPredicates;
    
    private int m_operationCode;
    
    private int m_optionCode;
    
    private int m_updatedInstance;
    
    private String m_baseObject;
    
    private String m_baseOwner;

    private int m_parallel;
    
    /**
     * Counter kept apart from m_sonsList: addSon increments it, while setNumberOfSons overwrites
     * it without touching the list, so it can differ from the list size.
     */
    private int m_numberOfSons;
    
    private boolean m_indexOnly;
    
    private int m_stepNumber;
    /**
     * Created by the first addSon; until then it is null and getSonsList returns null.
     */
    private List<PlanStep> m_sonsList;

    /**
     * Explicit UID, so the serialized form does not depend on a compiler-computed value.
     */
    private static final long serialVersionUID = 9037568435L;
    
    public String getAccessPredicates() {
        return m_accessPredicates;
    }

    public void setAccessPredicates(String accessPredicates) {
        this.m_accessPredicates = accessPredicates;
    }

    public Long getBytes() {
        return m_bytes;
    }

    /**
     * Takes a Double and stores its truncated Long, e.g. 1234.7 becomes 1234; null stays null.
     */
    public void setBytes(Double bytes) {
        this.m_bytes = convertToLong(bytes);
    }

    public Long getCardinality() {
        return m_cardinality;
    }

    public void setCardinality(Double cardinality) {
        this.m_cardinality = convertToLong(cardinality);
    }

    public Long getCost() {
        return m_cost;
    }

    public void setCost(Double cost) {
        this.m_cost = convertToLong(cost);
    }

    public Long getCpuCost() {
        return m_cpuCost;
    }

    public void setCpuCost(Double cpuCost) {
        this.m_cpuCost = convertToLong(cpuCost);
    }

    public String getDistribution() {
        return m_distribution;
    }

    public void setDistribution(String distribution) {
        this.m_distribution = distribution;
    }

    public String getFilterPredicates() {
        return m_filterPredicates;
    }

    public void setFilterPredicates(String filterPredicates) {
        this.m_filterPredicates = filterPredicates;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int stepId) {
        this.m_id = stepId;
    }

    public Long getIoCost() {
        return m_ioCost;
    }

    public void setIoCost(Double ioCost) {
        this.m_ioCost = convertToLong(ioCost);
    }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        this.m_level = level;
    }

    public int getObjectInstance() {
        return m_objectInstance;
    }
    
    public int getOriginalObjectInstance() {
        return m_originalObjectInstance;
    }

    public void setObjectInstance(int objectInstance) {
        this.m_objectInstance = objectInstance;
    }
    
    public void setOriginalObjectInstance(int originalObjectInstance) {
        this.m_originalObjectInstance = originalObjectInstance;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public void setObjectName(String objectName) {
        this.m_objectName = objectName;
    }

    public String getObjectNode() {
        return m_objectNode;
    }

    public void setObjectNode(String objectNode) {
        this.m_objectNode = objectNode;
    }

    public String getObjectOwner() {
        return m_objectOwner;
    }

    public void setObjectOwner(String objectOwner) {
        this.m_objectOwner = objectOwner;
    }

    public String getOperation() {
        return m_operation;
    }

    public void setOperation(String operation) {
        this.m_operation = operation;
    }

    public String getOptimizer() {
        return m_optimizer;
    }

    public void setOptimizer(String optimizer) {
        this.m_optimizer = optimizer;
    }

    public String getOptions() {
        return m_options;
    }

    /**
     * Joins operation and options with a dot, e.g. TABLE ACCESS and FULL give "TABLE ACCESS.FULL";
     * with null options the dot is still appended, giving "TABLE ACCESS.".
     */
    public String getOperationString() {
        return m_options == null ? m_operation + '.' : m_operation + '.' + m_options;
    }

    public void setOptions(String options) {
        this.m_options = options;
    }

    public String getOtherTag() {
        return m_otherTag;
    }

    public void setOtherTag(String otherTag) {
        this.m_otherTag = otherTag;
    }

    public Long getObject() {
        return m_object;
    }

    /**
     * Unlike the estimate setters, takes a Long directly with no conversion; setPartitionId works
     * the same way.
     */
    public void setObject(Long object) {
        this.m_object = object;
    }

    public String getObjectAlias() {
        return m_objectAlias;
    }

    public void setObjectAlias(String objectAlias) {
        this.m_objectAlias = objectAlias;
    }

    public int getParentId() {
        return m_parentId;
    }

    public void setParentId(int parentId) {
        this.m_parentId = parentId;
    }

    public Long getPartitionId() {
        return m_partitionId;
    }

    public void setPartitionId(Long partitionId) {
        this.m_partitionId = partitionId;
    }

    public String getPartitionStart() {
        return m_partitionStart;
    }

    public void setPartitionStart(String partitionStart) {
        this.m_partitionStart = partitionStart;
    }

    public String getPartitionStop() {
        return m_partitionStop;
    }

    public void setPartitionStop(String partitionStop) {
        this.m_partitionStop = partitionStop;
    }

    public int getRownum() {
        return m_rownum;
    }

    public void setRownum(int rownum) {
        this.m_rownum = rownum;
    }

    /**
     * Builds a single line of label=value pairs and logs it at finest severity with statement id
     * 0; m_object, m_objectAlias and m_originalObjectInstance are not part of the line.
     */
    public void printValues() {

        StringBuffer prn = new StringBuffer(500);
        prn.append(" operation=").append(m_operation);
        prn.append(" options=").append(m_options);
        prn.append(" id=").append(m_id);
        prn.append(" level=").append(m_level);
        prn.append(" parendId=").append(m_parentId);
        prn.append(" owner=").append(m_objectOwner);
        prn.append(" name=").append(m_objectName);
        prn.append(" node=").append(m_objectNode);
        prn.append(" objectInstance=").append(m_objectInstance);
        prn.append(" optimizer=").append(m_optimizer);
        prn.append(" cost=").append(m_cost);
        prn.append(" cardinality=").append(m_cardinality);
        prn.append(" bytes=").append(m_bytes);
        prn.append(" partStart=").append(m_partitionStart);
        prn.append(" partStop=").append(m_partitionStop);
        prn.append(" partId=").append(m_partitionId);
        prn.append(" dist=").append(m_distribution);
        prn.append(" otherTag=").append(m_otherTag);
        prn.append(" rownum=").append(m_rownum);
        prn.append(" cpu=").append(m_cpuCost);
        prn.append(" io=").append(m_ioCost);
        prn.append(" access=").append(m_accessPredicates);
        prn.append(" filter=").append(m_filterPredicates);
        prn.append(" operationCode=").append(m_operationCode);
        prn.append(" optionCode=").append(m_optionCode);
        prn.append(" updatedInstance=").append(m_updatedInstance);
        prn.append(" baseObject=").append(m_baseObject);
        prn.append(" baseOwner=").append(m_baseOwner);
        prn.append(" parallel=").append(m_parallel);
        prn.append(" indexOnly=").append(m_indexOnly);
        prn.append(" sons1=").append(m_numberOfSons);
        // sons1 is the counter and sons2 the step numbers of the listed children, so the two can
        // be compared in the log.
        prn.append(" sons2=").append(getSonsString());
        prn.append(" stepNO=").append(m_stepNumber);

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, prn.toString());
    }

    public String getBaseObject()
    {
        return m_baseObject;
    }

    public void setBaseObject(String baseObject)
    {
        m_baseObject = baseObject;
    }

    public String getBaseOwner()
    {
        return  m_baseOwner;
    }

    public void setBaseOwner(String baseOwner)
    {
        this.m_baseOwner = baseOwner;
        }

    public int getOperationCode()
    {
        return m_operationCode;
    }

    public void setOperationCode(int operationCode)
    {
        m_operationCode = operationCode;
        }

    public int getOptionCode()
    {
        return m_optionCode;
    }

    public void setOptionCode(int optionCode)
    {
        m_optionCode = optionCode;
        }

    public int getUpdatedInstance()
    {
        return m_updatedInstance;
    }

    public void setUpdatedInstance(int updatedInstance)
    {
        this.m_updatedInstance = updatedInstance;
        }

    public int getParallel()
    {
        return m_parallel;
        }
    
    public void setParallel(int parallel)
    {
        m_parallel = parallel;
        }
    
    public int getNumberOfSons() {
        return m_numberOfSons;
    }
    
    public void setNumberOfSons(int numberOfSons) {
        this.m_numberOfSons = numberOfSons;
    }

    /**
     * Increments the counter before adding and creates the list on first use; the same son added
     * twice is counted and listed twice.
     */
    public void addSon(PlanStep son) {
        m_numberOfSons++;
        if (m_sonsList == null) {
            m_sonsList = new ArrayList<PlanStep>(); 
        }
        m_sonsList.add(son);
    }

    /**
     * @return the m_indexOnly
     */
    public boolean isIndexOnly() {
        return m_indexOnly;
    }

    /**
     * @param indexOnly the m_indexOnly to set
     */
    public void setIndexOnly(boolean indexOnly) {
        this.m_indexOnly = indexOnly;
    }

    /**
     * @return the m_stepNumber
     */
    public int getStepNumber() {
        return m_stepNumber;
    }

    /**
     * @param stepNumber the m_stepNumber to set
     */
    public void setStepNumber(int stepNumber) {
        this.m_stepNumber = stepNumber;
    }
    
    /**
     * Builds the child step numbers, each preceded by a space, e.g. children numbered 3 and 5 give
     * " 3 5"; returns an empty string when no son was ever added.
     */
    public String getSonsString() {
        if (m_sonsList != null) {
            StringBuffer sons = new StringBuffer();
            Iterator<PlanStep> it = m_sonsList.iterator();
            while (it.hasNext()) {
                sons.append(' ').append(it.next().getStepNumber());
            }
            return sons.toString();
        }
        return "";
    }

    /**
     * Returns the field itself, not a copy, or null if addSon was never called, so callers must
     * check for null.
     */
    public List<PlanStep> getSonsList() {
        return m_sonsList;
    }
    
    /**
     * Maps a Double to a Long: null gives null; a value below Long.MAX_VALUE is truncated toward
     * zero, e.g. 42.9 gives 42; anything else, such as 1e20, positive infinity or NaN (for which
     * the comparison is false), gives Long.MAX_VALUE.
     */
    private Long convertToLong(Double dbl){
        if (dbl == null) {
            return null;
        }
        // Long.MAX_VALUE is widened to double (2^63) for this comparison, so any double that
        // passes fits in a long after truncation; very large negative values are clamped to
        // Long.MIN_VALUE by the narrowing conversion.
        if (Long.MAX_VALUE > dbl) {
            return new Long(dbl.longValue());
        }
        return new Long(Long.MAX_VALUE);
    }
}
