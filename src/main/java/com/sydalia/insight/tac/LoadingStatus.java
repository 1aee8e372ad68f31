/*
 * Pairs a file name with a boolean loading result.
 */
package com.sydalia.insight.tac;

public class LoadingStatus {
	public String fileName;
	public boolean status;
	public LoadingStatus(String fileName, boolean status) {
		this.fileName = fileName;
		this.status = status;
	}
}
