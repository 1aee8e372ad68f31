package com.sydalia.dotnet.collector.sts;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sts.StsDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataLoader {

	static Logger logger = LogService.loadLogger("com.sydalia.dotnet.collector",
			null, "DN", "DNCOL", null, null, false);

	/** Table used to store smartlink hash values */
	private static final String TABLE_SMARTLINK_HASH = "PW_TPNT_NODE_TEXT";

	/** Hash value column name for smartlink hash table */
	private static final String DNSH_HASH = "TPNT_HASH";

	/** Original name column name for smartlink hash table */
	private static final String DNSH_NAME = "TPNT_ORIG_NAME";

	/** label column name for smartlink hash table */
	public static final String DNSH_LABEL = "TPNT_LABEL";

	/** type column name for smartlink hash table */
	private static final String DNSH_TYPE = "TPNT_TYPE";

	/** Columns in the smartlink hash table */
	private static final String[] SMARTLINK_HASH_COLUMNS = { DNSH_HASH,
			DNSH_NAME, DNSH_LABEL, DNSH_TYPE };

	/** Signature File base name. */
	private static final String BASE_FILE_NAME = "DN_";

	/** Signature File Extension * */
	private static final String SIGNATURE_FILE_EXTENSION = ".hok";

	/** Hash File Extension * */
	private static final String HASH_FILE_EXTENSION = ".hsh";

	/** Seperator for the data columns */
	private static final String SEPERATOR = "^#^";

	/** Identifer that indicates a new row */
	private static final String BEGIN_LINE = "^?^";

	/** Identifier that indicates the end of a new row */
	private static final String END_LINE = "^!^";

	/** Data directory where the hash file will be located */
	private static String hashDir = "";

	/**
	 * hashDir is static, so every instance shares the last directory set here.
	 */
	public DataLoader(String dataDir) {
		this.hashDir = dataDir + "/" + "hash" + "/";
	}

	public void insertHashRows(long timeSlice) {
		int i;

		List<String[]> rows = new ArrayList<String[]>();
		String[] filesOnDisk = getFileNames(hashDir, BASE_FILE_NAME,
				SIGNATURE_FILE_EXTENSION);

		if (filesOnDisk != null) {
			Arrays.sort(filesOnDisk);

			for (i = 0; i < filesOnDisk.length; i++) {
				// The prefix ends at the first dot, so the names must have no dot before the
				// extension.
				String filePrefix = filesOnDisk[i].substring(0, filesOnDisk[i]
						.indexOf('.'));

				// We rely on the end marker file (.hok) to let us know that a
				// set of hash data files have been completely received on the
				// disk. So if we have a .hok file for the time interval then we
				// know we can insert the .hsh file into the STS datastore.

				// Now figure out the file names for the data (.hsh) file and
				// the signature file (.hok).

				File file = new File(hashDir + filePrefix + HASH_FILE_EXTENSION);
				File signFile = new File(hashDir + filePrefix
						+ SIGNATURE_FILE_EXTENSION);

				// Read errors are logged inside readFile and both files are still deleted below,
				// so that data is not read again.
				readFile(file, rows);

				// Delete the signature file and hash file

				signFile.delete();
				file.delete();

			}
			// All files of one pass are sent in one batch under a single time slice; if sending
			// fails, the files are already gone.
			flush(rows, timeSlice);
		}

	}

	private void readFile(File file, List<String[]> rows) {
		logger.fine("Reading file " + file.getPath());
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		List<String> fields;
		int count = 0;

		try {
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			fields = new ArrayList<String>();
			// A row starts with "^?^", has fields split by "^#^", ends with "^!^", and may span
			// lines; the literal NULL becomes null.
			while (bufferedReader.ready()) {
				String line = bufferedReader.readLine();
				if (line != null && !line.equals("")) {
					// \Q..\E treats the separator literally, since ^ and # would otherwise be
					// regex syntax.
					String tmpfields[] = line.split("\\Q" + SEPERATOR + "\\E");

					if (line.startsWith(BEGIN_LINE)) {
						fields.clear();
						tmpfields[0] = tmpfields[0].substring(BEGIN_LINE
								.length());
						for (int i = 0; i < tmpfields.length; i++) {
							if (tmpfields[i].equals("NULL")) {
								fields.add(null);
							} else {
								fields.add(tmpfields[i]);
							}
						}
					} else {
						// A continuation line joins its first piece to the previous last field,
						// where a newline was added when the line broke.
						fields.set(fields.size() - 1, fields
								.get(fields.size() - 1)
								+ tmpfields[0]);
						for (int i = 1; i < tmpfields.length; i++) {
							if (tmpfields[i].equals("NULL")) {
								fields.add(null);
							} else {
								fields.add(tmpfields[i]);
							}
						}
					}
					// Removes the end marker from the last field before storing the row.
					if (line.endsWith(END_LINE)) {
						String lastField = fields.get(fields.size() - 1);
						lastField = lastField.substring(0, lastField.length()
								- END_LINE.length());
						fields.set(fields.size() - 1, lastField.equals("NULL") ? null : lastField);
						String[] strFields = new String[fields.size()];
						for (int i = 0; i < strFields.length; i++) {
							strFields[i] = fields.get(i);
						}
						rows.add(strFields);
						count++;
					} else {
						// Row continues on the next line
						fields.set(fields.size() - 1, fields
								.get(fields.size() - 1)
								+ "\n");
					}
				}
			}
			bufferedReader.close();
			fileReader.close();
			logger.fine("Finished reading file " + file.getPath() + ". Read "
					+ count + " hash values");
		} catch (Throwable e) {
			logger.severe("Error reading hash file " + file.getName(), e);
		}
	}

	private String[] getFileNames(final String dataHome,
			final String dataFileBaseName, final String dataFileExtension) {
		File dataDir = new File(dataHome);
		String[] dataFiles = null;

		if (dataDir != null) {
			dataFiles = dataDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean flag = false;
					if (name.startsWith(dataFileBaseName)
							&& name.endsWith(dataFileExtension)) {
						flag = true;
					}
					return flag;
				}
			});
		}
		return dataFiles;
	}

	private void flush(List<String[]> rows, long timeSlice) {
		try {
			StsDataManager stsDataManager = new StsDataManager();
			stsDataManager.addDictionaryTable(TABLE_SMARTLINK_HASH,
					SMARTLINK_HASH_COLUMNS);
			Iterator<String[]> rowsIterator = rows.iterator();
			while (rowsIterator.hasNext()) {
				String[] row = rowsIterator.next();
				stsDataManager.addDictionaryRecord(TABLE_SMARTLINK_HASH,
						timeSlice, row, Long.parseLong(row[0]));
			}
			stsDataManager.sendData();
		} catch (Throwable e) {
			logger.severe("Cannot write data to STS DB", e);	
		}
	}

	/**
	 * Parses a single file given as the first argument and prints each row, for checking the file
	 * format.
	 */
	public static void main(String args[]) {
		List<String[]> rows = new ArrayList<String[]>();
		DataLoader dl = new DataLoader("");
		dl.readFile(new File(args[0]), rows);
		for(String[] row : rows) {
			System.out.println("row -> ");
			for(int i=0; i < row.length; i++) {
				System.out.print(row[i] + ", ");
			}
			System.out.println();
		}
		System.out.println("total " + rows.size());
	}
}
