/*
 * Wraps one SAP JCo function-module call. connect looks up the named function in the repository
 * and borrows a client. The send_* methods fill the function's import parameters, structures and
 * tables, and execute runs it and hands the client back. The get_, print_ and to_record_set
 * methods then read results from that same function object. Client, repository, function and the
 * current tables live in fields, so calls must follow that order, and another execute needs a new
 * connect. Subclasses drive the whole sequence from their constructors.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Iterator;

public class FunctionModuleHandler
{
	/**
	 * Connection settings; protected so subclasses can pass them on, as ProcessExtendedLog does to
	 * ErrorMessageFormatter.
	 */
	protected ConnectionParameters mParams = null;
	/**
	 * Client borrowed from myConn in connect and returned by release; execute and the XMI calls
	 * all run on it.
	 */
	private JCO.Client mConnClient = null ;
	private BIConnection myConn = null;
	private IRepository mRepository = null;
	/**
	 * The function being filled, run and read; every send_ and read method dereferences it, so
	 * using them before a successful connect raises NullPointerException.
	 */
	private JCO.Function mMyFunction = null;
	private JCO.Structure mMyStruct = null;
	/**
	 * Set by send_table_1st_row so that send_table_row keeps appending to the same table.
	 */
	private JCO.Table mMyImportTable = null;
	/**
	 * Last table read by print_full_table or table_to_record_set.
	 */
	private JCO.Table mMyExportTable = null;
	/**
	 * Column names and descriptions of the last printed table, by position, refilled by
	 * get_table_cols_name_and_desc.
	 */
	private String[] mColumnNameArr = null;
	private String[] mColDesciptionArr = null ;

	public FunctionModuleHandler(ConnectionParameters params)
	{
		this.mParams = params;
	}
	
	public FunctionModuleHandler(Parameters params) {
		this.mParams = params.getConnectionParams();
	}
	
	/**
	 * Gets the shared connection for mParams, borrows a client, then resolves func_module to a
	 * fresh function from the repository. A missing repository, template or function throws
	 * SapBiException after the client has been returned, so a failed connect keeps nothing
	 * borrowed.
	 */
	public void connect(String func_module) throws SapBiException {
		// get connection
		
		myConn  = BIConnection.getInstance(mParams);
		mConnClient = myConn.getClient(mParams);
		
		// here we are creating the function - using JCo
		try {
			mRepository = myConn.getRepository(mParams);
			if (mRepository == null)
				throw new SapBiException("Repository is null");
			IFunctionTemplate ft = mRepository.getFunctionTemplate(func_module);
			if (ft == null)
				throw new SapBiException("Function '" + func_module + "' does not exist.");
			mMyFunction = ft.getFunction();
			if (mMyFunction == null)
				throw new SapBiException ("Function is null");
		} catch (SapBiException ex) {
			release();
			throw ex;
		}
	}

	
	/**
	 * Sets one scalar import parameter; any JCo failure, such as an unknown name, is printed and
	 * rethrown as SapBiException naming the parameter.
	 */
	public void send_parm(String name, String val) throws SapBiException
	{
		try
		{
			mMyFunction.getImportParameterList().setValue(val, name);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SapBiException(ex + "import of parameter " + name + " has failed" );
		}
	}
	
	/**
	 * Sets fields of an import structure pairwise, fieldNameArr[i] getting valArr[i]; valArr must
	 * be at least as long as fieldNameArr, or the loop fails and is reported as a failed import.
	 */
	public void send_struct(String name, String[] fieldNameArr, String[] valArr) throws SapBiException
	{
		try
		{
			mMyStruct = mMyFunction.getImportParameterList().getStructure(name);
			for(int i=0; i<fieldNameArr.length; i++)
				mMyStruct.setValue(valArr[i], fieldNameArr[i]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SapBiException(ex + "import of structure " + name + " has failed" );
		}
	}
	
	/**
	 * Appends one row per value and sets only fieldName in each; values {"A","B"} add two rows, an
	 * empty array adds none. GetTable uses it for OPTIONS and FIELDS.
	 */
	public void send_table(String name, String fieldName, String[] valArr) throws SapBiException
	{
		try
		{
			JCO.Table table = get_table(name);
			for(int i=0; i<valArr.length; i++)
			{
				table.appendRow();
				table.setValue(valArr[i], fieldName);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SapBiException(ex + "import of table " + name + " has failed" );
		}
	}
	
	/**
	 * Starts a multi-row import: appends the first row to the named table and remembers that table
	 * for send_table_row.
	 */
	public void send_table_1st_row(String name, String[] fieldNameArr, String[] valArr) throws SapBiException
	{
		try
		{
			mMyImportTable = get_table(name);
			mMyImportTable.appendRow();
			for(int i=0; i<fieldNameArr.length; i++)
				mMyImportTable.setValue(valArr[i], fieldNameArr[i]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SapBiException(ex + "import of table " + name + " has failed" );
		}
	}
	
	/**
	 * Appends a further row to the table chosen by the last send_table_1st_row, so it must be
	 * called after that method.
	 */
	public void send_table_row(String[] parmArr, String[] valArr) throws SapBiException
	{
		try {
			mMyImportTable.appendRow();
			for(int i=0; i<parmArr.length; i++)
				mMyImportTable.setValue(valArr[i], parmArr[i]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SapBiException(ex + "import of table " + mMyImportTable.getName() + " has failed" );
		} 
	}
	
	/**
	 * Optionally wraps the call in an XMI logon and logoff under interfaceName, runs the function,
	 * and releases the client in the finally block even on failure. A JCo failure becomes
	 * SapBiFunctionModuleException with type "E" and the JCo group as message number. XMILogon
	 * runs before the try, so if it fails the finally block is skipped and XMILogon releases the
	 * client itself.
	 */
	public void execute(boolean withXMILogon, String interfaceName, String interfaceVersion) throws SapBiException {
		if (withXMILogon) XMILogon(interfaceName, interfaceVersion);
		try
		{
			mConnClient.execute(mMyFunction);
		}
		catch (JCO.Exception ex)
		{
			throw new SapBiFunctionModuleException("Execution of " + mMyFunction.getName() + " failed. Msg Text: " + ex.getMessage() + ". Msg No: '" + ex.getGroup() + "'.",
													ex,
													"E",
													null,
													new Integer(ex.getGroup()).toString(),
													ex.getMessage());
		}
		finally
		{
			if (withXMILogon) XMILogoff(interfaceName);
			release();
		}

		// functions without a "RETURN" structure are treated as successful
		JCO.Structure returnStruct = null ;
		try {
			// Export values stay on mMyFunction after the client is released, so they can still be
			// read here.
			returnStruct = mMyFunction.getExportParameterList().getStructure("RETURN") ;
		} catch (Exception ex){
			return;
		}
		String msgType = returnStruct.getString("TYPE");
		String msgID   = returnStruct.getString("ID");
		String msgNo   = returnStruct.getString("NUMBER");
		String msgText = returnStruct.getString("MESSAGE");
		
		// Only type "E" throws. Any other type with a number other than "000", for example TYPE
		// "W", NUMBER "123", is logged at fine level, and NUMBER "000" passes silently.
		if (msgType.equals("E"))
		{
			throw new SapBiFunctionModuleException("Error in execution of " + mMyFunction.getName() + ". Msg Text: " + msgText + ". Msg Type: '" + msgType + "'. Msg ID: '" + msgID + "'. Msg No: '" + msgNo + "'.",
													msgType,
													msgID,
													msgNo,
													msgText);
		}
		else if (!msgNo.equals("000")) {
			SapBiUtil.logger.fine("Warning in execution of " + mMyFunction.getName() + ". Msg Text: " + msgText + ". Msg Type: '" + msgType + "'. Msg ID: '" + msgID + "'. Msg No: '" + msgNo + "'.");
		}
	}
	
	
	/**
	 * Null name and version make XMILogon and XMILogoff fall back to "XBP" and "2.0".
	 */
	public void execute(boolean withXMILogon) throws SapBiException {
		execute(withXMILogon, null, null);
	}
	
	public void execute() throws SapBiException {
		execute(false, null, null);
	}


	
	/**
	 * Runs BAPI_XMI_LOGON on the same client before the main call, with fixed company and product
	 * values and INTERFACE defaulting to "XBP", VERSION to "2.0" when null. Any failure releases
	 * the client before being wrapped, since execute's finally block does not cover this step.
	 */
	private void XMILogon( String interfaceName, String interfaceVersion) throws SapBiException {
		try {
	    	  JCO.Function function = null ;
	    	  IFunctionTemplate ft = mRepository.getFunctionTemplate("BAPI_XMI_LOGON");
	    	  function = ft.getFunction();
	    	  if (function == null) 
	    		  throw new SapBiException("function is null"); 
	    	  
	    	  function.getImportParameterList().setValue("SAMPLE VENDOR", "EXTCOMPANY");
	    	  function.getImportParameterList().setValue("SAMPLE CONNECTOR", "EXTPRODUCT");
	    	  if (interfaceName == null) 
	    		  function.getImportParameterList().setValue("XBP", "INTERFACE");
	    	  else
	    		  function.getImportParameterList().setValue(interfaceName, "INTERFACE");
	    	  if (interfaceVersion == null)
	    		  function.getImportParameterList().setValue("2.0", "VERSION");
	    	  else
	    		  function.getImportParameterList().setValue(interfaceVersion, "VERSION");
	    	  mConnClient.execute(function);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			release();
			throw new SapBiException(ex + "execution of " + "BAPI_XMI_LOGON" + " failed. " + ex.getMessage()); 
		}
	}
	
	/**
	 * Mirrors XMILogon with BAPI_XMI_LOGOFF and the same INTERFACE default; it runs in execute's
	 * finally block, before release.
	 */
	private void XMILogoff( String interfaceName) throws SapBiException {
		try {
    	  	JCO.Function function = null ;
    	  	IFunctionTemplate ft = mRepository.getFunctionTemplate("BAPI_XMI_LOGOFF");
    	  	function = ft.getFunction();

    	  	if (function == null) 
    	  		throw new SapBiException("function is null"); 

    	  	if (interfaceName == null) 
    	  		function.getImportParameterList().setValue("XBP", "INTERFACE");
    	  	else
    	  		function.getImportParameterList().setValue(interfaceName, "INTERFACE");
    	  	mConnClient.execute(function);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			release();
			throw new SapBiException(ex + "execution of " + "BAPI_XMI_LOGOFF" + " failed"); 
		}
	}
		
	public void print_string(String name)
	{
		System.out.print(get_string(name));
	}
	
	/**
	 * Reads a scalar export parameter; the value is only filled after execute.
	 */
	public String get_string(String name)
	{
		return mMyFunction.getExportParameterList().getString(name);
		
	}
	
	/**
	 * Prints every field of the export structure as name and value, one per line; when
	 * getLength(0) returns 0 it prints the "No value" message instead.
	 */
	public void print_full_struct(String name) 
	{
		JCO.Structure structure = null ;
		structure = mMyFunction.getExportParameterList().getStructure(name) ;
		int length = 0 ;
		if (structure.getLength(length) == 0)
		{
			System.out.println("No value matches the selection criteria. Struct: " + name);
		}
		else {
			String parm = null;
			int fieldCount = 0;
			JCO.Field field = null ;
			// logic to print out each field and value of the structure
			fieldCount = structure.getFieldCount();
			for(int i = 0; i < fieldCount; i++)
			{
				field = structure.getField(i) ;
				parm = field.getName();
				System.out.print(parm + ":\t\t\t" + structure.getString(parm));
				System.out.println();
			}
		}
	}
	
	/**
	 * Like print_full_struct, but prints only the listed fields in the given order, after a blank
	 * line.
	 */
	public void print_struct_by_fields(String name, String[] fieldNameArr)
	{
		JCO.Structure structure = null ;
		structure = mMyFunction.getExportParameterList().getStructure(name) ;
		int length = 0 ;
		if (structure.getLength(length) == 0)
		{
			System.out.println("No value matches the selection criteria. Struct: " + name);
		}
		else {
			String parm = null;
			
			System.out.println();
			int col_count = fieldNameArr.length;
			// logic to print out each field and value of the structure
			for(int i=0; i<col_count; i++)
			{
				parm = fieldNameArr[i];
				System.out.println(parm + ":\t\t\t" + structure.getString(parm)); // prints out the field name and its value
			}
		}
	}
	
	/**
	 * Copies the listed fields of an export structure into a one-row RecordSet, column i holding
	 * fieldNameArr[i], so two names give a 1x2 set. When getLength(0) is 0 an empty 0x0 set comes
	 * back.
	 */
	public RecordSet struct_to_record_set(String name, String[] fieldNameArr)
	{
		JCO.Structure structure = null ;
		structure = mMyFunction.getExportParameterList().getStructure(name) ;
		int length = 0 ;
		if (structure.getLength(length) == 0)
		{
			return new RecordSet(0,0);
		}
			
		else {
			int colCount = fieldNameArr.length;
			RecordSet rs = new RecordSet(1, colCount);
			
			// copy the requested fields of the structure into a single row
			for(int i = 0; i < colCount; i++)
			{
				rs.setObject(0, i, structure.getString(fieldNameArr[i])); // sets the value of the field
			}
			return rs;
		}
	}
			
	
	/**
	 * Looks the table up in the table parameter list first and falls back to the export list on
	 * error code "127". With no table parameter list, the export list is used directly.
	 */
	protected JCO.Table get_table(String name) throws SapBiException
	{
		if (mMyFunction.getTableParameterList()!=null)
		{
			try
			{
				return mMyFunction.getTableParameterList().getTable(name);
			}
			catch (Exception e)
			{
				String errMessage = e.getMessage();
				// For a message like "x (127) y", index points just past "(" and substring yields
				// "127". With no "(", index is 0 and the first three characters are compared.
				int index = errMessage.indexOf("(") + 1;
				String errNum = errMessage.substring(index, index+3);
				if (errNum.equals("127"))
					return mMyFunction.getExportParameterList().getTable(name); // means that this is an output table and not an input table
				else
					throw new SapBiException("getTable failed. " + e.getMessage(),e);
			}
		}
		else
			return mMyFunction.getExportParameterList().getTable(name);
	}
	
	
	/**
	 * Captures field names and descriptions by position into the shared arrays, replacing those of
	 * the previous table.
	 */
	private void get_table_cols_name_and_desc(JCO.Table table)
	{
		int colCount = table.getFieldCount();
		mColumnNameArr = new String[colCount];
		mColDesciptionArr = new String[colCount];
		JCO.Field field ;
		for(int i = 0; i < colCount; i++)
		{
			field = table.getField(i);
			mColumnNameArr[i] = field.getName();	
			mColDesciptionArr[i] = field.getDescription();
		}
	}

	/**
	 * Prints a tab-separated header of column names, then each row's values in that column order;
	 * a null table prints nothing.
	 */
	public void print_full_table(String name) throws SapBiException					
	{
		mMyExportTable = get_table(name);
		if (mMyExportTable == null) return;
		get_table_cols_name_and_desc(mMyExportTable);
		
		int colCount = mColumnNameArr.length;

		// print the headers of the table
		for(int i = 0; i < colCount; i++)
			System.out.print(mColumnNameArr[i] + "\t"); // prints out the column name
		System.out.println();

	    int size = mMyExportTable.getNumRows();

		for(int i = 0; i < size; i++)
		{
			// setRow moves the table's cursor, and getString then reads from that row.
			mMyExportTable.setRow(i);
			for(int j = 0; j < colCount; j++)
			{
				System.out.print(mMyExportTable.getString(mColumnNameArr[j]) + "\t");

			}
			System.out.println();
		}
	}
	
	/**
	 * Copies the listed columns of every row into a rows × fieldNameArr.length RecordSet of
	 * strings. A 3-row table read with 2 names gives 3x2, cell (i,j) holding row i's
	 * fieldNameArr[j]; a null table gives 0x0.
	 */
	public RecordSet table_to_record_set(String name, String[] fieldNameArr) throws SapBiException					
	{
		mMyExportTable = get_table(name);
		if (mMyExportTable == null) return new RecordSet(0,0);
		
		int colCount = fieldNameArr.length;

	    int size = mMyExportTable.getNumRows();
	    RecordSet rs = new RecordSet(size, colCount);
			
	    for(int i = 0; i < size; i++)
	    {
	       mMyExportTable.setRow(i);//where are we in the table
	       for(int j = 0; j < colCount; j++)
	       {
	           rs.setObject(i, j, mMyExportTable.getString(fieldNameArr[j]));
	       }
	    }
	    return rs;
		
	}
	
	/**
	 * Hands the borrowed client back; called from execute's finally block and from the connect and
	 * XMI failure paths.
	 */
	private void  release()
	{
		myConn.releaseClient(mConnClient);
	}
	
  // iterates over the rows of the table; each returned record is the table positioned on that row
  public Iterable<JCO.Record> getTable(final String tableName) throws SapBiException  {
	  // The table is resolved once here, so a missing table fails when getTable is called, not
	  // during iteration.
	  final JCO.Table table = get_table(tableName);
	  return new Iterable<JCO.Record>() {
		
		@Override
		public Iterator<JCO.Record> iterator() {
			return new Iterator<JCO.Record>(){
				int pos = 0;

				@Override
				public boolean hasNext() {
					return pos < table.getNumRows();
				}

				@Override
				public JCO.Record next() {
					// Nothing is copied, so a record kept from an earlier step shows the newest
					// row once next is called again.
					table.setRow(pos++);
					return table;
				}

				@Override
				public void remove() {
					throw new java.lang.UnsupportedOperationException();
				}
			};
		}
		    	 
	};
  }
}
