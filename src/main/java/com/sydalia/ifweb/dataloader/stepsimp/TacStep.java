package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

/**
 * The TacStep constructs the full Tac URL.
 *
 */
public class TacStep extends AbstractStep
{
	//   ------------------------------
	//   <step input declaration fields>
    //   ------------------------------

	/**
	 * The Protocol field which is part of the Tac URL.
	 */
	public String fieldProtocol = null;

	/**
	 * The page domain field which is part of the Tac URL.
	 */
	public String fieldDomainName = null;

	/**
	 * The field that represent the page part field which is part of the Tac URL.
	 */
	public String fieldPathPart = null;

	/**
	 * The field that represent the splitter seperator field which is part of the Tac URL.
	 */
	public String fieldSplitter = null;

	/**
	 * The field that represent the parameter seperator field which is part of the Tac URL.
	 */
	public String fieldParamPart = null;

	//   ------------------------------
	//   <step output declaration fields>
    //   ------------------------------

	/**
	 *	The tac URl field.
	 */
	public String fieldTacURL = null;

	/**
	 *	The max URL length to use.
	 */
	protected long maxURLLength;

	/**
	 * Put in front of the path part. It is cleared to empty unless slash-before-part is true.
	 */
	protected String slashStr = "/";

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf)
	{

		super.init(conf);

		//
		// Set maximum URL length and whether a slash precedes the path part.
		//

		maxURLLength = conf.getLong("tac-url-length-function",128);

		if (!conf.getBoolean("slash-before-part",false)) {
			slashStr = "";
		}

	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record record, Collection <Record>  recordList) throws StepException
	{
		// Construct TAC URL.
		setTacURL(record);

		recordList.add(record);

		return StepStatus.OK;
	}

	/**
	 * Build the Tac URL, keeping only its last maxURLLength characters.
	 * @param inputRec: The input record.
	 * @return void.
	 */
	public void setTacURL(Record inputRec)
    {
		StringBuffer sbResult = new StringBuffer();

		// Every part is optional. Any field name left null is skipped, and no separator is added
		// for it.
		if (this.fieldProtocol != null)
			sbResult.append(inputRec.getStringValue(this.fieldProtocol) + "://");

		if (this.fieldDomainName != null)
			sbResult.append(inputRec.getStringValue(this.fieldDomainName) + "/");

		if (this.fieldPathPart != null)
			sbResult.append(slashStr + inputRec.getStringValue(this.fieldPathPart));

		if (this.fieldSplitter != null)
			sbResult.append(inputRec.getStringValue(this.fieldSplitter));

		if (this.fieldParamPart != null)
			sbResult.append(inputRec.getStringValue(this.fieldParamPart));

		// A URL with no configured parts is stored as the literal "NULL".
		if (sbResult.length() == 0)

			sbResult.append("NULL");

		// The end of the URL is kept, not the start. For example, with a maximum of 128, a
		// 200-character URL keeps characters 72 to 199.
		String result = (sbResult.length() > this.maxURLLength) ? sbResult.toString().substring(sbResult.length() - (int)maxURLLength) : sbResult.toString();

		inputRec.setStringValue(this.fieldTacURL,result);

    }
}
