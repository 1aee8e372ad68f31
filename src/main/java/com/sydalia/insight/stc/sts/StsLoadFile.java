/*
 * Buffers table rows per output file in memory and later appends them to text files under the load
 * folder as column-aligned text. saveForFile keys each file by environment, tech, table and
 * timeslice, gives it a formatter whose first row is the header, and adds two trailing columns to
 * every row. writeFiles writes and removes every buffered entry, so each row is written at most
 * once; rows buffered after a call wait for the next call. The map is not synchronized, while
 * writeFiles locks on the class.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.shared.DeleteFilesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StsLoadFile {

	/**
	 * One formatter per target file; an entry lives from its first saveForFile until writeFiles
	 * drains it.
	 */
	private Map<File,ColumnWidthFormatter> FILES = new HashMap<File,ColumnWidthFormatter>();
	private String STS_LOAD_FILE_PATH = "products/insight/FocalPoint/data_files/sts/load";
	private File STS_LOAD_FILE_FOLDER = new File(STS_LOAD_FILE_PATH);
	private DeleteFilesManager deleteFilesManager = DeleteFilesManager.getInstance();
	
	public StsLoadFile() {
		STS_LOAD_FILE_FOLDER.mkdirs();
	}
	
	public void saveForFile(String aTechType, String envId, Object[] columnList, String aTable, long aTimeslice,
			String[] aRow, String aCurrentColoring, String aUrlDimId) {
		
		File file = new File(STS_LOAD_FILE_FOLDER,envId + "_" + aTechType + "_" + aTable + "_" + aTimeslice + ".txt");
		ColumnWidthFormatter formatter = FILES.get(file);
		
		if (formatter == null) {
			
			// The header gets the same two extra column names that each data row gets, so widths
			// line up per column.
			String[] newColumnList = new String[columnList.length + 2];
			for (int i = 0; i < columnList.length; i++) {
				newColumnList[i] = columnList[i].toString();
			}
			
			newColumnList[newColumnList.length - 2] = "ROOT_CURRENT_COLORING";
			newColumnList[newColumnList.length - 1] = "ROOT_URL_DIM_ID";
			
			formatter = new ColumnWidthFormatter();
			formatter.addRow(newColumnList); //adding columns names as first row
			
			FILES.put(file, formatter);
		}
		
		// getSize counts the header row too, so at most 999 data rows are kept; later rows only
		// increase the count shown in the trailer line.
		if (formatter.getSize() >= 1000) { //check if we already added 1000 rows
			formatter.incrementRowCount(); //than just increment additional rows count without adding them
			return;
		}
		
		String[] newRow = Arrays.copyOf(aRow, aRow.length + 2);
		newRow[newRow.length - 2] = aCurrentColoring;
		newRow[newRow.length - 1] = aUrlDimId;
		formatter.addRow(newRow);
	}
	
	public void writeFiles(int numSlicesToKeep) throws IOException {
		boolean deleted = false;
		synchronized (StsLoadFile.class) {
			// Writing happens only when the cleanup call returns a set, even an empty one; on
			// null, nothing is written and the buffered rows stay in the map.
			HashSet<String> succeededToDelete = deleteFilesManager.deleteFilesOlderThenTS(STS_LOAD_FILE_PATH,numSlicesToKeep,2);
			deleted = succeededToDelete != null;
			if(deleted){
				Charset charset = Charset.forName("ISO-8859-15");
				FileChannel destination = null;
				
				for (Iterator<Map.Entry<File,ColumnWidthFormatter>> iterator = FILES.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<File,ColumnWidthFormatter> entry = iterator.next();
					try {
						
						// Opened in append mode, so a later write for the same file name adds to
						// what is already there.
						destination = new FileOutputStream(entry.getKey(), true).getChannel();
						
						for (String[] row : entry.getValue().getRows()) {
							for (int i = 0; i < row.length; i++ ) {
								try {
									// A field that ISO-8859-15 cannot encode is logged and left
									// out, and the rest of the row is still written.
									ByteBuffer bb_dst = charset.newEncoder().encode(CharBuffer.wrap(row[i]));
									destination.write(bb_dst);
								} catch (UnmappableCharacterException e) {
									PsiLog.logError("3010517", e);
									System.out.println("*** Problem row: " + row[i]);
								}
							}
						}
					} finally {
						// The entry is removed even when writing throws, so its buffered rows are
						// dropped rather than retried.
						iterator.remove(); // avoid concurrent exception
						if (destination != null) {
							destination.close();
						}
					}
				}
			}
		}
	}


	/**
	 * Keeps each column's widest text, counting null as "NULL", so getRows can pad fields into
	 * aligned columns.
	 */
	class ColumnWidthFormatter {
		private int additionalRows;
		private List<String[]> rows = new ArrayList<String[]>();
		private Integer[] columnWidths;

		public ColumnWidthFormatter() {
		}

		public void addRow(Object[] aRow) {
			if (columnWidths == null) {
				// Widths are sized by the first row (the header); a later row with more fields
				// would index past this array.
				columnWidths = new Integer[aRow.length];
				Arrays.fill(columnWidths, Integer.valueOf(0));
			}

			String[] strings = new String[aRow.length];
			for (int i = 0; i < aRow.length; i++) {

				String text;
				if (aRow[i] == null) {
					text = "NULL";
				} else {
					text = aRow[i].toString();
				}

				columnWidths[i] = Math.max(columnWidths[i], text.length());

				strings[i] = text;
			}

			rows.add(strings);
		}

		/**
		 * Rewrites the stored rows in place and appends the trailer, so each call changes the
		 * stored rows. Every field except the last is left-padded to its column width plus 5, e.g.
		 * a widest value of 4 gives format %1$-9s and "ab" becomes "ab" followed by 7 spaces; the
		 * last field gets a newline. The one-field trailer only gets the newline.
		 */
		public List<String[]> getRows() {
			for (String[] row : rows) {
				for(int i = 0; i < row.length; i++) {
					String field = row[i];
					if (i == (row.length-1)) {
						row[i] = field + "\n";
					}
					else {
						if(field.length() <= columnWidths[i]) {
							row[i] = String.format("%1$-" + (columnWidths[i] + 5) + "s", field);
						}
					}
				}
			}

			if (additionalRows > 0) {
				rows.add(new String[] {additionalRows + " additional rows..."});
			}

			return rows;
		}

		public int getSize() {
			return rows.size();
		}

		public void incrementRowCount() {
			additionalRows++;
		}
		
	}
}
