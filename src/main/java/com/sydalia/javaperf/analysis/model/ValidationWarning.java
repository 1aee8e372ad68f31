/*
 * Mutable holder for one validation warning: its type, a custom text and path, an ignore text and
 * path, and a collision level. All six values are set at construction and each can be replaced by
 * its setter.
 */
package com.sydalia.javaperf.analysis.model;

public class ValidationWarning {

	/**
	 * The fields have package access, so classes in this package can read or change them without
	 * the setters; no value is validated either way.
	 */
	String type;
	String customText;
	String customPath;
	String ignoreText;
	String ignorePath;
	String collisionLevel;
	
	public ValidationWarning(  String type,
			 				   String customText, 
			 				   String customPath, 
			 				   String ignoreText, 
			 				   String ignorePath,
			 				   String collisionLevel) {
		
		this.type = type;
		this.customText = customText;
		this.customPath = customPath;
		this.ignoreText = ignoreText;
		this.ignorePath = ignorePath;
		this.collisionLevel = collisionLevel;
	}
	
	public String getCollisionLevel() { return collisionLevel; }
	public void setCollisionLevel(String collisionLevel) { this.collisionLevel = collisionLevel; }

	public String getCustomPath() { return customPath; }
	public void setCustomPath(String path) { customPath = path; }
	
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	
	public String getCustomText() { return customText; }
	public void setCustomText(String customText) { this.customText = customText; }
	
	public String getIgnoreText() { return ignoreText; }
	public void setIgnoreText(String ignoreText) { this.ignoreText = ignoreText; }
	
	public String getIgnorePath() { return ignorePath; }
	public void setIgnorePath(String ignorePath) { this.ignorePath = ignorePath; }
	
}
