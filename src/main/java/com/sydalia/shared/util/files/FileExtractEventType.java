/*
 * Defines a fixed set of file extraction event kinds as I3Enum constants, each registered under a
 * string value that getEnumByName resolves back to the constant.
 */
package com.sydalia.shared.util.files;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

public class FileExtractEventType extends I3Enum {

	/**
	 * Private, so the four constants below are the only instances; each hands its class and value
	 * to I3Enum.
	 */
	private FileExtractEventType(String value){
		super(FileExtractEventType.class,value);
	}
	
	public static FileExtractEventType getEnumByName(String value) throws PssInternalException{
		return (FileExtractEventType) I3Enum.getEnumByValue(FileExtractEventType.class,value);
	}	
	
	public static final FileExtractEventType INSTALL = new FileExtractEventType("install");
	public static final FileExtractEventType UPGRADE = new FileExtractEventType("upgrade");	
	/**
	 * The value differs from the constant name: looking up "patch" yields UPDATE.
	 */
	public static final FileExtractEventType UPDATE = new FileExtractEventType("patch");
	public static final FileExtractEventType RENAME_MOVE = new FileExtractEventType("rename-move");
	
}
