package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

/**
 * ServerClass invoked on a move and rename change. When the focal is up it
 * replies with a completed progress message; it takes no arguments.
 */
public class MoveAndRenameChangeEvent implements ServerClassInterface {
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception {

		PrintStream out = null;

		// While the focal is down nothing at all is written back.
		if (!Controller.getInstance().isFocalUp()) {
			return;
		}
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"Move and Rename: Entered server class");
		out = new PrintStream(data.getOutputStream());

		/* Prompt a progress message */
		out.println("+PROGRESS");

		/* Return the detail to printout. */
		out.println("+100 100");

	}

}
