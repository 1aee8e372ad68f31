/*
 * Adapts a LoadBuilder to the RowsetWriter interface, passing rowset headers, rows and flushes
 * straight through to it.
 */
package com.sydalia.shared.unloader;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LoadBuilderWriter implements RowsetWriter
{
	private LoadBuilder lb = null;
	protected long rowsNum = 0;

	/**
	 * Call this first, because every other method uses lb; each call replaces lb with a new
	 * builder on the given stream.
	 */
	public void Init( OutputStream os, String poolName ) throws IOException {
		lb = new LoadBuilder( os, poolName );
	}
	public void addRowset(String tableName, List<Object> columns, boolean delete, boolean truncate,
			boolean singleCommit, boolean ignoreDups, boolean singleInserts, boolean isUpgrade, boolean noCommit,
			String rowsetName) throws IOException {
		lb.addRowset( tableName, columns, delete, truncate, singleCommit, ignoreDups, singleInserts, isUpgrade, noCommit,
				rowsetName );
	}
    public void addRowToRowset(List<Object> values) throws IOException {
		try {
			lb.addRowToRowset( values );
			// The count rises only after the builder accepts the row, and Init never resets it.
			rowsNum ++;
		} catch ( LoaderException ex ) {
			// Only the message is kept; the LoaderException is not attached as the cause.
			throw new IOException( ex.getMessage() );
		}
    }
	public void flushStream() throws IOException 
	 {
		lb.flushStream();
	 }
}
