/*
 * Holds one table's data for one entry: its properties, a unique id, column names and rows. On the
 * sending side, a unit is built from properties and columns and filled with addRow; print then
 * writes a header (UNIT marker, properties, id), a data slot for the columns and one slot per row.
 * On the receiving side, produce reads the UNIT marker, properties, id and columns from a field
 * stream. loadRows must then follow: it reads the rows between ROWS_START and ROWS_END, passes
 * them to a loader made for the entry, and commits them.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

public class StsUnit
{
	private static final String UNIT = "UNIT";
	public static final String COLUMNS_START = "COLUMNS_START";
	public static final String COLUMNS_END = "COLUMNS_END";
	public static final String ROWS_START = "ROWS_START";
	public static final String ROWS_END = "ROWS_END";
	public static final String UNIQUE_ID_SEPARATOR = "_";
	
	/**
	 * Built as timeslice_entity_millis_random; for example, timeslice 1000 and entity 7 give
	 * 1000_7_ followed by the creation time and a random long. Units read from a stream take it
	 * from the stream instead.
	 */
	private String m_uniqueId;
	private StsEntryProperties m_entryProperties;
	private String[] m_columns;
	private LinkedList<StsRow> m_rows;
	/**
	 * Reused by every addRow to build the row text; units read from a stream leave it unset and
	 * get rows only through loadRows.
	 */
	private StringBuffer m_rowBuffer;
	private boolean m_isSmartlink;
	/**
	 * Data file names reported by the loader after successful commits.
	 */
	private LinkedList<String> m_dataFilesNames;
	private StsLoaderInternal m_loader = null;
	private String m_serverName;

	public StsUnit(StsEntryProperties properties, String[] columns) throws PssInternalException
	{
		m_uniqueId = properties.getTimeslice() + UNIQUE_ID_SEPARATOR + properties.getEntityId() + UNIQUE_ID_SEPARATOR + System.currentTimeMillis() + UNIQUE_ID_SEPARATOR + new Random().nextLong();
		m_entryProperties = properties;
		m_columns = columns;
		m_rows = new LinkedList<StsRow>();
		m_rowBuffer = new StringBuffer(2* 1024);
		m_dataFilesNames = new LinkedList<String>();
	}

	public void setServerName(String serverName)
	{
		m_serverName = serverName;
	}
	
	public void print(StsUnitStream unitStream) throws PssInternalException
	{
		unitStream.printHeader(UNIT + "$LF$\n");
		m_entryProperties.print(unitStream);
		unitStream.printHeader(m_uniqueId + "$LF$\n");

		printColumns(unitStream);
		printRows(unitStream);
	}

	/**
	 * Only units built with addRow can be printed, because every row is cast to StsRowBytes; a
	 * unit without rows writes only ROWS_START and ROWS_END.
	 */
	private void printRows(StsUnitStream unitStream) throws PssInternalException
	{
		if (m_rows.size() == 0)
		{
			return;
		}
		((StsRowBytes)m_rows.get(0)).addRowsPrefix();
		((StsRowBytes)m_rows.get(m_rows.size() - 1)).addRowsSuffix();
		
		// By now the first row starts with ROWS_START and the last ends with ROWS_END; with a
		// single row, both wrap the same bytes.
		for (StsRow row : m_rows)
		{
			unitStream.printData(((StsRowBytes)row).getDataBytes());			
		}
	}

	private void printColumns(StsUnitStream unitStream) throws PssInternalException
	{
		byte[] columns = new StsColumnsBytes(m_columns).getDataBytes();
		// The stream has a slot per row plus one for the columns, and the header is frozen by then,
		// so a unit without rows writes its ROWS_START and ROWS_END after the columns, in their slot.
		if (m_rows.size() == 0)
		{
			byte[] rows = EnhancedString.getBytes(ROWS_START + "$LF$\n" + ROWS_END + "$LF$\n");
			columns = Arrays.copyOf(columns, columns.length + rows.length);
			System.arraycopy(rows, 0, columns, columns.length - rows.length, rows.length);
		}
		unitStream.printData(columns);
	}

	public void addRow(String... data) throws PssInternalException
	{
		// Example: a table with 3 columns given 2 values throws InfraException before anything is
		// buffered.
		if (data.length != m_columns.length)
		{
			throw new InfraException(null, data.length + " values were supplied, but the table has " + m_columns.length + " columns. table properties are" + m_entryProperties);
		}
		
		// Clears the shared buffer, because StsRowBytes converts all of its contents into the
		// row's bytes.
		m_rowBuffer.delete(0, m_rowBuffer.length());
		
		StsRowBytes row = new StsRowBytes(m_rowBuffer, data);

		m_rows.add(row);
	}

	
	public StsUnit(SeperatedFieldsInputStream fields) throws PssInternalException
	{
		m_entryProperties = new StsEntryProperties(fields);
		// Fields must arrive in the order print wrote them: properties, unique id, then the column
		// block.
		m_uniqueId = fields.getNextField(true);
		loadColumns(fields);
		m_rows = new LinkedList<StsRow>();
		m_dataFilesNames = new LinkedList<String>();
	}


	
	public static synchronized StsUnit produce(SeperatedFieldsInputStream fields) throws PssInternalException
	{
		// A null result means no unit was read, and the caller receives null.
		String start = fields.getNextFieldAndCheckValue(UNIT, false);
		if(start == null)
		{
			return null;
		}
		else
		{
			return new StsUnit(fields);
		}
	}	
	
	
	@Override
	public String toString()
	{
		return m_uniqueId.toString() +  " " + m_entryProperties.toString();
	}
	
	public boolean loadRows(SeperatedFieldsInputStream fields, StsLoaderType loadType) throws PssInternalException
	{
		boolean dbLoadOk = true;
		boolean dbCommitOk = true;
		boolean loaderFound = true;

		// Reset so that a failed produce below leaves no loader from an earlier call.
		m_loader = null;

		try
		{
			m_loader = loadType.produce(m_entryProperties, m_columns);
		}
		catch(Exception e)
		{
			// A missing loader is logged and noted, but the rows are still read so that the stream
			// ends up positioned after ROWS_END.
			StsLogger.getLoader().severe("1001341", e);
			loaderFound = false;
		}

		if(m_loader != null)
		{
			m_loader.setServerName(m_serverName);
			m_isSmartlink = m_loader.isSmartlink();
		}

		fields.getNextFieldAndCheckValue(ROWS_START, true);
		String header;
		long start = System.currentTimeMillis();
		while (true)
		{
			header = fields.getNextField(true);
			if (header.equals(StsRow.ROW))
			{
				// Once a row fails, dbLoadOk stays false, and later rows are still read but not
				// passed to the loader.
				if (!loadRow(fields, m_loader, dbLoadOk))
				{
					dbLoadOk = false;
				}
			}
			else
			{
				// Any field other than ROW ends the loop, and only ROWS_END is accepted after it.
				break;
			}
		}
		if (header.equals(ROWS_END))
		{
			long end = System.currentTimeMillis();

			if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINER))
			{
				long currentTimeSlice = getCurrentTimeSlice();
				// The bracketed number is how far the current slice is ahead of the unit's slice;
				// time in slice is the current time minus the current slice value.
				String message = "Loading unit (" + m_uniqueId + ") data for table (" + m_entryProperties.getTableName() + ") timeslice (" + m_entryProperties.getTimeslice() + ") current timeslice (" +
												currentTimeSlice + " [" + (currentTimeSlice - m_entryProperties.getTimeslice()) + "]) time in slice (" + (I3Time.getTime() - currentTimeSlice) + ") entity (" +
												m_entryProperties.getEntityId() + ") finished, elapsed time - " + (end - start) + " millis";
				StsLogger.getLoader().finer(message);
			}

			dbCommitOk = dbCommitOk && commitRows(m_loader);

			// True only if a loader was made, every row was added and the commit succeeded.
			return loaderFound && dbLoadOk && dbCommitOk;
		}

		throw new InfraException(null, "invalid header " + header + " should have been " + ROWS_END + ". prev field is " + fields.getPrevField());
	}

	public static long getCurrentTimeSlice() throws PssInternalException
	{
		// Reads the configured slice size on each call, so a settings refresh takes effect at the
		// next call.
		long timeSliceSize = StsRegistrySettings.getInstance().getTimesliceSize();
		return (new EnhancedTime(I3Time.getTime())).getSliceTime(timeSliceSize);
	}

	private boolean commitRows(StsLoaderInternal loader)
	{
		// Without a loader nothing was loaded, so the commit counts as failed.
		if (loader == null)
		{
			return false;
		}
		try
		{
			long start = System.currentTimeMillis();
			loader.commitRows();


			// A null name is not recorded.
			if(loader.getDataFileName() != null)
			{
				m_dataFilesNames.add(loader.getDataFileName());
			}

			long end = System.currentTimeMillis();
			if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINER))
			{
				long currentTimeSlice = getCurrentTimeSlice();
				StsLogger.getLoader().finer("Committing unit (" + m_uniqueId + ") data for table (" + m_entryProperties.getTableName() + ") timeslice (" + m_entryProperties.getTimeslice() + ") current timeslice (" +
												currentTimeSlice + " [" + (currentTimeSlice - m_entryProperties.getTimeslice()) + "]) time in slice (" + (I3Time.getTime() - currentTimeSlice) + ") entity (" +
												m_entryProperties.getEntityId() + ") finished, elapsed time - " + (end - start) + " millis");
			}
			return true;
		}
		catch (Exception e)
		{
			// The failure is logged with detail at FINE and always with the warning code, then
			// reported as false.
			if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINE))
			{
				StsLogger.getLoader().fine("Commit for table (" + m_entryProperties.getTableName() + ") failed", e);
			}
			StsLogger.getLoader().warning("1001337", e);
			return false;
		}
	}

	// the row fields are always consumed from the stream, even when they are not loaded
	private boolean loadRow(SeperatedFieldsInputStream fields, StsLoaderInternal loader, boolean dbLoadOk) throws PssInternalException
	{
		// Reads exactly one field per column, and the text "null" becomes a Java null, matching
		// how a null value is written.
		String[] data = new String[m_columns.length];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = fields.getNextField(true);

			if (data[i].equals("null"))
			{
				data[i] = null;
			}
		}
		// The row is kept on the unit before the loader checks, so getRows lists every row read,
		// whether loaded or not.
		m_rows.add(new StsRow(data));
		
		if (loader == null)
		{
			return false;
		}
		
		if (dbLoadOk == false)
		{
			return false;
		}

		if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINER))
		{
			StsLogger.getLoader().finer("Loading unit data for table (" + m_entryProperties.getTableName() + ") : (" + Arrays.toString(data) + ")");
		}
		try
		{
			loader.addRow(data);
			return true;
		}
		catch (Exception e)
		{
			// The failing row's values are logged only at FINER; the warning code is used only
			// when neither FINER nor FINE is enabled.
			if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINER))
			{
				StsLogger.getLoader().finer("Add row for table (" + m_entryProperties.getTableName() + ") failed, data is : (" + Arrays.toString(data) + ")...", e);
			}
			else if (StsLogger.getLoader().isLoggerLevelEnabled(Level.FINE))
			{
				StsLogger.getLoader().fine("Add row for table (" + m_entryProperties.getTableName() + ") failed", e);
			}
			else
			{
				StsLogger.getLoader().warning("1001336", e);
			}
			return false;
		}
		
	}



	public String getUniqueId()
	{
		return m_uniqueId;
	}

	public int getEntityId()
	{
		return m_entryProperties.getEntityId();
	}

	public long getTimeslice()
	{
		return m_entryProperties.getTimeslice();
	}

	public boolean isType(StsEntryPropertiesType type)
	{
		return m_entryProperties.getType().equals(type);
	}
	
	public boolean isConnectionRequired()
	{
		if(m_entryProperties == null)
		{
			return false;
		}
		// Example: table PW_ORDERS needs a connection and ORDERS does not; a unit without
		// properties never does.
		return m_entryProperties.getTableName().startsWith("PW_");
	}

	public LinkedList<StsRow> getRows()
	{
		return m_rows;
	}
	
	public String[] getColumns()
	{
		return m_columns;
	}

	public boolean isSmartlink()
	{
		return m_isSmartlink;
	}

	public StsLoaderInternal getLoader()
	{
		return m_loader;
	}

	public StsEntryProperties getEntryProperties()
	{
		return m_entryProperties;
	}

	private void loadColumns(SeperatedFieldsInputStream fields) throws PssInternalException
	{
		ArrayList<String> columns = new ArrayList<String>();
		// The columns are every field after COLUMNS_START up to COLUMNS_END; an immediate
		// COLUMNS_END gives zero columns, and each row then reads no fields.
		fields.getNextFieldAndCheckValue(COLUMNS_START, true);
		while (true)
		{
			String field = fields.getNextField(true);
			if (field.equals(COLUMNS_END))
			{
				break;
			}
			columns.add(field);
		}
		m_columns = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++)
		{
			m_columns[i] = columns.get(i);

		}
	}
}
