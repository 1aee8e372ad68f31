/*
 * Lists the instances shown to the caller. Instances from all proxies are filtered through
 * isRequired, each one kept becomes a sub-parameter holding its id and description, and the
 * collected parameter is turned into collection XML and appended to the response.
 */
package com.sydalia.infra.sts.requests;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetInstances implements InterfaceRequestXml
  {
  /** the request type */
  public static final String REQUEST_TYPE = "get-instances";
  /** the instance id */
  public static final String INSTANCE = "instance";

  /**
   * @see InterfaceRequestXml#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  /**
   * @see InterfaceRequestXml#doWork(Element, Element)
   */
  @Override
  public void doWork(final Element request, final Element response) throws Throwable
    {
    ComplexParameter parameter;
    String[] names;
    Element result;

    MainThread.setMainThread(true);
    parameter = new ComplexParameter(INSTANCE, "");
    // The same column names label each row's values and the XML conversion, so the values added
    // per instance must follow this order: id first, then display text.
    names = new String[]{"instance", "instance-display"};

    for (DbInstance instance : DbInstances.loadAllOnAllProxies(false))
      {
      if (!isRequired(instance))
        {
        continue;
        }
      parameter.addSubParameter(names, Integer.toString(instance.getId()), instance.getDescription().getText());
      }

    result = parameter.toCollectionXmlFormat(null, false, names, true);
    response.addContent(result);
    }

  private boolean isRequired(DbInstance instance)
  throws
  PssInternalException
    {
    // Template instances are rejected first, so even a template that would match the rules below
    // is left out.
    if (I3Instance.isTemplateInstance(instance.getName(), instance.getTechnologyCode()))
      {
      return false;
      }

    // A VM instance is kept only when its vendor string matches exactly, case included, and this
    // test runs before isSts is consulted. Other STS technologies are kept unless they are VC, and
    // every remaining instance is dropped.
    if (RegisteredProductInsight.TECHNOLOGY_VM.equals(instance.getTechnologyCode()) && instance.getVendor().equals("VMWARE-ESX"))
      {
      return true;
      }
    if (instance.getTechnologyCode().isSts() && !RegisteredProductInsight.TECHNOLOGY_VC.equals(instance.getTechnologyCode()))
      {
      return true;
      }

    return false;
    }
  }
