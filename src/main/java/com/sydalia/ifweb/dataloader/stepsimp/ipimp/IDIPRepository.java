/*
 * Stores IP ranges in parallel arrays and maps an IP to the country, state and city IDs of the
 * range that contains it. loadIPRanges has FileIPLoader feed each text line to addRecord, which
 * parses the line and appends it at curLocation; the arrays are then cut to the loaded count.
 * generateSrcFile follows this with a Java-serialization save, and findIPRange binary-searches the
 * arrays. A deserialized copy needs setPersistent to restore its transient path and count.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.GlobalInstanceInterface;

public class IDIPRepository extends IPRepository implements GlobalInstanceInterface
{
	private static final long serialVersionUID = 6806601485905122903L;

	/**
	 * Source text file read by loadIPRanges. This and the other transient fields are null or 0
	 * after deserialization, because field initializers do not run for a restored Serializable
	 * object.
	 */
	protected transient String csvFilePath;
	
	protected transient String RECORD_SEPARATOR = "\r\n";
	protected transient String FIELD_SEPARATOR = "\t";
	
	protected transient int ipRangeAmount;
	
	/**
	 * Parallel arrays with one slot per range, so index i describes range i. They are the only
	 * serialized fields. Lookups need them sorted by ipMost and then lowIPLeast, and the loader
	 * keeps the file order unchanged.
	 */
	private short[] ipMostArr;
	private int[] lowIPLeastArr;
	private int[] highIPLeastArr;
	private short[] countryIDArr;
	private short[] stateIDArr;
	private short[] cityIDArr;
	
	/**
	 * Next free slot, which equals the number of records added so far.
	 */
	private transient int curLocation = 0;

	// Constructors
	public IDIPRepository()
	{
	}
	
	/**
	 * ipRangeAmount is the capacity. When a file has more records than this, the array store for
	 * the first extra record throws, and that ends the load.
	 */
	public IDIPRepository(String localeFilePath, int ipRangeAmount)
	{
		this.localeFilePath = localeFilePath;
		this.ipRangeAmount = ipRangeAmount;
		
		this.ipMostArr = new short[this.ipRangeAmount];
		this.lowIPLeastArr = new int[this.ipRangeAmount];
		this.highIPLeastArr = new int[this.ipRangeAmount];
		this.countryIDArr = new short[this.ipRangeAmount];
		this.stateIDArr = new short[this.ipRangeAmount];
		this.cityIDArr = new short[this.ipRangeAmount];
	}
	
	// Configurable Members
	public void init(Conf conf)
	{
		this.localeFilePath = conf.getString("locale-data-path", "c:\\localeData.txt");
	}
	
	// IPRepository Specific Members
	public void generateSrcFile()
	{
		// Loading first means the arrays are trimmed before they are serialized to localeFilePath.
		this.loadIPRanges();
		this.save(this);
	}
	
	public void loadIPRanges()
	{
		FileIPLoader fileIPLoader = new FileIPLoader();
		fileIPLoader.getIPRanges(this.csvFilePath, this);
		
		// Trim the arrays to the records actually loaded so searches and saved data cover no empty slots.
		this.ipRangeAmount = this.curLocation;
		this.ipMostArr = java.util.Arrays.copyOf(this.ipMostArr, this.ipRangeAmount);
		this.lowIPLeastArr = java.util.Arrays.copyOf(this.lowIPLeastArr, this.ipRangeAmount);
		this.highIPLeastArr = java.util.Arrays.copyOf(this.highIPLeastArr, this.ipRangeAmount);
		this.countryIDArr = java.util.Arrays.copyOf(this.countryIDArr, this.ipRangeAmount);
		this.stateIDArr = java.util.Arrays.copyOf(this.stateIDArr, this.ipRangeAmount);
		this.cityIDArr = java.util.Arrays.copyOf(this.cityIDArr, this.ipRangeAmount);
	}
	
	/**
	 * Expects six tab-separated numbers: ipMost, low ipLeast, high ipLeast, country, state and
	 * city ID. For example "1\t100\t199\t5\t0\t7" gives the range 100..199 under high part 1, with
	 * country 5, state 0 and city 7. A line with too few tabs or a non-number throws, which ends
	 * the file load.
	 */
	public void addRecord(String sLine)
	{
		int idx = sLine.indexOf(FIELD_SEPARATOR);
		String tmpStr = sLine.substring(0, idx).trim();
		short ipMost = new Short(tmpStr).shortValue();
		
		sLine = sLine.substring(idx + 1).trim();
		idx = sLine.indexOf(FIELD_SEPARATOR);
		tmpStr = sLine.substring(0, idx).trim();
		int lowIPLeast = new Integer(tmpStr).intValue();
		
		sLine = sLine.substring(idx + 1).trim();
		idx = sLine.indexOf(FIELD_SEPARATOR);
		tmpStr = sLine.substring(0, idx).trim();
		int highIPLeast = new Integer(tmpStr).intValue();
		
		sLine = sLine.substring(idx + 1).trim();
		idx = sLine.indexOf(FIELD_SEPARATOR);
		tmpStr = sLine.substring(0, idx).trim();
		short countryID = new Short(tmpStr).shortValue();
		
		sLine = sLine.substring(idx + 1).trim();
		idx = sLine.indexOf(FIELD_SEPARATOR);
		tmpStr = sLine.substring(0, idx).trim();
		short stateID = new Short(tmpStr).shortValue();
		
		sLine = sLine.substring(idx + 1).trim();
		short cityID = new Short(sLine).shortValue();
		
		this.addRecord(ipMost, lowIPLeast, highIPLeast, countryID, stateID, cityID);
	}
	
	public void addRecord(short ipMost, int lowIPLeast, int highIPLeast, short countryID, short stateID, short cityID)
	{
		this.ipMostArr[this.curLocation] = ipMost;
		this.lowIPLeastArr[this.curLocation] = lowIPLeast;
		this.highIPLeastArr[this.curLocation] = highIPLeast;
		this.countryIDArr[this.curLocation] = countryID;
		this.stateIDArr[this.curLocation] = stateID;
		this.cityIDArr[this.curLocation] = cityID;
		
		this.curLocation++;
	}
	
	/**
	 * The returned data carries the queried IP, not the range bounds, together with the found
	 * range's IDs. At least one range must be loaded, because the lookup result indexes the
	 * arrays.
	 */
	public IPData findIPRange(short ipMost, int ipLeast)
	{
		int rangeID = this.ipLookup(ipMost, ipLeast, 0, this.ipRangeAmount-1);
		return new IDIPData(ipMost, ipLeast, this.countryIDArr[rangeID], this.stateIDArr[rangeID], this.cityIDArr[rangeID]);
	}

	// Binary search over the sorted ranges; returns 0 when no range matches
	private int ipLookup(short ipMost, int ipLeast, int low, int high)
	{
		if (high < low)   
			return 0;
		
		// Example: with ipMost [1,1,2], low [0,100,0] and high [99,199,50], looking up (1,150)
		// tests cell 1 first, finds 150 within 100..199 and returns 1.
		int cell = (high + low) / 2; 
		if (ipMost >= this.ipMostArr[cell])
		{
			if (ipMost == this.ipMostArr[cell])
			{
				if (ipLeast < this.lowIPLeastArr[cell])
					return ipLookup(ipMost, ipLeast, low, cell - 1);
				else if (ipLeast > this.highIPLeastArr[cell])
					return ipLookup(ipMost, ipLeast, cell + 1, high);
				else
					return cell;
			}
			else
				return ipLookup(ipMost, ipLeast, cell + 1, high);
		}
		else // ipMost < this.ipMostArr[cell]
			return ipLookup(ipMost, ipLeast, low, cell - 1);	
	}

	// Persistent Specific Members
	public void setPersistent(Object obj)
	{
		// Restores what deserialization leaves out: the path comes from obj, and the range count
		// comes from this instance's own array length.
		this.localeFilePath = ((IDIPRepository)obj).localeFilePath;
		this.ipRangeAmount = this.ipMostArr.length;
	}

	public boolean isPersistent()
	{
		return true;
	}
	
	public static void main(String[] args)
	{
		IDIPRepository iprm;
		// Without exactly three arguments, built-in paths and capacity are used. Otherwise the
		// arguments are the output path, the CSV path and the record capacity.
		if (args.length != 3)
		{
			iprm = new IDIPRepository("U:/ver7/general/ip/LocaleData/localeData.ips", 521138);
			
			iprm.csvFilePath = "U:/ver7/general/ip/LocaleData/csvLocaleData.csv";
		}
		
		else
		{
			int recordsAmount = new Integer(args[2]).intValue();
			iprm = new IDIPRepository(args[0], recordsAmount);
			iprm.csvFilePath = args[1];
		}
		
		iprm.generateSrcFile();
		
		iprm = (IDIPRepository)iprm.load();
	}

}
