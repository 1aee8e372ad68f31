/*
 * Groups instances of one technology type and orders the groups by tacOrder. On equal tacOrder,
 * "WC" sorts first and "WS" last, and two other differing types compare as equal.
 */
package com.sydalia.insight.tac;

import java.util.ArrayList;

class Instances implements Cloneable, Comparable{
    public String techType;
    public int tacOrder;
    public int apptierId;
    public ArrayList instancesList = new ArrayList();

    public Object clone() {
    	Instances newInstObj = new Instances();
    	newInstObj.techType = this.techType;
    	newInstObj.tacOrder = this.tacOrder;
    	// the instances list is shared, not copied
    	newInstObj.instancesList = this.instancesList;
    	return newInstObj;
    }

    public int compareTo(Object o) {
    	Instances inst = (Instances)o;
    	if (this.tacOrder > inst.tacOrder)
    		return 1;
    	else if (this.tacOrder < inst.tacOrder)
    		return -1;

    	// same TAC order: web server sorts after web container
    	else if(this.techType.equals(inst.techType)){
    		return 0;
    	}
    	else if(this.techType.equals("WS") || inst.techType.equals("WC")){
    		return 1;
    	}
    	else if(this.techType.equals("WC") || inst.techType.equals("WS")){
    		return -1;
    	}

    	return 0;
    }
}
