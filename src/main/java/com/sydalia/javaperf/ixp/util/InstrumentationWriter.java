/*
 * Builds an IxP instrumenter-config XML document for one JVM from the survey's method data, then
 * hands it to the instrumentation UI utility. writeInstrumenterConfig clears four static maps. It
 * runs processMethod over every method of the target JVM, sorting the IXP-changed method and
 * caller entries into instrument or ignore buckets. It then appends sections to the static
 * instrumenter_config buffer in a fixed order: call relationships, disable config, and servlet,
 * EJB and custom method sections. The buffer and maps are static, so every instance shares them
 * and each run replaces what the previous one built. JVM type descriptors are turned into Java
 * type names for the params elements and invoked-method patterns.
 */
package com.sydalia.javaperf.ixp.util;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.javaperf.ixp.IxpStaticServices;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataQuery;
import com.sydalia.javaperf.ixp.service.CallerData;
import com.sydalia.javaperf.ixp.service.Method;
import com.sydalia.javaperf.runtime.ClientType;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.ui.ixp.InstrumentationUIUtility;
import com.sydalia.javaperf.util.JvmIdUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class to handle writing of IxP Instrumentation Settings files with respect to JVM
 * Composition.
 */
@SuppressWarnings ( "unchecked" )
public class InstrumentationWriter
{
   // Ignored methods, keyed by class name; each value maps method name plus signature to a
   // CalledFrom built from that method.
   private static HashMap ignoreMethodHashMap                                           = null;
   // Ignored caller relationships, keyed by the callee's internal name; each list starts with the
   // callee's own CalledFrom, followed by one entry per disabled caller.
   private static HashMap ignoreCallsByMethodHashMap                                    = null;
   // Shared output buffer that every write helper appends to. It is static, so the helpers can be
   // static, and a new instance or a new run replaces it.
   protected static StringBuffer instrumenter_config = null;
   
   // Enabled caller relationships, keyed by the callee's internal name and laid out like
   // ignoreCallsByMethodHashMap.
   private static HashMap       instrumentCallsByMethodHashMap                                    = null;
   // Enabled methods, keyed by class name and then by method name plus signature;
   // writeMethodInstrumenterConfig splits them into servlet, EJB and custom sections.
   private static HashMap       instrumentMethodHashMap                                    = null;
   
   
   private Trace trace = null;

   // Runs once when the class loads, so the Logger is initialised before any instance is built.
   static
   {
      Logger.init("j2ee.focalpoint");
   }

   /**
    * Instantiate trace logger.
    * 
    */
   public InstrumentationWriter()
   {
      // Replaces the shared buffer, so whatever an earlier instance built there is discarded.
      instrumenter_config = new StringBuffer();
      trace = Trace.getInstance(InstrumentationWriter.class);
   }

/** Writes the IxP Instrumentation Settings file target by the given Survey Data Query.
    *
    *  @param query Survey Data Query (including target JVM)
    *
    *  @throws IOException 
    */
   
   public void writeInstrumenterConfig(ISurveyDataQuery query) throws IOException
   {
      // Fresh maps on every call, so entries from a previous JVM or run never leak into this
      // document.
      ignoreMethodHashMap = new HashMap();
      ignoreCallsByMethodHashMap = new HashMap();
      
      instrumentCallsByMethodHashMap = new HashMap();
      instrumentMethodHashMap = new HashMap();
   	   	        		      		        	
        // The method list for the target JVM, looked up by host name and JVM id from the query.
        List methods = IxpStaticServices.getInstance().getMethods(query.getHostName(),query.getJvmId()); 
        // Locks the returned list for the whole walk, so other code that synchronizes on the same
        // list cannot change it while the iterator is live.
        synchronized (methods)
        {
            for (Iterator imethods = methods.iterator(); imethods.hasNext();)
            {
               Method method = (Method)imethods.next();
               processMethod(query,method);
            }
        }
      
        // Recreated after processing so the document starts empty; the sections below are appended
        // in a fixed order and the root element is closed last.
        instrumenter_config = new StringBuffer();
        instrumenter_config.append("<instrumenter-config client-type='IXP'>\n\n");
        // Order matters: call relationships come first, then the disable-config section, which is
        // always written, then the servlet, EJB and custom sections, each written only when it has
        // entries.
        writeCallsFromMethodTodMethod();
        writeMethodIgnoreConfig();
        writeMethodInstrumenterConfig();
        instrumenter_config.append("</instrumenter-config>\n\n");
        // instrumenter_config is recreated at the start of every call, so each call hands over
        // exactly one document.
        writeToFile(query);
        
   }
   
   
   /**
    * Hands the generated config over to the instrumentation UI utility for the target
    * JVM of the given query.
    * 
    * @param query
    */

