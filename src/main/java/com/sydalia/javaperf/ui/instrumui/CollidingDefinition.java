/*
 * Holds one detected clash between two instrumentation definitions, side A and side B. Each side
 * has a class pattern, method text, a source label and a definition type, and the clash has an int
 * collision level. ConfigFilesManager creates these objects and reads them back through the
 * getters when it builds warnings.
 */
package com.sydalia.javaperf.ui.instrumui;

public class CollidingDefinition {
	/**
	 * Levels are plain int codes where full is 1 and partial is 2, so a larger number does not
	 * mean a worse clash.
	 */
	public static final int COLLISION_LEVEL_NO_COLLISION 			= 0;
	public static final int COLLISION_LEVEL_FULL_COLLISION 			= 1;
	public static final int COLLISION_LEVEL_PARTIAL_COLLISION 		= 2;
	public static final int COLLISION_LEVEL_BOY_I_WISH_THERE_WERE_ENUMS_IN_JAVA_14 = -1;
	
	private String classA;		
	private String methodA;
	private String sourceA;
	private String sourceAType;
	private String classB;		
	private String methodB;
	private String sourceB;
	private String sourceBType;
	private int collision_Level;
	
	public CollidingDefinition(String classA_p, String sourceAType_p, String SourceA_p, String classB_p, String sourceBType_p, String SourceB_p, int collision_Level_p){
		
		classA = classA_p;
		sourceA = SourceA_p;
		sourceAType = sourceAType_p;
		classB = classB_p;
		sourceB = SourceB_p;
		sourceBType = sourceBType_p;
		collision_Level = collision_Level_p;
		// This constructor is for class-only clashes, so both method fields are null and warning
		// text built from it shows only the class.
		methodA=null;
		methodB=null;
	} 
	
	public CollidingDefinition (String classA_p, String methodA_p, String sourceAType_p, String SourceA_p, String classB_p, String methodB_p, String sourceBType_p, String SourceB_p, int collision_Level_p){

		classA = classA_p;
		methodA=methodA_p;
		sourceA = SourceA_p;
		sourceAType = sourceAType_p;
		classB = classB_p;
		methodB=methodB_p;
		sourceB = SourceB_p;
		sourceBType = sourceBType_p;
		collision_Level = collision_Level_p;
	}
	
	/**
	 * The returned text leaves out both source labels.
	 */
	public String toString(){
		String s="";
		s += "classA - " + classA + ", methodA - " + methodA + ", sourceAType -" + sourceAType + "\n";
		s += "classB - " + classB + ", methodB - " + methodB + ", sourceBType -" + sourceBType + "\n";
		s += "collision_Level" + collision_Level +"\n";
		return s;
	}
	
	public String getClassA(){
		return classA;
	}

	public String getMethodA(){
		return methodA;
	}
	
	public String getsourceA(){
		return sourceA;
	}
	
	public String getsourceAType(){
		return sourceAType;
	}
	
	public String getClassB(){
		return classB;
	}
	
	public String getMethodB(){
		return methodB;
	}
	
	public String getsourceB(){
		return sourceB;
	}
	
	public String getsourceBType(){
		return sourceBType;
	}	
	
	public int getCollisionLevel(){
		return collision_Level;
	}
}
