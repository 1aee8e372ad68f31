/*
 * Static wrappers over E2EUtils.runCommandLine: one returns the command's output, the other fills
 * a caller's buffer and returns the exit code.
 */
package com.sydalia.ifweb.ivp.util;

import com.sydalia.end2end.shared.E2EUtils;

import java.io.IOException;

public class CmdRunner {
	
	public static String cmd(String cmd) throws IOException {
		return E2EUtils.runCommandLine(cmd);
	}
	
	public static int cmd(String cmd,StringBuilder buffer)  throws IOException {
		return E2EUtils.runCommandLine(cmd, buffer, null);
	}
	
	public static void main(String[] args) throws Exception{
		System.out.println(cmd("net use"));
	}

}
