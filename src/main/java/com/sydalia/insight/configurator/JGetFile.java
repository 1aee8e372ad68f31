package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.db.Server;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class implements file system i/o operations.<br>
 *     supported functions are:<ol>
 *       <li>One file read from Installation root<br>
 *       <li>Folder zipping<br>
 *       <li>Multiple files read by given path, prefix and suffix <br></ol>
 * Only one function is performed per call.
 *
 */
public class JGetFile implements ServerClassInterface {
	
	
	/**
	 * This method prints one file to the given Output Stream.
	 * @param os the output stream.
	 * @param file path to the file.
	 * @return true on success
	 * @throws Exception on failure to read file.
	 */
	public boolean printOneFile(OutputStream os,String file) throws Exception
	  {
	  // The file is read with the platform default charset and written back with the same charset,
	  // one line at a time.
	  try
		{
	      // Open the given file
	    FileInputStream fstream = new FileInputStream(file);
	      // Get the object of DataInputStream
	    DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    String strLine;
	      //Read File Line By Line
	    while (( strLine = br.readLine()) != null)   {
	    		// Write the content to the output stream
	      os.write(strLine.getBytes());
	      // Every line gets "\n", so CRLF input comes out as LF and the last line always ends with
	      // a newline.
	      os.write(new String("\n").getBytes());
	      }
	      //Close the input stream
	    in.close();
		return true;
		} catch(Exception e) {
			PsiLogMsg msg=  StringUtils.replaceParam("3010352",
					file);
			PsiLog.logError(msg,e);
			// The error text goes into the same stream before the rethrow, so the remote caller
			// sees it inline with any content already sent.
			os.write(new String("failed to read file " + file + "\n" + e.toString() ).getBytes());
			throw(e);
		}
	  }  
	
	
	/** 
	 * This method zips the files in a given folder into a given output stream.
	 * @param os the output stream
	 * @param folder the given folder name
	 */
	public void zipFolder(OutputStream os, String folder) 
	  {
	    // Failures are only printed here and never reach the caller, so the stream may hold a
	    // partial zip.
	    try
	    {
	      File inFolder = new File(folder);
	      ZipOutputStream out = new ZipOutputStream(os);
	      BufferedInputStream in = null;
	      byte[] data = new byte[1000];
	      // Only the direct entries are zipped, without recursion. A subfolder makes
	      // FileInputStream fail, and that ends the whole loop through the catch.
	      String[] files = inFolder.list();
	      for (int i = 0; i < files.length; i++)
	      {
	        in = new BufferedInputStream(new FileInputStream(inFolder.getPath() + "/" + files[i]), 1000);
	        out.putNextEntry(new ZipEntry(files[i]));
	        int count;
	        while((count = in.read(data,0,1000)) != -1)
	        {
	          out.write(data, 0, count);  
	        }
	        out.closeEntry();
	        in.close();
	      }
	      // Writes the zip central directory without closing the given stream
	      out.finish();
	      out.flush();
	    }
	    catch(Exception e) 
	    {
	      e.printStackTrace();
	    }
	  }
	
	
	/**
	 * Checks whether the given file lies under the given folder after
	 * resolving relative parts and links.
	 * @param folder the base folder
	 * @param target the file to check
	 * @return true if the file is located under the folder
	 * @throws IOException on failure to resolve a path
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The separator is appended so that
		// "/opt/i3" does not accept "/opt/i3x/a". The folder itself is never accepted as a target.
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return path.startsWith(base);
	}
	  			 	
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		
		// get command from proxy
		InputStream is= data.getInputStream();
		StringBuilder fileNameBuilder = new StringBuilder();
		// The command is read until end of stream, so the caller must close its output before any
		// reply is sent.
		for (;;) {
			byte[] byteArray = new byte[1000];
			int len = is.read(byteArray);
			if( len==-1) break;
			String commandStr = new String(byteArray,0,len);
			fileNameBuilder.append(commandStr);
		}
		String fileName="";

		// set up to access installation folder
		String sLocalServerName = (new SiteConfigParms()).getLocalName();
		Server server = new Server(sLocalServerName);
		String sLocalI3Root = server.getInstallationFolder();
		
		// get output stream for write to proxy
		OutputStream os = data.getOutputStream(); 
		
		// The expected layouts are: one line for a file relative to the installation root,
		// "-getFolder" plus a folder name, or path, prefix and suffix. Any other count only writes
		// the usage text, because none of the branches below match it.
		String[] sArr = fileNameBuilder.toString().trim().split("\n");
		if (sArr.length!=1 && sArr.length!=2  && sArr.length!=3)
			os.write(new String("invalid number of aruments expect [<path to file from I3 root>]/[<-getFolder> <folderName>]/[<path> <prefix> <suffix>]").getBytes());
		
		// just print one file
		if (sArr.length==1 ) {
			fileName = sArr[0];
			String filePath = sLocalI3Root + "/" + fileName;
			// The file name is resolved under the installation root, and anything escaping it
			// through ".." or links is rejected.
			if (!isInsideFolder(new File(sLocalI3Root + "/"), new File(filePath))) {
				os.write(new String("failed to read file " + filePath + "\n").getBytes());
				throw new FileNotFoundException(filePath);
			}
			printOneFile(os,filePath);
		}
		
		// just print a folder
		if (sArr.length==2 && sArr[0].equalsIgnoreCase("-getFolder")) {
			// The folder name is not prefixed with the root, so a relative name resolves against
			// the process working directory before the check.
			if (!isInsideFolder(new File(sLocalI3Root + "/"), new File(sArr[1]))) {
				os.write(new String("failed to read folder " + sArr[1] + "\n").getBytes());
				throw new FileNotFoundException(sArr[1]);
			}
			zipFolder(os,sArr[1]);
		}
			
		// get multiple files by path

		if (sArr.length==3) {
			String path=sArr[0]; 
			String prefix=sArr[1]; 
			String suffix=sArr[2];
			// The path is checked as given, not prefixed with the installation root.
			if (!isInsideFolder(new File(sLocalI3Root + "/"), new File(path))) {
				os.write(new String("failed to read path " + path + "\n").getBytes());
				throw new FileNotFoundException(path);
			}

			TokFileList fieldsDatFiles = new TokFileList(path,prefix,suffix);
			// When no file matches, this throws without writing anything to the stream.
			if (fieldsDatFiles.fileList().length==0) throw (new FileNotFoundException());
			for (int i=0;i<fieldsDatFiles.fileList().length;i++) {
				fileName = fieldsDatFiles.fileList()[i].getName();
				// Each file is framed as "FILE_NAME<i>:<name>", then its lines, then a dashed
				// separator. Example: the second file "a.dat" gets the header "FILE_NAME1:a.dat".
				os.write(new String("FILE_NAME" + Integer.toString(i)+":"+fileName + "\n").getBytes());
				printOneFile(os,fieldsDatFiles.fileList()[i].getPath());
				os.write(new String("----------------------------------\n").getBytes());
			}
		}
		
		return;
	}					
}
