/*
 * Holds the class, method and signature of a called method together with those of the method that
 * invoked it. getKey builds a lookup key from the invoker fields only.
 */
package com.sydalia.javaperf.ixp.util;

public class CalledFrom {

    /**
     * Encapsulates information about Invokers
     */
    
    String methodName;
    String className;
    String signature;
    String message;
    String invokermethodName;
    String invokerclassName;    
    String invokersignature;
    
    public CalledFrom(String cn, String mn, String sig, String invokercn, String invokermn, String invokersig){
        this.className = cn;
        this.methodName = mn;
        this.signature = sig;
        this.invokerclassName = invokercn;
        this.invokermethodName = invokermn;
        this.invokersignature = invokersig;
    }
    
    /**
     * Joins the invoker's class and method with a dot and appends the signature directly, e.g.
     * "A", "m", "(I)V" gives "A.m(I)V". Callees invoked by the same invoker therefore share a key.
     */
    String getKey(){
        return (invokerclassName+"."+invokermethodName+invokersignature);    
    }

}
