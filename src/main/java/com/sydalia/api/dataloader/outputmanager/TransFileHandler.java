/*
 * A file handler whose inner status can be read out and later restored.
 */
package com.sydalia.api.dataloader.outputmanager;

public interface TransFileHandler extends FileHandler {
	Object getInnerStatus();
	void setInnerStatus(Object obj);
}
