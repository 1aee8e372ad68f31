/*
 * Identifies a class, optionally a method in it, and optional captured arguments held as a string.
 * It serves as a map key. equals and hashCode compare className and methodName by reference and
 * capturedArguments by value. Two keys match only if they hold the same String instances for the
 * names. toStringWithArgs gives the text form that is used for hashing and for bit vector keys.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.insight.shared.Hashing;

import java.io.Serializable;

public class ClassMethod implements Cloneable, Serializable
{
	private static final long serialVersionUID = -483804181320179840L;
	
	public String className;
    public String methodName;
    public String capturedArguments;

    /**
     * Leaves every field null until initialize is called.
     */
    ClassMethod(){
    }


    public Object clone()
    {
        try
        {
            // Shallow copy: the clone shares the same String instances, so it stays equal to the
            // original.
            return super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            // not going to happen since we implement the cloneable interface
            throw new Error("This should not occur since we implement Cloneable");
        }
    }

    public ClassMethod(String className, String methodName, Object capturedArguments)
    {
        initialize(className, methodName, capturedArguments);
    }

    void initialize(String className, String methodName, Object capturedArguments)
    {
        this.className = className;
        this.methodName = methodName;
        // The arguments are reduced to their toString once, here. Null stays null.
        if (capturedArguments != null)
            this.capturedArguments = capturedArguments.toString();
        else
            this.capturedArguments = null;
    }

    public int hashCode()
    {
        // Identity hashes match equals, which also uses reference comparison. Two distinct "A"
        // strings with the same text usually hash differently.
        int i = System.identityHashCode(className) * 37 + System.identityHashCode(methodName);
        if(capturedArguments != null)
            i += this.capturedArguments.hashCode();
        return i;
    }

    public boolean equals(Object o)
    {
        boolean b;
        if (o instanceof ClassMethod)
        {
            ClassMethod cm = (ClassMethod)o;
            // When this object's methodName is null, only className is compared and cm's
            // methodName is ignored.
            if (methodName == null)
                b = className == cm.className;
            else
                b = className == cm.className && methodName == cm.methodName;
            // Arguments are compared by value, and only when this object has them. With null
            // arguments here, cm's arguments are not checked.
            if(capturedArguments != null)
                b = b && capturedArguments.equals(cm.capturedArguments);
        }
        else
            b = false;
        return b;
    }

    public long getSmartlinkHashCode(){
    	// Hashes the same text toStringWithArgs returns, so keys with equal text give equal
    	// values.
    	return Hashing.hashKey(toStringWithArgs());
    }
    
    public String toString()
    {
        // "A" with method "m" gives "A.m". A null method gives just "A". Captured arguments are
        // left out.
        return methodName == null ? className : new StringBuffer(className).append(".").append(methodName).toString();
    }

    public String toStringWithArgs(){
    	StringBuffer sb;
    	
        sb = methodName == null ? new StringBuffer(className) : new StringBuffer(className).append(".").append(methodName);
        if (capturedArguments != null){
            // Arguments follow an underscore, e.g. "A", "m", "42" gives "A.m_42".
            sb.append("_").append(capturedArguments);
        }
        return sb.toString();
    }
}
