/*
 * Derives a record's id by running a configured normalization step on the record and then reading
 * the configured field as a long. Step errors are rethrown as the unchecked ApiRTException, so
 * computeRecordId declares no checked exception.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.Step;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.LinkedList;

public class NormalizationIdHandler extends AbstractRecordIdHandler
{
  private Step normalizationStep;
  private String fieldNormalized;

  public void init(Conf configuration)
  {
    super.init(configuration);
    normalizationStep = (Step)(InstanceFactory.newInstance(configuration.getConf("normalization-step")));
    fieldNormalized = configuration.getString("field-normalized");
  }

  public Object computeRecordId(Record record, Object parentId, Object rootId)
  {
    try
    {
      normalizationStep.doStep(record, new LinkedList<>());
      // The field is read after the step has run, so it must hold a value getLongValue can return
      // at that point.
      return(new Long(record.getLongValue(fieldNormalized)));
    }
    catch(StepException e)
    {
      throw new ApiRTException(e);
    }
  }
}
