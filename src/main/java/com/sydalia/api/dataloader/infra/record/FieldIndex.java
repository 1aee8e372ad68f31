package com.sydalia.api.dataloader.infra.record;

/**
 * Description : FieldIndex is interface used by Record.
 *
 * @see Record
 */
public interface FieldIndex {

}
