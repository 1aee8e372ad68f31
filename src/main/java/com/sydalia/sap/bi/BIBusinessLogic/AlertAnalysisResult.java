/*
 * A serializable value object that holds three strings: the object ID being analysed, the test
 * applied to it and that test's result. Instances can be built empty and filled through the
 * setters, or built in one step with the three-argument constructor. Equality and hashing use all
 * three fields, so two instances with the same three strings count as the same entry in a
 * hash-based collection.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This Class represents Alert Analysis Result
 */
public class AlertAnalysisResult implements Serializable {
	/**
	 * Java serialization accepts a stream written for this class only when this value matches on
	 * both sides.
	 */
	private static final long serialVersionUID = 4253946168124567411L;
	/**
     * ObjectID to be analyzed
     */
    private String mObjectID;
    /**
     * Test to be done
     */
    private String mTest;
    /**
     * Result of Test on the ObjectID
     */
    private String mResult;


    /**
     * All three fields stay null until the setters fill them.
     */
    public AlertAnalysisResult() {
        super();
    }

    public AlertAnalysisResult(String obj, String test, String result) {
        super();
        mObjectID = obj;
        mTest = test;
        mResult = result;
    }

    public String getObjectID() {
        return mObjectID;
    }

    public void setObjectID(String obj) {
        mObjectID = obj;
    }

    public String getTest() {
        return mTest;
    }

    public void setTest(String test) {
        mTest = test;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    /**
     * For ID "X", test "T" and result "R" this yields "ObjectID = X. Test = T. Result = R"; a null
     * field prints as "null".
     */
    @Override
    public  String toString() {
        StringBuilder s  = new StringBuilder();
        s.append("ObjectID = ");
        s.append(mObjectID);
        s.append(". Test = ");
        s.append(mTest);
        s.append(". Result = ");
        s.append(mResult);
        return s.toString();
    }

    @Override
    public  boolean  equals( Object aThat ) {
        if ( this == aThat )
          return true;

        if ( !(aThat instanceof AlertAnalysisResult) )
          return false;

        AlertAnalysisResult that = (AlertAnalysisResult)aThat;
        // Two instances are equal only when object ID, test and result all match by string
        // content.
        return this.mObjectID.equals(that.mObjectID) &&
          this.mTest.equals(that.mTest) &&
          this.mResult.equals(that.mResult);
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with the multiplier 31, counting a null field as 0; with
        // all fields null the hash is 0.
        int h = (mObjectID == null) ? 0 : mObjectID.hashCode();
        h = 31 * h + ((mTest == null) ? 0 : mTest.hashCode());
        h = 31 * h + ((mResult == null) ? 0 : mResult.hashCode());
        return h;
    }

    /**
     * Both hooks hand off to default field serialization, so the three strings are written and
     * read as they are.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
                            throws IOException,
                                  ClassNotFoundException {
        in.defaultReadObject();
    }
}
