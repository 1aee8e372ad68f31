/*
 * Records the load status of named files in table PW_PWLF_LOADED_FILES, each row scoped by the
 * instance, product code, technology and, when not null, server name given at construction. A
 * caller registers a file with addEntry, which writes status started, then marks it with
 * updateFileLoadedSuccessfuly or updateFileFailed. getFilesLoaded pages finished rows into a JDOM
 * document, and deleteFilesLoaded removes finished rows, optionally only those the document flags
 * OK. Each method borrows a connection from the pool named "pw", commits its own change and frees
 * the connection, also before rethrowing an SQLException.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class LoadedFiles {
	public static final String ROOT_NAME = "loaded-files";
	public static final String PRODUCT = "product";
	public static final String TECHNOLGY = "technology";
	public static final String INSTANCE = "instance";
	public static final String SERVER = "server";
	public static final String FILES = "files";
	public static final String FILE = "file";
	public static final String FILE_NAME = "name";
	public static final String FILE_ERROR = "error";
	public static final String FILE_PRODUCT_STATUS = "product-status";
	public static final String FILE_LOAD_STATUS = "load-status";
	public static final String FILE_STATUS_OK = "OK";
	public static final String FILE_STATUS_FAIL = "FAIL";
	public static final String FILE_LOADED_TIME = "loaded-time";
	public static final String FILE_IS_LOADED = "is-loaded";
	public static final int DB_STATUS_STARTED = 0;
	public static final int DB_STATUS_SUCCESS = 1;
	public static final int DB_STATUS_FAILURE = 2;
	public static final int ROWS_PER_REQUEST=200;
	
	protected Logger log = LogService.loadLogger("com.sydalia.shared.loader", null, "IN", "INBA", null, null, false, null, 
			InstanceServersController.getInstance());
	/**
	 * Static, so one manager is shared by every instance; each constructor reassigns it.
	 */
	private static ConnectionManager cm = null;
	public int instance = -1;
	public String productCode = null;
	public String techCode = null;
	public String serverName = null;

	/**
	 * A null server name leaves the server column out of every WHERE clause, so rows from all
	 * servers match.
	 */
	public LoadedFiles(int _instance, String _productCode, String _techCode, String _serverName) throws ConnectionPoolException {
		instance = _instance;
		productCode = _productCode;
		techCode = _techCode;
		cm = ConnectionManager.getInstance();
		serverName = _serverName;
	}

	/**
	 * Creates the manager lazily if it is still null, and turns a pool failure into an
	 * SQLException carrying the pool's message.
	 */
	private Connection getConnection() throws SQLException,
			ConnectionPoolException {
		try {
			if (cm == null)
				cm = ConnectionManager.getInstance();
			return cm.getConnection("pw");
		} catch (ConnectionPoolException cpe) {
			throw new SQLException(
					"ERROR unable to get connection from ConnectionManager because :"
							+ cpe.getMessage());
		}
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal.
	private static String escapeSql(String value) {
		// String.valueOf turns a null value into the text null, so a null code is matched as that
		// literal; for example, O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns false without inserting when a row for this file already exists with any status,
	 * because the private lookup does not filter on success. That lookup returns false on any
	 * error, so a failed lookup still leads to an insert.
	 */
	public boolean addEntry(String fileName, Timestamp timeInsert) throws SQLException, ConnectionPoolException {
		if (isFileLoaded(fileName,false))
			return false;
		
		log.finer("adding entry for rowset: " + fileName + " for product "
				+ productCode + "/" + instance);
		Connection con = getConnection();
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement("INSERT INTO PW_PWLF_LOADED_FILES(PWLF_IID,PWLF_PRODUCT_CODE, PWLF_SERVER_NAME, PWLF_FILE_NAME,PWLF_LOADED_TIME, PWLF_STATUS, PWLF_TECHNOLOGY) VALUES(?,?,?,?,?,?,?)");
			pstmt.setInt(1, instance);
			pstmt.setString(2, productCode);
			if (serverName != null)
				pstmt.setString(3, serverName);
			else
				pstmt.setNull(3, Types.VARCHAR);
			pstmt.setString(4, fileName);
			if (timeInsert != null)
				pstmt.setTimestamp(5, timeInsert);
			else
				pstmt.setNull(5, Types.TIMESTAMP);
			pstmt.setInt(6, DB_STATUS_STARTED);
			pstmt.setString(7, techCode);
			pstmt.executeUpdate();
			pstmt.close();
			con.commit();
			cm.freeConnection(con);
			return true;
		} catch (SQLException sqle) {
			if (pstmt != null)
				pstmt.close();
			cm.freeConnection(con);
			throw sqle;
		}
	}

	/**
	 * Marks the file failed, clears its loaded time and stores the message; a message of 300
	 * characters is cut to its first 254.
	 */
	public void updateFileFailed(String fileName, String errMsg) throws SQLException, ConnectionPoolException {
		Connection con = getConnection();
		PreparedStatement pstmt = null;
		try {
			log.finer("rowset: " + fileName + " failed with error message: "
					+ errMsg + " for product " + productCode + "/" + instance);
			StringBuffer updateStatement = new StringBuffer();
			updateStatement.append("UPDATE PW_PWLF_LOADED_FILES SET PWLF_LOADED_TIME = NULL, PWLF_ERROR = ?, PWLF_STATUS = ");
			updateStatement.append(DB_STATUS_FAILURE);
			updateStatement.append(" WHERE PWLF_IID = ? AND PWLF_PRODUCT_CODE = ? AND PWLF_TECHNOLOGY = ?");
			updateStatement.append(" AND PWLF_FILE_NAME = ?");
			// Placeholder 6 exists only with a server name, matching the conditional bind further
			// down.
			if (serverName != null)
				updateStatement.append(" AND PWLF_SERVER_NAME = ?");
			pstmt = con.prepareStatement(updateStatement.toString());
			if (null == errMsg)
				pstmt.setNull(1,Types.VARCHAR);
			else
				pstmt.setString(1, errMsg.substring(0,Math.min(254,errMsg.length())));
			pstmt.setInt(2, instance);
			pstmt.setString(3, productCode);
			pstmt.setString(4, techCode);
			pstmt.setString(5, fileName);
			if (serverName != null)
				pstmt.setString(6, serverName);
			pstmt.executeUpdate();
			pstmt.close();
			con.commit();
			cm.freeConnection(con);
		} catch (SQLException sqle) {
			if (pstmt != null)
				pstmt.close();
			cm.freeConnection(con);
			throw sqle;
		}
	}

	/**
	 * Stamps the row with the value I3Time.getTime returns for the current time and sets the
	 * success status.
	 */
	public void updateFileLoadedSuccessfuly(String fileName)
			throws SQLException, ConnectionPoolException {
		Connection con = getConnection();
		PreparedStatement pstmt = null;

		Timestamp timeInsert = new Timestamp(I3Time.getTime(System
				.currentTimeMillis()));
		try {
			log.finer("rowset: " + fileName + " finished successfuly in "
					+ timeInsert + " for product " + productCode + "/"
					+ instance);
			StringBuffer updateStatement = new StringBuffer();
			updateStatement.append("UPDATE PW_PWLF_LOADED_FILES SET PWLF_LOADED_TIME = ?, PWLF_STATUS = ");
			updateStatement.append(DB_STATUS_SUCCESS);
			updateStatement.append(" WHERE PWLF_IID = ? AND PWLF_PRODUCT_CODE = ? AND PWLF_TECHNOLOGY = ?");
			updateStatement.append(" AND PWLF_FILE_NAME = ?");
			if (serverName != null)
				updateStatement.append(" AND PWLF_SERVER_NAME = ?");
			pstmt = con.prepareStatement(updateStatement.toString());
			pstmt.setTimestamp(1, timeInsert);
			pstmt.setInt(2, instance);
			pstmt.setString(3, productCode);
			pstmt.setString(4, techCode);
			pstmt.setString(5, fileName);
			if (serverName != null)
				pstmt.setString(6, serverName);
			pstmt.executeUpdate();
			pstmt.close();
			con.commit();
			cm.freeConnection(con);
		} catch (SQLException sqle) {
			if (pstmt != null)
				pstmt.close();
			cm.freeConnection(con);
			throw sqle;
		}
	}

	/**
	 * Deletes every finished row in this scope, with no file-name filter.
	 */
	public int deleteFilesLoaded() throws SQLException, ConnectionPoolException {
		return deleteFilesLoaded(null);
	}
	
	/**
	 * Builds a literal SQL string with quoted values doubled by escapeSql. Rows still in status
	 * started are never deleted.
	 */
	public int deleteFilesLoaded(Document respDoc) throws SQLException, ConnectionPoolException {
		boolean first = true;
		Statement stmt = null;
		StringBuffer deleteStatment = new StringBuffer();
		deleteStatment
				.append("DELETE FROM PW_PWLF_LOADED_FILES WHERE PWLF_PRODUCT_CODE = '");
		deleteStatment.append(escapeSql(productCode));
		deleteStatment.append("' AND PWLF_TECHNOLOGY = '" + escapeSql(techCode));
		deleteStatment.append("' AND PWLF_IID = ");
		deleteStatment.append(instance);
		if (serverName != null) {
			deleteStatment.append(" AND PWLF_SERVER_NAME = '");
			deleteStatment.append(escapeSql(serverName) + "'");
		}
		deleteStatment.append(" AND PWLF_STATUS <> ");
		deleteStatment.append(DB_STATUS_STARTED);	
			
		// Only file elements whose product-status is OK, ignoring case, and that have a name join
		// the IN list.
		if (respDoc != null) {
			Element filesElement = respDoc.getRootElement().getChild(FILES);
			for (int i = 0; i < filesElement.getChildren().size(); i++) {
				Element fileElem = (Element) filesElement.getChildren().get(i);
				if (fileElem.getAttributeValue(FILE_PRODUCT_STATUS) != null && 
						fileElem.getAttributeValue(FILE_PRODUCT_STATUS).equalsIgnoreCase(FILE_STATUS_OK) && 
						fileElem.getAttributeValue(FILE_NAME) != null) {
					// The first qualifying file opens the IN list exactly once.
					if (first) {
						deleteStatment
								.append(" AND PWLF_FILE_NAME IN(");
						first = false;
					}
					deleteStatment.append("'" + escapeSql(fileElem.getAttributeValue(FILE_NAME))
							+ "'");
					deleteStatment.append(",");
				}
			}
		}
		// Turns the trailing comma into the closing bracket, so files a.xml and b.xml give
		// IN('a.xml','b.xml'). With no qualifying file no IN clause is added and the statement
		// ends in a digit, so all finished rows in scope are deleted.
		if (deleteStatment.charAt(deleteStatment.length() - 1) == ',')
			deleteStatment.setCharAt(deleteStatment.length() - 1, ')');
		Connection con = getConnection();
		try {
			stmt = con.createStatement();
			int rows = stmt.executeUpdate(deleteStatment.toString());
			stmt.close();
			con.commit();
			cm.freeConnection(con);
			return rows;
		} catch (SQLException sqle) {
			if (stmt != null)
				stmt.close();
			cm.freeConnection(con);
			throw sqle;
		}
	}

	/**
	 * Returns one page of at most ROWS_PER_REQUEST (200) finished rows, ordered by file name,
	 * after skipping skipRows rows. The document has root loaded-files carrying the scope
	 * attributes, one files child and a file element per row.
	 */
	public Document getFilesLoaded(int skipRows) throws SQLException, ConnectionPoolException {
		int filesNum=0;
		ArrayList<Element> filesList = new ArrayList<Element>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		StringBuffer selectStatment = new StringBuffer();
		selectStatment
				.append("SELECT PWLF_FILE_NAME, PWLF_STATUS, PWLF_LOADED_TIME, PWLF_ERROR  FROM PW_PWLF_LOADED_FILES WHERE PWLF_PRODUCT_CODE = ? ");
		selectStatment.append(" AND PWLF_TECHNOLOGY = ? AND PWLF_IID = ? AND PWLF_STATUS <> ? ");
		if (serverName != null)
			selectStatment.append(" AND PWLF_SERVER_NAME = ? ");
		selectStatment.append(" ORDER BY PWLF_FILE_NAME");
		Connection con = getConnection();
		try {
			Element root = new Element(LoadedFiles.ROOT_NAME);
			Element filesElement = new Element(LoadedFiles.FILES);
			root.setAttribute(LoadedFiles.PRODUCT, productCode);
			root.setAttribute(LoadedFiles.TECHNOLGY, techCode);
			root.setAttribute(LoadedFiles.INSTANCE, (new Integer(instance)).toString());
			if (serverName != null)
				root.setAttribute(LoadedFiles.SERVER, serverName);
			stmt = con.prepareStatement(selectStatment.toString());
			int i=1;
			stmt.setString(i++, productCode);
			stmt.setString(i++, techCode );
			stmt.setInt(i++,instance);
			// Binds DB_STATUS_STARTED to the not-equal filter, so only success and failure rows
			// are listed.
			stmt.setInt(i++, DB_STATUS_STARTED);
			if (serverName != null)
				stmt.setString(i++, serverName);
			rset = stmt.executeQuery();
			int rowCount=0;
			// The counter is tested before next(), so exactly skipRows rows are consumed; with
			// skipRows 0 the test 0 < 0 fails at once and nothing is skipped.
			while(rowCount++ < skipRows && rset.next())
				;
			// Testing the count first stops after 200 rows without reading a 201st row.
			while ( filesNum++ < ROWS_PER_REQUEST && rset.next()) {
				String fileName = rset.getString(1);
				int status = rset.getInt(2);
				Timestamp time = rset.getTimestamp(3);
				String errMsg = rset.getString(4);
				Element fileElement = new Element(LoadedFiles.FILE);
				fileElement.setAttribute(LoadedFiles.FILE_NAME, fileName);
				if (status == DB_STATUS_SUCCESS) {
					fileElement.setAttribute(LoadedFiles.FILE_LOAD_STATUS,
							LoadedFiles.FILE_STATUS_OK);
					fileElement.setAttribute(LoadedFiles.FILE_LOADED_TIME, time
							.toString());
				} else {
					fileElement.setAttribute(LoadedFiles.FILE_LOAD_STATUS,
							LoadedFiles.FILE_STATUS_FAIL);
					fileElement
							.setAttribute(LoadedFiles.FILE_ERROR, (errMsg == null) ?""
									: errMsg);
				}
				filesList.add(fileElement);
			}
			rset.close();
			stmt.close();
			cm.freeConnection(con);
			filesElement.setContent(filesList);
			ArrayList<Element> temp = new ArrayList<Element>();
			temp.add(filesElement);
			root.setContent(temp);
			return new Document(root);
		} catch (SQLException sqle) {
			if (rset != null)
				rset.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				cm.freeConnection(con);
			throw sqle;
		}
	}
	/**
	 * True only when a row for the file has the success status.
	 */
	public boolean isFileLoaded(String fileName) {
		return isFileLoaded(fileName,true);
	}
	/**
	 * With checkSuccess false, a row with any status counts. Any Throwable, including a failed
	 * connection, makes the result false.
	 */
	private boolean isFileLoaded(String fileName, boolean checkSuccess) {
		boolean res = true;
		
		PreparedStatement stmt = null;
		ResultSet rset = null;
		StringBuffer selectStatment = new StringBuffer();
		selectStatment
				.append("SELECT 1 FROM PW_PWLF_LOADED_FILES WHERE PWLF_PRODUCT_CODE = ? ");
		selectStatment.append(" AND PWLF_TECHNOLOGY = ? AND PWLF_IID = ? AND PWLF_FILE_NAME = ? ");
		if (serverName != null)
			selectStatment.append(" AND PWLF_SERVER_NAME = ? ");
		if (checkSuccess)
			selectStatment.append(" AND PWLF_STATUS = ? ");
		
		Connection con = null;
		try {
			con = getConnection();
			stmt = con.prepareStatement(selectStatment.toString());
			int i=1;
			stmt.setString(i++, productCode);
			stmt.setString(i++, techCode );
			stmt.setInt(i++,instance);
			stmt.setString(i++, fileName);
			// Binds in the order the SQL was built: server name before status.
			if (serverName != null && checkSuccess) {
				stmt.setString(i++, serverName);
				stmt.setInt(i++, DB_STATUS_SUCCESS);
			} else if (checkSuccess)
				stmt.setInt(i++, DB_STATUS_SUCCESS);
			else if (serverName != null)
				stmt.setString(i++, serverName);
			rset = stmt.executeQuery();
		    res = rset.next();
		} catch (Throwable t) {
			res = false;
		}
		// Errors while closing are ignored so that the computed result is still returned.
		try
		{
			if (rset != null)
				rset.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				cm.freeConnection(con);
		}
		catch ( Exception ex) {};
		return res;
	}
	
	/**
	 * Walks root, then its first child files, and counts that child's content, so it relies on the
	 * shape getFilesLoaded builds; a full page gives 200.
	 */
	public int filesNum(Document doc) {
		return ((Element)((Element)(doc.getContent()).get(0)).getContent().get(0)).getContent().size();
	}

	/**
	 * Exercises the class against a live database and exits with -1 at the first unexpected
	 * result.
	 */
	public static void main(String[] args) throws ConnectionPoolException,
			SQLException {

		LoadedFiles lf3 = new LoadedFiles(1031, "sp", "SP", "testhost1.example");
		int n=0;
		// Pages through all rows by adding each page's count to the offset until a page is empty.
		while (true) {
			Document filesList3 = lf3.getFilesLoaded(n);
			int count=lf3.filesNum(filesList3);
			n+=count;
			if (count > 0)
				System.out.println(count);
			else
				break;
		}
		String NOT_LOADED_FILE = "not_loaded.xml";
		String LOADED_FILE_OK = "ok.xml";
		String LOADED_FILE_OK1 = "ok1.xml";
		String LOADED_FILE_FAIL = "fail.xml";
		LoadedFiles lf = new LoadedFiles(10006, "OR", "OR", "srv1");
		LoadedFiles lf1 = new LoadedFiles(10007, "OR", "OR", "srv1");
		Connection con = lf.getConnection();
		// Clears earlier rows of test instances 10006 and 10007 first, so the first addEntry for
		// each file is expected to return true.
		con.createStatement().execute("DELETE FROM PW_PWLF_LOADED_FILES  WHERE PWLF_IID IN (10006,10007)");
		con.close();
		if (lf.addEntry(LOADED_FILE_OK, null) != true) {
			System.out.println("ERROR addEntry function returned false on: "
					+ LOADED_FILE_OK);
			System.exit(-1);
		}
		// A second addEntry for the same file must return false because its row already exists.
		if (lf.addEntry(LOADED_FILE_OK, null) == true) {
			System.out.println("ERROR addEntry function returned true on: "
					+ LOADED_FILE_OK);
			System.exit(-1);
		}
		if (lf.addEntry(LOADED_FILE_OK1, null) != true) {
			System.out.println("ERROR addEntry function returned false on: "
					+ LOADED_FILE_OK1);
			System.exit(-1);
		}
		if (lf.addEntry(LOADED_FILE_FAIL, null) != true) {
			System.out.println("ERROR addEntry function returned false on: "
					+ LOADED_FILE_FAIL);
			System.exit(-1);
		}
		if (lf1.addEntry(LOADED_FILE_OK, null) != true) {
			System.out.println("ERROR addEntry function returned false on: "
					+ LOADED_FILE_OK);
			System.exit(-1);
		}
		if (lf1.addEntry(LOADED_FILE_OK1, null) != true) {
			System.out.println("ERROR addEntry function returned false on: "
					+ LOADED_FILE_OK1);
			System.exit(-1);
		}
		if (lf.isFileLoaded(NOT_LOADED_FILE) == true) {
			System.out.println("ERROR isFileLoaded function returned true on: "
					+ NOT_LOADED_FILE);
			System.exit(-1);
		}

		lf.updateFileLoadedSuccessfuly(LOADED_FILE_OK);
		lf.updateFileFailed(LOADED_FILE_FAIL, "TEST ERROR");
		lf1.updateFileLoadedSuccessfuly(LOADED_FILE_OK);
		lf1.updateFileLoadedSuccessfuly(LOADED_FILE_OK1);
		Document filesList1 = lf.getFilesLoaded(0);
		Document filesList2 = lf1.getFilesLoaded(0);
		int filesNum1=lf.filesNum(filesList1);
		int filesNum2=lf1.filesNum(filesList2);
		// lf expects 2 rows, ok.xml succeeded and fail.xml failed; ok1.xml stays in status started
		// and is excluded.
		if (filesNum1 != 2) {
			System.out
					.println("ERROR getFilesLoaded returned incorrect no. of records");
			System.exit(-1);
		}
		if (filesNum2 != 2) {
			System.out
					.println("ERROR getFilesLoaded returned incorrect no. of records");
			System.exit(-1);
		}
		XMLOutputter xmlot = new XMLOutputter();
		String str1 = xmlot.outputString(filesList1);
		String str2 = xmlot.outputString(filesList2);
		System.out.println(str1);
		System.out.println(str2);

		// Each delete removes the 2 finished rows counted above and leaves started rows.
		if (lf.deleteFilesLoaded() != 2) {
			System.out
					.println("ERROR deleteFilesLoaded returned incorrect no. of records");
			System.exit(-1);
		}
		if (lf1.deleteFilesLoaded() != 2) {
			System.out
					.println("ERROR deleteFilesLoaded returned incorrect no. of records");
			System.exit(-1);
		}
		System.out.println("Unit testing for LoadedFiles ended successfuly!");
	}

}