   protected void writeToFile(ISurveyDataQuery query){
   	      // The query's JVM id is first turned into an instance id by name on the given host; that
   	      // id and the raw buffer are then passed on for that host.
   	      String jvmId = InstrumentationUIUtility.getInstanceIdByName(query.getJvmId(), query.getHostName());
	   	   InstrumentationUIUtility.updateIXPChanges(query.getHostName(), jvmId, instrumenter_config);
   }

   
   /**
    * 
    * Tests method name to check if it looks like an ejb constructor, finder or remover.
    */
   private static boolean isEjb(String methodname)
   {
      // A prefix test, so names such as "createOrder", "findAll" or "removeItem" all match. A null
      // name gives false.
      if ((methodname != null) && (methodname.startsWith("create") || methodname.startsWith("find") || methodname.startsWith("remove")))
      {
         return true;
      }

      return false;
   }

   // Maps one JVM type descriptor character to a Java type name. For example, 'I' gives "int" and
   // 'Z' gives "boolean". '[', 'L' and ')' give null, so the caller knows more parsing is needed.
   // '(' and ';' give an empty string, which callers skip. Any other character gives that
   // character followed by " unknown".
   private static String getExternalName(char tokchar)
   {
      // The char is turned into a one-character String, so each startsWith test is in effect an
      // equality check on that character.
      String tok = "" + tokchar;

      if (tok.startsWith("B"))
      {
         return "byte";
      }
      else if (tok.startsWith("C"))
      {
         return "char";
      }
      else if (tok.startsWith("D"))
      {
         return "double";
      }
      else if (tok.startsWith("F"))
      {
         return "float";
      }
      else if (tok.startsWith("I"))
      {
         return "int";
      }
      else if (tok.startsWith("J"))
      {
         return "long";
      }
      else if (tok.startsWith("S"))
      {
         return "short";
      }
      else if (tok.startsWith("Z"))
      {
         return "boolean";
      }
      else if (tok.startsWith("V"))
      {
         return "void";
      }
      else if (tok.startsWith("["))
      {
         // Null for array and object markers tells getSignatureComponents to read the element type
         // or the class name that follows.
         return null;
      }
      else if (tok.startsWith("L"))
      {
         return null;
      }
      else if (tok.startsWith(";"))
      {
         // Empty results mark separators with no type of their own; getPattern and
         // writeSignatureParams drop them.
         return "";
      }
      else if (tok.startsWith("("))
      {
         return "";
      }
      else if (tok.startsWith(")"))
      {
         // Null for ')' lets getSignatureComponents stop at the end of the parameter list, so the
         // return type is never parsed.
         return null;
      }

      // For example, 'X' gives "X unknown", which then shows up as a parameter name in the output.
      return tok + " unknown";
   }

   // Exact-name match only. For example, "doPost" is HTTP but "doPostInternal" is not, and null
   // gives false.
   private static boolean isHttp(String methodname)
   {
      if ("doPost".equals(methodname) || "doGet".equals(methodname) || "service".equals(methodname) || "_jspService".equals(methodname))
      {
         return true;
      }

      return false;
   }

   // Adds up the sizes of every list in instrumentCallsByMethodHashMap, including each list's
   // leading callee entry. A result of zero means no calls-from-method-to-method wrapper is
   // written.
   private static int getInstrumentedCallerMethodCount()
   {
      int method_count = 0;
      for (Iterator icfal = instrumentCallsByMethodHashMap.values().iterator(); icfal.hasNext();)
      {
         ArrayList cfal = (ArrayList)icfal.next();
         method_count += cfal.size();
      }

      return method_count;
   }

   // Both the class name and the method name must match exactly; such methods get the special
   // capture output in the custom section.
   private static boolean isJolt(String classname, String methodname)
   {
      if ("bea.jolt.JoltRemoteService".equals(classname) && "call".equals(methodname))
      {
         return true;
      }

      return false;
   }

   // Builds a Java-style parameter list from a descriptor. For example, "(I[Ljava/lang/String;)V"
   // gives the components "", "int", "java.lang.String[]" and "". The empty ones are skipped, so
   // the result is "(int,java.lang.String[])". A null or empty signature gives "()".
   private static String getPattern(String signature)
   {
      StringBuffer pattern = new StringBuffer();
      int count = 0;

      pattern.append("(");
      ArrayList sig = getSignatureComponents(signature);
      for (Iterator sigit = sig.iterator(); sigit.hasNext();)
      {
         String tok = (String)sigit.next();

         // A null component is written as placeholder text, so the pattern keeps its place instead
         // of dropping the parameter.
         if (tok == null)
         {
            tok = "NULL PARAM INTERNAL ERROR";
         }
         else
         {
            if (tok.length() == 0)
            {
               continue;
            }
         }

         // Commas go only between written components, because count counts only the tokens that
         // were actually appended.
         if (count > 0)
         {
            pattern.append(",");
         }

         pattern.append(tok);
         count = count + 1;
      }

      pattern.append(")");
      return pattern.toString();
   }

