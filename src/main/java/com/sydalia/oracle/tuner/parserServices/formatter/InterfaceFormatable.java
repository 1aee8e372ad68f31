/*
 * A token-like item the formatter handles: type code, text, offset, USN and FormatInfo.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public interface InterfaceFormatable {
	public int getType();
	public String getText();
	public int getOffset();
	public void setOffset(int offset);
	public void setText(String text);
	public int getUSN();
	public FormatInfo getFormatInfo();
}
