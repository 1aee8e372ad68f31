/*
 * Runs plug-in queries from the command line: the first argument picks the command and the rest
 * are plug-in names. The path command loads plug-ins through a fresh PlugInManager and prints each
 * name followed by its URLs, indented, to the given stream.
 */
package com.sydalia.javaperf.plugin;

import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PlugInTool
{
   public static void main(String[] arguments)
   {
      new PlugInTool().run(new LinkedList(Arrays.asList(arguments)));
   }

   private void run(List arguments)
   {
      // get removes the command from the list, so only plug-in names remain; an unknown or missing
      // command does nothing.
      String command = get(arguments);
      if ("ls".equals(command))
         ls(arguments, System.err);
      else if ("path".equals(command))
         path(arguments, System.err);
   }

   public void path(List arguments, PrintStream out)
   {
      // Building the manager runs the whole discovery and load, and a bootstrap failure there
      // exits the process.
      PlugInManager plugInManager = new PlugInManager();
      for (Iterator iplugInName = arguments.iterator(); iplugInName.hasNext();)
      {
         String plugInName = (String) iplugInName.next();
         // This lookup never creates a handle, so a name with no known handles yields null.
         PlugInHandle plugInHandle = plugInManager
               .getPlugInHandle(new PlugInID(plugInName));
         out.println(plugInName);
         out.println();
         // An unknown plug-in name has no handle and so no URLs.
         URL[] plugInURLs = plugInHandle != null ? plugInHandle.getPlugInURLs() : null;
         int plugInURLCount = plugInURLs != null ? plugInURLs.length : 0;
         for (int iplugInURL = 0; iplugInURL < plugInURLCount; iplugInURL++)
         {
            out.print("   ");
            out.println(plugInURLs[iplugInURL]);
         }
      }
   }
   
   public void ls(List arguments, PrintStream out)
   {
   }

   /**
    * With no arguments this returns null, which matches no command in run.
    */
   private String get(List arguments)
   {
      String argument = null;
      if (arguments.size() > 0)
         argument = (String) arguments.remove(0);
      return argument;
   }
}