   // Walks a descriptor one character at a time and returns one entry per character or per
   // consumed type. Empty strings stand for '(' and ')', and the walk stops at ')', so the return
   // type is ignored. A null signature gives an empty list.
   private static ArrayList getSignatureComponents(String signature)
   {
      ArrayList sig = new ArrayList();

      if (signature != null)
      {
         for (int i = 0; i < signature.length(); i++)
         {
            char chartok = signature.charAt(i);
            String tok = getExternalName(chartok);

            if (tok == null)
            {
               // Closing parenthesis: i is moved to the end so the loop ends, and an empty token
               // is added in its place.
               if (")".startsWith("" + chartok))
               {
                  i = signature.length();
                  tok = "";
               }
               else if ("L".startsWith("" + chartok))
               {
                  // Object type: the text between 'L' and the next ';' is the class name with '/'
                  // turned into '.'. i jumps to the ';', and the loop's i++ then moves past it.
                  // For example, "Ljava/util/List;" gives "java.util.List".
                  int idx = signature.indexOf(";", i);
                  tok = signature.substring(i + 1, idx);
                  tok = tok.replace('/', '.');
                  i = idx;
               }
               else if ("[".startsWith("" + chartok))
               {
                  // Array: the element type starts at the next character and may be a second '['
                  // for a two-level array.
                  i = i + 1;
                  char chartok2 = signature.charAt(i);

                  // Two-level array. For example, "[[I" gives "int[] []" and
                  // "[[Ljava/lang/String;" gives "java.lang.String[] []". Deeper nesting is not
                  // read further.
                  if ("[".startsWith("" + chartok2))
                  {
                     i = i + 1;
                     char chartok3 = signature.charAt(i);
                     String tok3 = getExternalName(chartok3);

                     if (tok3 == null)
                     {
                        int idx = signature.indexOf(";", i);
                        tok = signature.substring(i + 1, idx);
                        tok = tok.replace('/', '.');
                        tok = tok + "[] []";
                        i = idx;
                     }
                     else
                     {
                        // Primitive element under two brackets, such as "[[J", which gives "long[]
                        // []".
                        tok = tok3 + "[] []";
                     }
                  }
                  else
                  {
                     String tok2 = getExternalName(chartok2);

                     // A one-level array whose element is an object type. For example,
                     // "[Ljava/lang/Object;" gives "java.lang.Object[]".
                     if (tok2 == null)
                     {
                        int idx = signature.indexOf(";", i);
                        tok = signature.substring(i + 1, idx);
                        tok = tok.replace('/', '.');
                        tok = tok + "[]";
                        i = idx;
                     }
                     else
                     {
                        tok = tok2 + "[]";
                     }
                  }
               }
               else
               {
                  tok = tok + " unknown";
               }
            }

            // Every component is added, empty ones included; callers drop the empties when they
            // write.
            sig.add(tok);
         }
      }

      return sig;
   }

   

   // Sorts one method into the static maps. Only entries whose changed-by value equals the IXP
   // client type name are used. The method itself goes into the instrument map or the ignore map,
   // depending on the callee's enabled flag. Each caller goes into the instrument or ignore call
   // map, depending on that caller's own enabled flag.
   private void processMethod(ISurveyDataQuery query, Method method) 
   {
  	 // CalledFrom for the method itself, with the three caller parts null; it is the entry stored
  	 // per method and the first entry of every call list.
  	 CalledFrom methodCalledFrom = new CalledFrom(null, null, null, method.getClassName(), method.getMethodName(), method.getSignature());
  
      // A null callee skips the per-method maps, but the caller contexts are still processed
      // below.
      if (method.getCallee() != null && method.getCallee().getChangedBy().equals(ClientType.IXP.name)) {
    	  if (method.getCallee().isEnabled()) {
    		  HashMap methodrecord = (HashMap)instrumentMethodHashMap.get(method.getClassName());
               if (methodrecord == null)
               {
                  methodrecord = new HashMap();
               }
              
               // The inner key is method name plus signature, so overloads stay separate and a
               // repeated method replaces its earlier entry.
               methodrecord.put(method.getMethodName() + method.getSignature(), methodCalledFrom);
               instrumentMethodHashMap.put(method.getClassName(), methodrecord);
    	  } else {
       	  HashMap methodrecord = (HashMap)ignoreMethodHashMap.get(method.getClassName());
            
              if (methodrecord == null)
              {
                 methodrecord = new HashMap();
              }
              
              methodrecord.put(method.getMethodName() + method.getSignature(), methodCalledFrom);
              ignoreMethodHashMap.put(method.getClassName(), methodrecord);
    	  }
      }
      // Callers are processed even when the method itself was not put into either method map.
      if (method.getCallerContexts() != null && !method.getCallerContexts().isEmpty()) {
        	   Iterator callers = method.getCallerContexts().iterator();
        	   while (callers.hasNext()) {
        		   CallerData caller = (CallerData)callers.next();
        		   // Callers changed by any other client type are skipped.
        		   if (caller.getChangedBy().equals(ClientType.IXP.name)) {
                    	  // Finding the caller methodRecord
                    	  Method callerMethod = IxpStaticServices.getInstance().getMethodFromHash(query.getHostName(), query.getJvmId(), caller.getCallerMethodId());
   
                    	  // Pairs the resolved caller method with this method; the writers emit
                    	  // these pairs as invoked-method lines under the relationship headed by
                    	  // the list's first entry.
                    	  CalledFrom callerCalledFrom = new CalledFrom(callerMethod.getClassName(), callerMethod.getMethodName(), callerMethod.getSignature(),
                    			  method.getClassName(), method.getMethodName(), method.getSignature());
    
                    	  if (caller.isEnabled()) {
              	            // Lists are keyed by internal name, not class name, so each method
              	            // gets its own relationship block.
              	            ArrayList methodlist = (ArrayList)instrumentCallsByMethodHashMap.get(method.getInternalName());
    
                            // A new list first gets the method's own CalledFrom, so the first
                            // element is always the method entry. The writers rely on this when
                            // they read get(0) for the relationship header.
                            if (methodlist == null)
                            {
                               methodlist = new ArrayList();
                               methodlist.add(methodCalledFrom);
                            }
                            
                            methodlist.add(callerCalledFrom);
                            instrumentCallsByMethodHashMap.put(method.getInternalName(), methodlist);
                    	  } else {
              	            ArrayList methodlist = (ArrayList)ignoreCallsByMethodHashMap.get(method.getInternalName());
    
                            if (methodlist == null)
                            {
                               methodlist = new ArrayList();
                               methodlist.add(methodCalledFrom);
                            }
                            
                            methodlist.add(callerCalledFrom);
                            ignoreCallsByMethodHashMap.put(method.getInternalName(), methodlist);
                    	  }
        		   	}
                   } 
             
       }
     
   }

