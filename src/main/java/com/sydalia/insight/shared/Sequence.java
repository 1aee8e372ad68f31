package com.sydalia.insight.shared;

/**
 * This class provides a sequence number for syncronizing search and object requests.
 */
public final class Sequence {

  private static Sequence singletonInstance = null;

  /**
   * Singleton method. <br>
   * returns an instance of Sequence.
   * @return Sequence
   */
  public static synchronized Sequence getInstance() {
    // Lazy creation is safe because getInstance is synchronized.
    if (singletonInstance == null) {
      singletonInstance = new Sequence();
    }
    return singletonInstance;
  }

  private int sequenceNumer = 0;

  private Sequence() {
  };

  /**
   * This method returns a number that increments every call.
   * the calls are thread safe (syncronized).
   * @return int a unique Id
   */
  public synchronized int getSequence() {
    // Resets before incrementing, so values run from 1 to 0x7FFFFFFE and then start again at 1; 0
    // is never returned.
    if (sequenceNumer >= 0x7FFFFFFE) {
      //Limit to signed int! Valid signed int range is:2^31, ie,
      //-2,147,483,648 to 2,147,483,647.
      // The wrap happens at 0x7FFFFFFE so that adding 1 stays within range (0x7FFFFFFF)
      sequenceNumer = 0;
    }
    return ++sequenceNumer;
  }
}
