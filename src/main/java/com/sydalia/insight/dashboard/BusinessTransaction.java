/*
 * Business transaction node built on BaseTpmObject; toString puts its type name before the base
 * text.
 */
package com.sydalia.insight.dashboard;

public class BusinessTransaction extends BaseTpmObject
{
    public BusinessTransaction(String anId, String aParentId, String aName)
    {
        super(anId, aParentId, aName);
    }

    @Override
    public String toString()
    {
        return "BusinessTransaction: " + super.toString();
    }
}