   // Opens an invocation-relationship and a java-class for the method, but leaves the relationship
   // open. The caller must append the invoked-method lines and then the closing tag.
   private static void writeCallsFromMethod(String classname, String methodname, String signature)
   {
      instrumenter_config.append("\t\t<invocation-relationship>\n");
      instrumenter_config.append("\t\t\t<java-class>\n");
      instrumenter_config.append("\t\t\t\t<class-name>\n");
      instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
      instrumenter_config.append("\t\t\t\t</class-name>\n");
      instrumenter_config.append("\t\t\t\t<methods>\n");
      instrumenter_config.append("\t\t\t\t\t<method>\n");

      // Constructor and static initialiser names are written with &lt; and &gt;, because raw angle
      // brackets inside the name element would not be well-formed XML.
      if ("<init>".equals(methodname))
      {
         instrumenter_config.append("\t\t\t\t\t<name>&lt;init&gt;</name>\n");
      }
      else if ("<clinit>".equals(methodname))
      {
         instrumenter_config.append("\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
      }
      else
      {
         instrumenter_config.append("\t\t\t\t\t<name>" + methodname + "</name>\n");
      }

      writeSignatureParams("\t\t\t\t\t", signature);
      instrumenter_config.append("\t\t\t\t\t</method>\n");
      instrumenter_config.append("\t\t\t\t</methods>\n");
      instrumenter_config.append("\t\t\t</java-class>\n");
   }

   // Writes one invoked-method line. If the class, method or signature is null, nothing is
   // written; the leading callee entry can be skipped this way when its fields are null. An
   // optional message is written first as an XML comment.
   private static void writeCallsFromMethodToMethod(String classname, String methodname, String signature, String message)
   {
      if (classname == null || methodname == null || signature == null)
      {
         return;
      }

      // Names ending in <init> or <clinit> have that suffix escaped, so "<init>" becomes
      // "&lt;init&gt;".
      if (methodname.endsWith("<init>"))
      {
         int idx = methodname.indexOf("<init>");
         String newname = methodname.substring(0, idx);
         methodname = newname.concat("&lt;init&gt;");
      }
      else
      {
         if (methodname.endsWith("<clinit>"))
         {
            int idx = methodname.indexOf("<clinit>");
            String newname = methodname.substring(0, idx);
            methodname = newname.concat("&lt;clinit&gt;");
         }
      }

      if (message != null)
      {
         instrumenter_config.append("\t\t\t<!-- " + message + " -->\n");
      }

      instrumenter_config.append("\t\t\t<invoked-method>\n");
      // For example, class "com.x.A", method "<init>" and signature "(I)V" give
      // "com.x.A.&lt;init&gt;(int)".
      instrumenter_config.append("\t\t\t\t" + classname + "." + methodname + getPattern(signature) + "\n");
      instrumenter_config.append("\t\t\t</invoked-method>\n");
   }

   // Writes the enabled call relationships. The outer wrapper is added only when the lists hold at
   // least one entry. Each non-empty list becomes one invocation-relationship headed by its first
   // entry, followed by an invoked-method line for every entry.
   private void writeCallsFromMethodTodMethod()
   {
      if (instrumentCallsByMethodHashMap == null || instrumentCallsByMethodHashMap.isEmpty())
      {
         return;
      }

      String classname = "";
      String methodname = "";
      String signature = "";

      Iterator icfal = instrumentCallsByMethodHashMap.values().iterator();

      // The count sums list sizes, so it is zero exactly when every list is empty, and then both
      // wrapper tags are skipped.
      if (getInstrumentedCallerMethodCount() > 0)
         instrumenter_config.append("\t<calls-from-method-to-method>\n");
      
      while (icfal.hasNext())
      {
         ArrayList cfal = (ArrayList)icfal.next();

         if (cfal.size() == 0)
         {
            continue;
         }

         // The first entry is the method's own CalledFrom, as added in processMethod; its invoker
         // fields name the relationship's method.
         CalledFrom cf = (CalledFrom)cfal.get(0);
         classname = cf.invokerclassName;
         methodname = cf.invokermethodName;
         signature = cf.invokersignature;
         writeCallsFromMethod(classname, methodname, signature);

         Iterator icf = cfal.iterator();

         // The walk starts again at index 0, so the first entry is also passed on; the null guard
         // in writeCallsFromMethodToMethod decides whether it produces a line.
         while (icf.hasNext())
         {
            cf = (CalledFrom)icf.next();
            writeCallsFromMethodToMethod(cf.className, cf.methodName, cf.signature, cf.message);
         }

         // Closes the relationship that writeCallsFromMethod left open.
         instrumenter_config.append("\t\t</invocation-relationship>\n");
      }

      if (getInstrumentedCallerMethodCount() > 0)
         instrumenter_config.append("\t</calls-from-method-to-method>\n");
   }

   // Writes the custom section for methods that are neither HTTP nor EJB. An empty list writes
   // nothing. The list is sorted in place, and consecutive entries with the same class are grouped
   // into one java-class element.
   private static void writeCustomMethodInstrumenterConfig(ArrayList list)
   {
      if (list.size() == 0)
      {
         return;
      }

      //
      // sort entries by key
      //
      Collections.sort(list, //
         new Comparator()
         {
            public int compare(Object lhs, Object rhs)
            {
               CalledFrom lhs0 = (CalledFrom)lhs;

               CalledFrom rhs0 = (CalledFrom)rhs;

               // Concatenating with "" turns a null key into the text "null", so compareTo never
               // gets a null.
               String lname = "" + lhs0.getKey();

               String rname = "" + rhs0.getKey();

               return lname.compareTo(rname);
            }
         });

      instrumenter_config.append("\t<custom-config>\n");
      instrumenter_config.append("\t\t<java-classes>\n");

      // previousclassname starts empty, so the first entry always opens a class element, unless
      // its class name is itself empty.
      String classname = "";

      String previousclassname = "";

      boolean is_first_class = true;

      boolean already_done_jolt_capture = false;

      Iterator ilist = list.iterator();

      while (ilist.hasNext())
      {
         CalledFrom cf = (CalledFrom)ilist.next();

         classname = cf.invokerclassName;

         // Grouping compares only with the previous entry, so entries of one class share an
         // element only when the sort places them next to each other.
         if (classname.equals(previousclassname) == false)
         {
            //
            // new class found.
            //
            if (is_first_class == false)
            {
               //
               // but close off previous class first.
               //
               instrumenter_config.append("\t\t\t\t</methods>\n");
               instrumenter_config.append("\t\t\t</java-class>\n");
            }

            instrumenter_config.append("\t\t\t<java-class>\n");
            instrumenter_config.append("\t\t\t\t<class-name>\n");
            instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
            instrumenter_config.append("\t\t\t\t</class-name>\n");
            instrumenter_config.append("\t\t\t\t<methods>\n");
            is_first_class = false;
         }

         previousclassname = classname;

         if (cf.message != null)
         {
            //
            // within method, show comment line *if* defined
            //
            instrumenter_config.append("\t\t\t\t\t<!-- " + cf.message + " -->\n");
         }

         // A Jolt call method gets a capture-method entry for init, written before its method
         // element.
         if (isJolt(cf.invokerclassName, cf.invokermethodName) == true)
         {
            // already_done_jolt_capture limits the init capture to one per section, even if
            // several Jolt entries are present.
            if (already_done_jolt_capture == false)
            {
               //
               // for jolt, capture the first parameter of init, at most once per file
               //
               instrumenter_config.append("\t\t\t\t\t<capture-method>\n");
               instrumenter_config.append("\t\t\t\t\t\t<name>init</name>\n");
               instrumenter_config.append("\t\t\t\t\t\t<capture-param-index>0</capture-param-index>\n");
               instrumenter_config.append("\t\t\t\t\t</capture-method>\n");
               already_done_jolt_capture = true;
            }

            // The method name is written as a fixed "call", which isJolt has already confirmed.
            instrumenter_config.append("\t\t\t\t\t<method>\n");
            instrumenter_config.append("\t\t\t\t\t\t<name>call</name>\n");
            writeSignatureParams("\t\t\t\t\t\t", cf.invokersignature);
            instrumenter_config.append("\t\t\t\t\t</method>\n");
         }
         else
         {
            instrumenter_config.append("\t\t\t\t\t<method>\n");

            if ("<init>".equals(cf.invokermethodName))
            {
               instrumenter_config.append("\t\t\t\t\t\t<name>&lt;init&gt;</name>\n");
            }
            else if ("<clinit>".equals(cf.invokermethodName))
            {
               instrumenter_config.append("\t\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
            }
            else
            {
               instrumenter_config.append("\t\t\t\t\t\t<name>" + cf.invokermethodName + "</name>\n");
            }

            writeSignatureParams("\t\t\t\t\t\t", cf.invokersignature);
            instrumenter_config.append("\t\t\t\t\t</method>\n");
         }
      }

      // Closes the last open class. The list is known to be non-empty here, so one class element
      // was always opened.
      instrumenter_config.append("\t\t\t\t</methods>\n");
      instrumenter_config.append("\t\t\t</java-class>\n");
      instrumenter_config.append("\t\t</java-classes>\n");
      instrumenter_config.append("\t</custom-config>\n");
   }

   // Writes the ejb-config section. Its sorting, class grouping and name escaping follow the
   // custom section, without the Jolt handling.
   private static void writeEjbMethodInstrumenterConfig(ArrayList list)
   {
      if (list.size() == 0)
      {
         return;
      }

      //
      // sort entries by key
      //
      Collections.sort(list, //
         new Comparator()
         {
            public int compare(Object lhs, Object rhs)
            {
               CalledFrom lhs0 = (CalledFrom)lhs;

               CalledFrom rhs0 = (CalledFrom)rhs;

               String lname = "" + lhs0.getKey();

               String rname = "" + rhs0.getKey();

               return lname.compareTo(rname);
            }
         });

      instrumenter_config.append("\t<ejb-config>\n");
      instrumenter_config.append("\t\t<java-classes>\n");

      String classname = "";

      String previousclassname = "";

      boolean is_first_class = true;

      Iterator ilist = list.iterator();

      while (ilist.hasNext())
      {
         CalledFrom cf = (CalledFrom)ilist.next();

         classname = cf.invokerclassName;

         if (classname.equals(previousclassname) == false)
         {
            //
            // new class found.
            //
            if (is_first_class == false)
            {
               //
               // but close off previous class first.
               //
               instrumenter_config.append("\t\t\t\t</methods>\n");
               instrumenter_config.append("\t\t\t</java-class>\n");
            }

            instrumenter_config.append("\t\t\t<java-class>\n");
            instrumenter_config.append("\t\t\t\t<class-name>\n");
            instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
            instrumenter_config.append("\t\t\t\t</class-name>\n");
            instrumenter_config.append("\t\t\t\t<methods>\n");
            is_first_class = false;
         }

         previousclassname = classname;

         if (cf.message != null)
         {
            //
            // within method, show comment line *if* defined
            //
            instrumenter_config.append("\t\t\t\t\t<!-- " + cf.message + " -->\n");
         }

         instrumenter_config.append("\t\t\t\t\t<method>\n");

         if ("<init>".equals(cf.invokermethodName))
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>&lt;init&gt;</name>\n");
         }
         else if ("<clinit>".equals(cf.invokermethodName))
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
         }
         else
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>" + cf.invokermethodName + "</name>\n");
         }

         writeSignatureParams("\t\t\t\t\t\t", cf.invokersignature);
         instrumenter_config.append("\t\t\t\t\t</method>\n");
      }

