package com.sydalia.portal.upgrade.util;

import com.sydalia.portal.data.utility.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads <tableName>.sql from the import directory as one String[] per insert block.
 */
public class ExportFileParser {

	private String m_tableName;
	private List<String[]> m_valuesList;

	public ExportFileParser(String tableName){
		this.m_tableName=tableName;
		m_valuesList=new ArrayList<String[]>();
		init();
	}
	
	private void init(){
		File file = new File(Utils.STR_ABS_PRECISE_IMPORT_TABLE_SQL_DIR_PATH+"/"+m_tableName+".sql");
		// A missing file leaves the list empty instead of failing.
		if(!file.exists()){
			return;
		}
		try{
			FileInputStream fstream = new FileInputStream(file);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			StringBuffer inserString = new StringBuffer();
			//Read File Line By Line
			while ((strLine = br.readLine()) != null)   {
				// Each insert lies between the begin and end markers; its values are split by the space token
				if(strLine.contains("$BEGIN_INSERT$")){
					// A begin marker drops any text gathered since the previous insert.
					inserString=new StringBuffer();
				}else{
					if(strLine.contains("$END_INSERT$")){
						// Every kept line ends in "\n", so the last value keeps a trailing
						// newline. For example, "a!~space~!b\n" gives ["a", "b\n"].
						m_valuesList.add(inserString.toString().split("!~space~!"));
					}else{
						inserString.append(strLine);
						inserString.append("\n");
					}
				}
			}
			//Close the input stream
			in.close();
		}catch (Exception e){//Catch exception if any
			return;
		}
	}
	
	/**
	 * @return the m_valueList
	 */
	public List<String[]> getValuesList() {
		return m_valuesList;
	}
	
}
