/*
 * Classifies an Oracle error code as ORADOWN or OTHER. On the first call it loads the codes listed
 * in the instance's ORA_DOWN_CODES file into a static map, and every later call only looks the
 * code up there.
 */
package com.sydalia.oracle.collector.start.queries;

import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 *  The Class OracleErrorHandle.
 */
public class OracleErrorHandle {
	
	/** The Constant ORADOWN. */
	public final static int ORADOWN = 0;
	
	/** The Constant OTHER. */
	public final static int OTHER = 1;
	
	/** The ora err map. */
	private static HashMap<Integer,Integer> oraErrMap =null;
	
	/**
	 * Returns ORADOWN if the error code is listed in the ORA_DOWN_CODES file, OTHER otherwise.
	 */
	public static int getOraErrType(int ErrorCode,GlobalVariables gb)
	{
		// The map is built once, lazily. Lines that are blank or start with "#" are skipped. A
		// line that is not a whole number makes parseInt throw, which sends this call down the
		// catch path and returns OTHER.
		if (oraErrMap==null)
		{
			RandomAccessFile oraDownCodes = null;
			try{
				oraErrMap = new HashMap<Integer,Integer> ();
				oraDownCodes = FileManager.getFileStream(gb.get("pss-instance-id"),"ORA_DOWN_CODES",FileManager.FileMode.READ_ONLY);
				String line="";
				for (line = oraDownCodes.readLine(); line != null;line = oraDownCodes.readLine())
				{
					if (!(line.trim().startsWith("#")||line.trim().equals("")))
					{
						oraErrMap.put(Integer.parseInt(line.trim()),ORADOWN);
					}
				}
				oraDownCodes.close();
			}
			catch (Exception e) {
				LogServices logger = gb.getLogger();
				logger.log(2, "5000604", new Object[]{"OracleErrorHandle"}, e);
				return OTHER;
			}
			finally{
				try{
					oraDownCodes.close();
				}catch(Exception e){
					
				}
			}	
		}
		// With a file holding "# down" and "3113", code 3113 gives ORADOWN (0) and code 942 gives
		// OTHER (1).
		Integer retVal = oraErrMap.get(Integer.valueOf(ErrorCode));
		if (retVal == null)
		{
			return OTHER;
		}
		return  retVal.intValue();
	
	}
}
