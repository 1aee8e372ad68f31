/*
 * Pairs one pattern definition, a JavaClass whose class name and method names may contain '*',
 * with an integer pending-change type from PendingChanges. The type flags report whether the
 * change touches the type, the pattern, or both, while isMethodMatched tests a concrete class and
 * method name against the definition using Pattern1. Every method that reads the definition needs
 * it set first, through the two-argument constructor or setPendingPatternDef.
 */
package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.instrument.conf.JavaClass;
import com.sydalia.javaperf.instrument.conf.Method;
import com.sydalia.javaperf.instrument.conf.Methods;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingChange{
    private JavaClass pendingPatternDef;
    private int pendingType;


    public PendingChange(){
    }

    public PendingChange(JavaClass pendingPatternDef, int pendingType){
        this.pendingPatternDef = pendingPatternDef;
        this.pendingType = pendingType;
    }

    public JavaClass getPendingPatternDef() {
        return pendingPatternDef;
    }

    public void setPendingPatternDef(JavaClass pendingPatternDef) {
        this.pendingPatternDef = pendingPatternDef;
    }

    public int getPendingType() {
        return pendingType;
    }

    public void setPendingType(int pendingType) {
        this.pendingType = pendingType;
    }

    /**
     * PENDING_PATTERN_AND_TYPE counts as true both here and in isPatternChanged.
     */
    public boolean isTypeChanged() {
        if (pendingType == PendingChanges.PENDING_TYPE ||
                pendingType == PendingChanges.PENDING_PATTERN_AND_TYPE) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isPatternChanged() {
        if (pendingType == PendingChanges.PENDING_PATTERN ||
                pendingType == PendingChanges.PENDING_PATTERN_AND_TYPE) {
            return true;
        }else{
            return false;
        }

    }

    public String getClassName(){
        return pendingPatternDef.getClassName();
    }

    /**
     * Returns the method name patterns as written, not matched names; the list is empty when the
     * definition has no Methods element.
     */
    public List getMethodsList(){
        List                  methodsList            = new ArrayList();
        Methods patternMethods = pendingPatternDef.getMethods();
        Method [] methodsArray;
        if(patternMethods != null){
            methodsArray  = patternMethods.getMethod();
            for(int counter=0; counter<methodsArray.length; ++counter){
                methodsList.add(methodsArray[counter].getName());
            }
        }

        return methodsList;
    }

    /**
     * The class pattern must match first, and only then is the method name tried, so a method
     * match under another class gives false.
     */
    public boolean isMethodMatched( String className, String methodName){
        boolean matchFound  = false;

        if( isClassMatched( className)){
            matchFound = isMethodNameMatchedByPatternMethodsList( methodName);
        }

        return matchFound;
    }

    private boolean isMethodNameMatchedByPatternMethodsList( String methodName){
        Pattern1           patternMatchTest;
        Method                patternMethod;
        Methods                  pendingPatternMethods  = pendingPatternDef.getMethods();

        if( pendingPatternMethods != null){
            Iterator               pendingPatternMethodsIterator     = pendingPatternMethods.iterateMethod();
            while(pendingPatternMethodsIterator.hasNext()){
                patternMethod    = (Method)pendingPatternMethodsIterator.next();
                // A new Pattern1 is built from each method entry's name on every call, and the
                // first entry that matches ends the search.
                patternMatchTest = new Pattern1(    patternMethod.getName());
                if( patternMatchTest.matches( methodName)){

                    return true;

                }

            }
        }

        return false;
    }

    public boolean isClassMatched( String className) {
        // For example, a definition with class name com.x.* matches com.x.Foo.
        Pattern1 patternMatchTest = new Pattern1(pendingPatternDef.getClassName());

        return patternMatchTest.matches(className);

    }
}
