/*
 * Value object for one IP lookup result: the IP split into a short high part and an int low part,
 * plus country, state and city IDs. IPUtil joins the two parts into a long for getLongIP, and
 * getStringIP and parse turn that long into text. The no-argument constructor sets every field to
 * zero.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

import com.sydalia.api.sharedutil.utilities.IPUtil;

public class IDIPData implements IPData
{
	private short ipMost;
	private int ipLeast;

	private short countryID;
	private short stateID;
	private short cityID;
	
	public IDIPData()
	{
		this((short)0, 0, (short)0, (short)0, (short)0);
	}
	
	public IDIPData(short ipMost, int ipLeast, short countryID, short stateID, short cityID)
	{
		this.ipMost = ipMost;
		this.ipLeast = ipLeast;
		this.countryID = countryID;
		this.stateID = stateID;
		this.cityID = cityID;
	}
	
	public long getLongIP()
	{
		return IPUtil.getIpInLong(this.ipMost, this.ipLeast);
	}
	
	public String getStringIP()
	{
		return IPUtil.getIpInString(this.getLongIP());
	}
	
	public short getCountryID()
	{
		return this.countryID;
	}
	
	public short getStateID()
	{
		return this.stateID;
	}
	
	public short getCityID()
	{
		return this.cityID;
	}
	
	public String parse()
	{
		return "IPData - IP: " + IPUtil.getIpInString(IPUtil.getIpInLong(this.ipMost, this.ipLeast)) + " IP in long: " + IPUtil.getIpInLong(this.ipMost, this.ipLeast) + "\n";
	}
}
