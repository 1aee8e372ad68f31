package com.sydalia.db2.tuner.explain.logicalPlan;

/**
 * Cost estimates for a plan operator; all values are fixed at construction except the IO cost.
 */
public class Cost {

    private float m_totalCost; 	    // The highest costs for the operator used in an operator.
    private float m_firstRowCost;   // The first row costs for the operators used in an operator.
    private float m_estimatedIOCost;

    private float m_estimatedCPUCost;
    private float m_estimatedCommCost;


    public Cost(float totalCost , float firstRowCost , float ioCost , float cpuCost , float commCost) {

        m_totalCost = totalCost;
        m_firstRowCost = firstRowCost;
        m_estimatedIOCost = ioCost;
        m_estimatedCPUCost = cpuCost;
        m_estimatedCommCost = commCost;
    }

    public float getTotalCost() {

        return m_totalCost;

    }

    public float getFirstRowCost() {

        return m_firstRowCost;

    }

    public float getIOCost() {

        return m_estimatedIOCost;

    }

    public float getCpuCost() {

        return m_estimatedCPUCost;

    }

    public float getCommCost() {

        return m_estimatedCommCost;

    }

    public void setIoCost(float IO) {

        m_estimatedIOCost = IO;

    }

}
