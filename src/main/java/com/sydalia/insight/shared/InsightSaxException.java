/*
 * Wraps a SAX exception around a cause that it stores itself. Each constructor takes a message,
 * either a PsiLogMsg passed through StringUtils.replaceStringParam or a plain String, and
 * optionally a Throwable or Exception. getCause and both printStackTrace overloads read that
 * stored cause.
 */
package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;

import java.io.PrintStream;

import org.xml.sax.SAXException;

//------------------------------------------------------------------------------
// class InsightSaxException
//------------------------------------------------------------------------------

/**
* <b>In insight each class that extends Exception will be called InsightXxxxException<b> <br>
* It would indicate an exception that was thrown by a SAX based module.
* <p>
*/
public class InsightSaxException extends SAXException{
  /**
   * Set by every constructor that receives a Throwable or Exception. It stays null for the
   * PsiLogMsg-only constructor. getCause returns this field rather than SAXException's own cause.
   */
  Throwable th;

  public InsightSaxException(PsiLogMsg msg){
    super(StringUtils.replaceStringParam(msg));
 
  }

  public InsightSaxException(PsiLogMsg msg,Throwable ex){
    super(StringUtils.replaceStringParam(msg));
    th = ex;
  }

  public InsightSaxException(String msg,Throwable ex){
    super(msg);
    th = ex;
  }

  public InsightSaxException(String msg,Exception ex){
    super(msg);
    th = ex;
  }

  public InsightSaxException(Exception ex){
    super(ex);
    th = ex;
  }


  public Throwable getCause(){
    return th;
  }
  public void printStackTrace(){
    // Locking System.err keeps the cause's trace and this exception's trace together when other
    // threads print under the same lock. With no cause, a header line is printed first.
    synchronized(System.err){
        if(th == null){
            System.err.println("Begin of complicated error:");
        } else{
          th.printStackTrace();
        }
        super.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream stream){
    synchronized(System.err){
        if(th == null){
          System.err.println("Begin of complicated error:");
        } else{
          th.printStackTrace(stream);
        }
        super.printStackTrace(stream);
    }
  }

}
