/*
 * Publishes the listening port as the content of a plain file, makes it world-readable on
 * non-Windows systems and schedules its removal at JVM exit; delete removes it at once.
 */
package com.sydalia.ifweb.Collector.InputManager;

import com.sydalia.end2end.collector.InputManager.PortFileWriterInterface;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.File;

public class WebPortFileWriter implements PortFileWriterInterface
	{
		@Override
		public void write(long port, File f) throws Exception
		{
			if(f == null) return;
			
			E2EUtils.printToFile(f, port);
			if (!E2EConstants.IS_OS_WINDOWS)
			{
				E2EUtils.runCommandLine("chmod a+r " + f.getPath());
			}
			// Ensures the file does not outlive the process even if delete is never called.
			f.deleteOnExit();
		}

		@Override
		public void delete(File f)
		{
			if(f == null) return;
			f.delete();			
		}
		
	}
