/*
 * Decides whether an exception raised during loading may be skipped. init builds two class lists
 * and a message list: the failing list starts with IOException, SQLException and
 * DataRepositoryException plus any configured extras, and the skippable classes and messages come
 * from an optional section. shouldIgnore checks the skippable classes, then the message
 * substrings, and otherwise ignores anything not on the failing list. Before init, both lists are
 * empty, so every exception is ignored.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.ExceptionUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ExceptionsIgnoreHandler implements Configurable
{
  private List<Class<?>> m_failingExceptions = new ArrayList<Class<?>>();
  private List<Class<?>> m_ignoreExceptions = new ArrayList<Class<?>>();
  private String [] m_ignoreMessages = new String[0];

  public void init(Conf conf)
  {
    initAlwaysFailingException();
    Conf exceptionsHandlerConf = null;
    try
    {
      exceptionsHandlerConf = conf.getConf("non_skippable_exceptions"); /* fail if this conf doesn't exist*/
    }
    catch(ConfigurationException e){ /* failing exceptions conf is optional*/ }
    // With a null conf the helper adds nothing, so a missing section leaves only the built-in
    // failing classes.
    initConfigurableFailingExceptions(exceptionsHandlerConf, m_failingExceptions);

    // Reset here so that failing to find the skippable section is not mistaken for the failing
    // section found above.
    exceptionsHandlerConf = null;
    try
    {
      exceptionsHandlerConf = conf.getConf("skippable-exceptions"); /* fail if this conf doesn't exist*/
    }
    catch(ConfigurationException e){ /* ignoring exceptions conf is optional*/ }
    initConfigurableFailingExceptions(exceptionsHandlerConf, m_ignoreExceptions);
    if (exceptionsHandlerConf != null)
    {
      // Messages are read by section and key and are matched as plain substrings, not patterns.
      m_ignoreMessages = conf.getStringArray("skippable-exceptions","message");
    }

  }

  private void initAlwaysFailingException()
  {
        m_failingExceptions.add(IOException.class);
        m_failingExceptions.add(SQLException.class);
        m_failingExceptions.add(DataRepositoryException.class);
  }

  private void initConfigurableFailingExceptions(Conf conf, Collection<Class<?>> exceptionsCollection)
  {
    if (conf != null)
    {
      Iterator<Conf> failingExceptionsConfsIterator = conf.getConfs("exception");
      Conf failingExceptionConf;
      Class<?> exceptionClassName;
      while (failingExceptionsConfsIterator.hasNext())
      {
        failingExceptionConf = failingExceptionsConfsIterator.next();
        try
        {
          // Each entry's value must be a fully qualified class name loadable here. An unknown name
          // aborts init with a ConfigurationException.
          exceptionClassName = Class.forName(failingExceptionConf.getValue());
          exceptionsCollection.add(exceptionClassName);
        }
        catch (ClassNotFoundException e)
        {
          throw new ConfigurationException(e);
        }
      }
    }
  }

  public boolean shouldIgnore(Throwable exception)
  {
    if (isOneOf(exception, m_ignoreExceptions))
    {
      return true;
    }

    final String exceptionMessage = exception.getMessage();
    for (int i = 0; i < m_ignoreMessages.length; i++)
    {
      // A null message matches no text, so exceptions without a message pass straight to the
      // failing check.
      if (exceptionMessage != null && exceptionMessage.indexOf(m_ignoreMessages[i]) != -1)
      {
        return true;
      }
    }

    // Example: a NullPointerException with no matching text is ignored unless configured as
    // failing, while an IOException is not ignored unless listed as skippable.
    return !shouldFail(exception);
  }



  public boolean shouldFail(Throwable exception)
  {
    return isOneOf(exception, m_failingExceptions);
  }

  private boolean isOneOf(Throwable exception, Collection<Class<?>> exceptionClasses)
  {
    Class<?> exceptionClass = exception.getClass();

    // Api exceptions decide membership through their own isA; other throwables are matched by
    // ExceptionUtils against their runtime class.
    if(ApiException.class.isAssignableFrom(exceptionClass))
    {
      return ((ApiException)exception).isA(exceptionClasses);
    }

    if(ApiRTException.class.isAssignableFrom(exceptionClass))
    {
      return ((ApiRTException)exception).isA(exceptionClasses);
    }

    return ExceptionUtils.isOneOfAny(exceptionClasses, exceptionClass);
  }

  // quick test.
  public static void main(String[] args)
  {
    Conf conf = ConfFactory.createXMLConf("D:\\tmp\\conf.xml");
    ExceptionsIgnoreHandler exceptionsIgnoreHandler = new ExceptionsIgnoreHandler();
    exceptionsIgnoreHandler.init(conf);
    System.out.println(exceptionsIgnoreHandler.shouldIgnore(
      new DataRepositoryException("com.jnetdirect.jsql.JSQLException: Cannot insert duplicate key row in object 'dbo.PW_WWAU_APPLICATION_USER' with unique index 'IW_WWAU_01'.")));
  }
}
