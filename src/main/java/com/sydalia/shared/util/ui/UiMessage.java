/*
 * Holds a message to show the user as a resource code, a default text and named parameters, and
 * resolves it to text on demand. getText looks the code up through UiMessageConstants, or uses the
 * default text when the code is the general error code -1. It then fills %name% parameters,
 * expands #name# constants and turns each ~ into a newline or <BR>. The getTextSafe variants wrap
 * that and never throw. equals and hashCode compare the text resolved in the default language, so
 * two messages with different codes but the same resolved text are equal.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.PrintStream;
import java.util.Iterator;

public class UiMessage
  {
   /**
    * Code -1 marks a message with no resource code; getText then uses only the default text, and
    * setCodeIfNotSet treats it as unset.
    */
   public static final int CODE_GENERAL_ERROR = -1;
   public static final int CODE_OK = 0;
   public static final String HTML_NEWLINE = "<BR>";
   public static final String ELEMENT_NAME= "resource";
   public static final int CODE_GENERAL_WITH_DETAILS = 11100;
   public static final String CODE_GENERAL_WITH_DETAILS_PARAMETER = "details";

   private int m_code;
   private String m_defaultText;
   // parameters for message building from codes
   private Parameters m_parameters;

   /**
    * construct for a general error (resource code is -1)
    */
   public UiMessage()
     {
      init(CODE_GENERAL_ERROR,null,null);
     }

   /**
   * @param code resource code
   * no default text
   */
   public UiMessage(int code)
     {
      init(code,null,null);
     }

   /**
   * @param defaultText text w/o any code
   */
   public UiMessage(String defaultText)
     {
      init(CODE_GENERAL_ERROR,defaultText,null);
     }

   /**
   * @param code resource code
   * @param parameters for message building from code
   */
   public UiMessage(int code, Parameters parameters)
     {
      init(code,null,parameters);
     }

   /**
   * @param code resource code
   * @param defaultText default text (used when the resource for the code is not found)
   */
   public UiMessage(int code, String defaultText)
     {
      init(code,defaultText,null);
     }

   /** construct from a thrown exception, which may contain or just be a UiMessage */
   public UiMessage(Throwable e)
     {
      if (e instanceof PssInternalException)
        {
         PssInternalException i3Exception = (PssInternalException)e;
         // The exception's own message is resolved to text here and that text becomes the default
         // text; the parameters object returned by its UiMessage is stored as is, not copied.
         init(i3Exception.getErrorNumber(), i3Exception.getUiMessage().getTextSafe(), i3Exception.getUiMessage().getParameters());
        }
       else
          init(CODE_GENERAL_ERROR, e.getMessage(), null);
     }  
    
    
   // a missing parameters object is replaced by an empty one
   public void init(int code, String defaultText, Parameters parameters)
     {
      m_code = code;
      m_defaultText = defaultText;
      if (parameters!=null)
         m_parameters = parameters;
       else
         m_parameters = new Parameters();
     }

   /**
    * The value is substituted for %name% when the text is resolved.
    */
   public void setParameter(String name, String value) throws PssInternalException
     {
      Parameter parameter = new Parameter(name,value);
      m_parameters.setParameter(parameter);
     }

    public void setParameterSafe(String name, int value) 
     {
       setParameterSafe(name, Integer.toString(value));
     }

    public void setParameterSafe(String name, long value) 
     {
       setParameterSafe(name, Long.toString(value));
     }

    public void setParameter(String name, boolean value) throws PssInternalException
      {
       setParameter(name, Boolean.toString(value));
      }

    public void setParameterSafe(String name, Code code) 
      {
       setParameterSafe(name, code.getCode());
      }

    /**
     * Any exception from building or storing the parameter is swallowed, so the call returns
     * without signalling a failure.
     */
    public void setParameterSafe(String name, String value) 
      {
        try
          {
            Parameter parameter = new Parameter(name,value);
            m_parameters.setParameter(parameter);
          }
        catch (Exception e) {}
      }

   public void setParameter(String name, int value) throws PssInternalException
     {
      Parameter parameter = new Parameter(name,value);
      m_parameters.setParameter(parameter);
     }

   public void setParameter(String name, long value) throws PssInternalException
     {
      Parameter parameter = new Parameter(name,value);
      m_parameters.setParameter(parameter);
     }

   public void setParameter(String name, Code code) throws PssInternalException
     {
      Parameter parameter = new Parameter(name,code);
      m_parameters.setParameter(parameter);
     }

   public void setParameter(Parameter parameter) throws PssInternalException
     {
      m_parameters.setParameter(parameter);
     }
     
   public int getCode()
     {return m_code;}

   public void setCode(int code) 
     {
      m_code = code;
     }
     
   /**
    * Only a code of -1 counts as unset; CODE_OK (0) or any other code is kept and false is
    * returned.
    */
   public boolean setCodeIfNotSet(int code) 
     {
      if (m_code==CODE_GENERAL_ERROR)
        {
         m_code = code;
         return true;
        }
      return false;
     }
     
   public String getDefaultText()
     {return m_defaultText;}

   public Parameters getParameters()
     {return m_parameters;}

   /**
    * Stores the object as given; unlike init, null is not replaced by an empty object.
    */
   public void setParameters(Parameters parameters)
     {m_parameters = parameters;}

   public String getText() throws PssInternalException
     {return getText(UiLanguage.DEFAULT, false);}    

   // same as getText except make sure that even in case of an error
   // no exception is thrown
   public String getTextSafe()
     {
      return getTextSafe(UiLanguage.DEFAULT);
     }
     
   // same as getText except make sure that even in case of an error
   // no exception is thrown
   public String getTextSafe(UiLanguage language)
     {
      return getTextSafe(language,false);
     }

   // same as getText except make sure that even in case of an error
   // no exception is thrown
   public String getTextSafe(UiLanguage language, boolean isHtml)
     {
      try
        {
         return getText(language,isHtml);
        }
      // fallback is to give something without the need to know the language
      catch (Exception e)
		{
		 // On any failure the result is an underscore followed by the default text and a parameter
		 // dump; a null default text prints as _null.
		 String parameters = "";
		 if (m_parameters.size()>0)
		    parameters = "\nparameters:\n" + m_parameters.toString();		    
         return "_" + m_defaultText + parameters;
        }
     }	 

   public String getText(UiLanguage language, boolean isHtml) throws PssInternalException
     {
	  String text = null;
	  // A fresh constants view is built on each call; the loaded tables themselves are cached
	  // statically inside UiMessageConstants.
	  UiMessageConstants constants = new UiMessageConstants(language); 
      if (m_code != CODE_GENERAL_ERROR)
         {
          // The lookup key is t plus the code, e.g. code 1001 reads key t1001, and the text found
          // already has its #name# constants expanded.
          text = constants.getConstantNotSafe(Integer.toString(m_code));
          if (text == null)
            {
             // A missing resource is not an error: a diagnostic text naming the code, the
             // parameters and the default text is used instead.
             text = "Message " + m_code + " not found in GUI resource messages.";
             if (m_parameters.size() > 0)
               text += " Parameters:\n" + m_parameters;
             if (m_defaultText != null)
               text += "\nDefault text is: " + m_defaultText;
            }
         }
       else
         {
          // With neither a code nor a default text the fixed notice is returned at once, skipping
          // parameter filling and expansion.
          if (m_defaultText == null)
            return "Unable to resolve message: no code or default text was given";
          else
            text = m_defaultText;
         }
      // Order matters: parameters are filled first, so #name# and ~ inside parameter values are
      // expanded too. Example: text "Hi %u%~bye" with u=Ann gives "Hi Ann", a newline, then "bye",
      // or "Hi Ann<BR>bye" in HTML.
      text = fillParameters(text);
      text = constants.expandConsts(text);
      text = new EnhancedString(text).replaceAll("~", getSeparator(isHtml));
      return text;
     }

    public static String getSeparator(boolean isHtml)
      {
       if (isHtml)
          return HTML_NEWLINE;
        else
          return "\n";
      }

    private String fillParameters(String text)
      {

      if (m_parameters == null)
          return text;

       // Parameters are applied in the map's iteration order; if one value contains another
       // parameter's %name%, the result depends on that order.
       Iterator<Parameter> parameters = m_parameters.getParameters().values().iterator();
       while (parameters.hasNext())
         {
          Parameter parameter = parameters.next();
          text = fillParameter(text, parameter.getName(), parameter.getValue());
         }
       return text;
      }

    // replaces every %name% in the text by the value
    private String fillParameter(String text, String name, String value)
      {
       String fromText = "%" + name + "%";
       String toText = value;
       // A null value is written as the literal word null.
       if (toText==null)
         toText = "null";
       return new EnhancedString(text).replaceAll(fromText, toText);
      }

   public UiMessage deepClone() throws PssInternalException
     {
      // The constructor creates an empty parameters object that is then replaced by a deep clone,
      // so the copy shares no parameters with this message.
      UiMessage iMessage = new UiMessage(m_code, m_defaultText);
      iMessage.setParameters(m_parameters.deepClone());
      return iMessage;
     }
    
    public void print(PrintStream out)
      {
       out.println("+ " + m_code + " : " + getTextSafe());
       m_parameters.print(out);
      }

    public String toString()
      {
        // Shows the raw default text, not the resolved text, so no resource lookup happens here.
        return m_code +" " + m_defaultText;
      }

    public boolean equals(Object object)
      {return equals((UiMessage)object);}  

   public boolean equals(UiMessage other)
      {
       // Compares text resolved in the default language, so every comparison performs a resource
       // lookup; UiMessages.addIfNotExist relies on this through contains.
       return getTextSafe().equals(other.getTextSafe());
      }

    public int hashCode()
      {
       // Hashes the same resolved text that equals compares, so the two stay consistent.
       return getTextSafe().hashCode();
      }  
  
   public void setDefaultText(String text)
     {
      m_defaultText = text;
     }
     
  }
