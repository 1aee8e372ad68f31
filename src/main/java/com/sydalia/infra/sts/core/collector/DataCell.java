package com.sydalia.infra.sts.core.collector;

/**
 * This class holds a unit of data that is inserted or pushed to the source
 * hashtable
 * 
 *
 */
public class DataCell
{
  /**
   * The array is kept as given, not copied, so changes made by the caller show through getData.
   */
  private byte[] m_data;
  /**
   * Starts at zero and is raised once per write by the sender; once it reaches the retry limit,
   * the cell goes to the failures folder instead.
   */
  private int m_sentCount = 0;
  
  public DataCell ( byte[] data )
  {
    m_data = data;
  }
  
  /**
   * get the binary data 
   * @return the binary data
   */
  public byte[] getData ()
  {
    return m_data;
  }
  
  /**
   * get the number of times this cell was sent already
   * @return the number of times this cell was sent already
   */
  public int getSentCount ()
  {
    return m_sentCount;
  }
  
  /**
   * set the number of times this cell was sent
   */
  public void setSentCount (int count)
  {
    m_sentCount = count;
  }
  
  

}