      instrumenter_config.append("\t\t\t\t</methods>\n");
      instrumenter_config.append("\t\t\t</java-class>\n");
      instrumenter_config.append("\t\t</java-classes>\n");
      instrumenter_config.append("\t</ejb-config>\n");
   }

   // Writes the servlet-config section. Its sorting and class grouping follow the other sections,
   // and every method also gets parameter index 0 captured.
   private static void writeHttpMethodInstrumenterConfig(ArrayList list)
   {
      if (list.size() == 0)
      {
         return;
      }

      //
      // sort entries by key
      //
      Collections.sort(list, //
         new Comparator()
         {
            public int compare(Object lhs, Object rhs)
            {
               CalledFrom lhs0 = (CalledFrom)lhs;

               CalledFrom rhs0 = (CalledFrom)rhs;

               String lname = "" + lhs0.getKey();

               String rname = "" + rhs0.getKey();

               return lname.compareTo(rname);
            }
         });

      instrumenter_config.append("\t<servlet-config>\n");
      instrumenter_config.append("\t\t<java-classes>\n");

      String classname = "";

      String previousclassname = "";

      boolean is_first_class = true;

      Iterator ilist = list.iterator();

      while (ilist.hasNext())
      {
         CalledFrom cf = (CalledFrom)ilist.next();

         classname = cf.invokerclassName;

         if (classname.equals(previousclassname) == false) 
         {
            //
            // new class found.
            //
            if (is_first_class == false)
            {
               //
               // but close off previous class first.
               //
               instrumenter_config.append("\t\t\t\t</methods>\n");
               instrumenter_config.append("\t\t\t</java-class>\n");
            }

            instrumenter_config.append("\t\t\t<java-class>\n");
            instrumenter_config.append("\t\t\t\t<class-name>\n");
            instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
            instrumenter_config.append("\t\t\t\t</class-name>\n");
            instrumenter_config.append("\t\t\t\t<methods>\n");
            is_first_class = false;
         }

         previousclassname = classname;

         if (cf.message != null)
         {
            //
            // within method, show comment line *if* defined
            //
            instrumenter_config.append("\t\t\t\t\t<!-- " + cf.message + " -->\n");
         }

         instrumenter_config.append("\t\t\t\t\t<method>\n");

         if ("<init>".equals(cf.invokermethodName))
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>&lt;init&gt;</name>\n");
         }
         else if ("<clinit>".equals(cf.invokermethodName))
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
         }
         else
         {
            instrumenter_config.append("\t\t\t\t\t\t<name>" + cf.invokermethodName + "</name>\n");
         }

         // Each servlet method asks for its first parameter to be captured, written before the
         // params list.
         instrumenter_config.append("\t\t\t\t\t\t<capture-param-index>0</capture-param-index>\n");
         writeSignatureParams("\t\t\t\t\t\t", cf.invokersignature);
         instrumenter_config.append("\t\t\t\t\t</method>\n");
      }

      instrumenter_config.append("\t\t\t\t</methods>\n");
      instrumenter_config.append("\t\t\t</java-class>\n");
      instrumenter_config.append("\t\t</java-classes>\n");
      instrumenter_config.append("\t</servlet-config>\n");
   }

   // Same output as writeCallsFromMethod, used for the disabled relationships; the
   // invocation-relationship is left open for the caller to close.
   private static void writeIgnoreCallsFromMethod(String classname, String methodname, String signature)
   {
      instrumenter_config.append("\t\t<invocation-relationship>\n");
      instrumenter_config.append("\t\t\t<java-class>\n");
      instrumenter_config.append("\t\t\t\t<class-name>\n");
      instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
      instrumenter_config.append("\t\t\t\t</class-name>\n");
      instrumenter_config.append("\t\t\t\t<methods>\n");
      instrumenter_config.append("\t\t\t\t\t<method>\n");

      if ("<init>".equals(methodname))
      {
         instrumenter_config.append("\t\t\t\t\t<name>&lt;init&gt;</name>\n");
      }
      else if ("<clinit>".equals(methodname))
      {
         instrumenter_config.append("\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
      }
      else
      {
         instrumenter_config.append("\t\t\t\t\t<name>" + methodname + "</name>\n");
      }

      writeSignatureParams("\t\t\t\t\t", signature);
      instrumenter_config.append("\t\t\t\t\t</method>\n");
      instrumenter_config.append("\t\t\t\t</methods>\n");
      instrumenter_config.append("\t\t\t</java-class>\n");
   }

   // Same as writeCallsFromMethodToMethod, used inside disable-config: it skips null parts,
   // escapes <init> and <clinit> suffixes and writes one invoked-method line.
   private static void writeIgnoreCallsFromMethodToMethod(String classname, String methodname, String signature, String message)
   {
      if (classname == null || methodname == null || signature == null)
      {
         return;
      }

      if (methodname.endsWith("<init>"))
      {
         int idx = methodname.indexOf("<init>");
         String newname = methodname.substring(0, idx);
         methodname = newname.concat("&lt;init&gt;");
      }
      else
      {
         if (methodname.endsWith("<clinit>"))
         {
            int idx = methodname.indexOf("<clinit>");
            String newname = methodname.substring(0, idx);
            methodname = newname.concat("&lt;clinit&gt;");
         }
      }

      if (message != null)
      {
         instrumenter_config.append("\t\t\t<!-- " + message + " -->\n");
      }

      instrumenter_config.append("\t\t\t<invoked-method>\n");
      instrumenter_config.append("\t\t\t\t" + classname + "." + methodname + getPattern(signature) + "\n");
      instrumenter_config.append("\t\t\t</invoked-method>\n");
   }

   // Writes the disable-config element. Its tags are always written, even when both ignore maps
   // are empty. Disabled call relationships come first, then disabled methods grouped by class.
   // Neither part is sorted, so the order follows HashMap iteration.
   private static void writeMethodIgnoreConfig()
   {
      //
      //  Calls ignore config to <invocation-relationship> and <invoked-method>
      //
      instrumenter_config.append("\t<disable-config>\n");
      // Disabled relationships use the same list layout as the enabled ones, with the header from
      // the first entry and an invoked-method line for every entry.
      if (ignoreCallsByMethodHashMap != null && !ignoreCallsByMethodHashMap.isEmpty())
      {

      String classname = "";
      String methodname = "";
      String signature = "";

      Iterator icfal = ignoreCallsByMethodHashMap.values().iterator();

      while (icfal.hasNext())
      {
         ArrayList cfal = (ArrayList)icfal.next();

         if (cfal.size() == 0)
         {
            continue;
         }

         CalledFrom cf = (CalledFrom)cfal.get(0);
         classname = cf.invokerclassName;
         methodname = cf.invokermethodName;
         signature = cf.invokersignature;
         writeIgnoreCallsFromMethod(classname, methodname, signature);
         Iterator icf = cfal.iterator();

         while (icf.hasNext())
         {
            cf = (CalledFrom)icf.next();
            writeIgnoreCallsFromMethodToMethod(cf.className, cf.methodName, cf.signature, cf.message);
         }

         instrumenter_config.append("\t\t</invocation-relationship>\n");
      }
      }
      
      //
      //  Method ignore config to <java-class> and <methods>
      //
      if (ignoreMethodHashMap != null && !ignoreMethodHashMap.isEmpty()) {

      // One java-class per key of ignoreMethodHashMap, so each class appears once here no matter
      // how many of its methods are disabled.
      instrumenter_config.append("\t\t<java-classes>\n");

      Iterator iclass = ignoreMethodHashMap.keySet().iterator();

      while (iclass.hasNext())
      {
         String classname = (String)iclass.next();
         instrumenter_config.append("\t\t\t<java-class>\n");
         instrumenter_config.append("\t\t\t\t<class-name>\n");
         instrumenter_config.append("\t\t\t\t\t" + classname + "\n");
         instrumenter_config.append("\t\t\t\t</class-name>\n");

         HashMap cfhm = (HashMap)ignoreMethodHashMap.get(classname);

         // The values are the CalledFrom entries stored under name plus signature, so overloads
         // each produce their own method element.
         Iterator imethod = cfhm.values().iterator();
         instrumenter_config.append("\t\t\t\t<methods>\n");

         while (imethod.hasNext())
         {
            CalledFrom cf = (CalledFrom)imethod.next();
            if (cf.message != null)
            {
               //
               // within method, show comment line *if* defined
               //
               instrumenter_config.append("\t\t\t\t<!-- " + cf.message + " -->\n");
            }
            // Disabled methods are written with only a name element; no params list follows.
            instrumenter_config.append("\t\t\t\t\t<method>\n");

            if ("<init>".equals(cf.invokermethodName))
            {
               instrumenter_config.append("\t\t\t\t\t<name>&lt;init&gt;</name>\n");
            }
            else if ("<clinit>".equals(cf.invokermethodName))
            {
               instrumenter_config.append("\t\t\t\t\t<name>&lt;clinit&gt;</name>\n");
            }
            else
            {
               instrumenter_config.append("\t\t\t\t\t<name>" + cf.invokermethodName + "</name>\n");
            }

            instrumenter_config.append("\t\t\t\t\t</method>\n");
         }

         instrumenter_config.append("\t\t\t\t</methods>\n");
         instrumenter_config.append("\t\t\t</java-class>\n");
      }

      instrumenter_config.append("\t\t</java-classes>\n");
      }
      instrumenter_config.append("\t</disable-config>\n");

   }
   // Sorts every enabled method into the HTTP, EJB or custom bucket and writes the three sections
   // in that order. If the map is null or empty, nothing is written, not even empty sections.
   private static void writeMethodInstrumenterConfig()
   {
      ArrayList http_methods = new ArrayList();
      ArrayList ejb_methods = new ArrayList();
      ArrayList custom_methods = new ArrayList();

      if (instrumentMethodHashMap == null || instrumentMethodHashMap.isEmpty())
      {
         return;
      }

      Iterator iclass = instrumentMethodHashMap.keySet().iterator();

      while (iclass.hasNext())
      {
         String classname = (String)iclass.next();
         HashMap cfhm = (HashMap)instrumentMethodHashMap.get(classname);
         Iterator imethod = cfhm.values().iterator();

         while (imethod.hasNext())
         {
            CalledFrom cf = (CalledFrom)imethod.next();

            // The HTTP test comes first, so a name that fits both tests goes to servlet-config.
            // For example, "service" is HTTP, "createOrder" is EJB and "process" is custom.
            if (isHttp(cf.invokermethodName) == true)
            {
               http_methods.add(cf);
            }
            else if (isEjb(cf.invokermethodName) == true)
            {
               ejb_methods.add(cf);
            }
            else
            {
               custom_methods.add(cf);
            }
         }
      }

      // Each writer returns at once for an empty list, so only buckets that hold entries produce a
      // section.
      writeHttpMethodInstrumenterConfig(http_methods);
      writeEjbMethodInstrumenterConfig(ejb_methods);
      writeCustomMethodInstrumenterConfig(custom_methods);

   }

   // Writes a params element with one param per parameter type from the descriptor, each line
   // prefixed by header for indentation. For example, "(JZ)V" gives the params long and boolean. A
   // null signature gives an empty params element.
   private static void writeSignatureParams(String header, String signature)
   {
      instrumenter_config.append(header + "<params>\n");

      ArrayList sig = getSignatureComponents(signature);
      for (Iterator sigit = sig.iterator(); sigit.hasNext();)
      {
         String tok = (String)sigit.next();

         // A null component is written as placeholder text, so the parameter count stays the same.
         if (tok == null)
         {
            tok = "NULL PARAM INTERNAL ERROR";
         }
         else
         {
            // The empty tokens that stand for '(' and ')' are skipped here.
            if (tok.length() == 0)
            {
               continue;
            }
         }

         instrumenter_config.append(header + "\t<param>" + tok + "</param>\n");
      }

      instrumenter_config.append(header + "</params>\n");
   }

   
   
	/**
	 * Delegates to JvmIdUtils to strip the "_0" suffix from a jvm id.
	 */
   
   protected String stripUnderScoreZeroFromJvmId(String jvmid) {
    	// The stripping itself is done in JvmIdUtils; this method only passes the id through.
    	return JvmIdUtils.stripUnderScoreZeroFromJvmId(jvmid);
   }
}
