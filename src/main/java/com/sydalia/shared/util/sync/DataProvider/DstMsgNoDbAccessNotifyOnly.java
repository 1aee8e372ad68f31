/*
 * Sends a bare notification instead of row data. Writes only set the changed flag and add nothing
 * to the batch, so a commit after any change sends a request with no actions. With no change,
 * commit cancels instead, which skips the send and the time manager's commit. countAll answers -1
 * without contacting the destination.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.Config.TableConfig;

public class DstMsgNoDbAccessNotifyOnly extends DstMsgNoDbAccess {

    public DstMsgNoDbAccessNotifyOnly(TableConfig _tc) throws PssInternalException {
        super(_tc);
    }

    public Integer countAll(boolean includeDeleted) throws PssInternalException {
        return new Integer(-1);

    }

    public int insert(DataInterface data) throws PssInternalException {
        changed = true;
        return 1;
    }

    public int update(DataInterface data) throws PssInternalException {
        changed = true;
        return 1;
    }

    public int delete(DataInterface data) throws PssInternalException {
        changed = true;
        return 1;
    }

    public int deleteAll() throws PssInternalException {
        changed = true;
        return 1;
    }

    public void commitTransaction() throws PssInternalException {
        if (changed)
            super.commitTransaction();
        else
            super.cancelTransaction();

    }

    public void openTransaction() throws PssInternalException{
        super.openTransaction();
        this.changed = false;
    }

    public void cleanup() throws PssInternalException{
         super.cleanup();
         changed = false;
    }

    private boolean changed = false;

}
