package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.collection.Like;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

// Grouping Rule Object --------------------------------------------------------------------------

/**
 * Implements the <code>GroupingRule</code> entity object for the website grouping.  It is written
 * to be serialized and deserialized through a serialization proxy.<BR>
 * Extraction of several fields for easy access from the outside.<BR>
 * Implementation of the "matches" operation between the grouping definition and a text to determine
 * if that text matches the definition.<BR>
 */
public final class GroupingRule implements Serializable {
   // Constants ----------------------------------------------------------------------------------

   /** The serial version UID for this class. **/
   private static final long serialVersionUID = -1310720740173209822L;

   /**
    * The grouping rule to be used if no grouping was found for an operation.
    **/
   public static final GroupingRule NOT_FOUND =
      new GroupingRule(true, false, null, null, null, false, false, 0);

   /**
    * The grouping rule to be used if an SLA was not provided for the operation.
    **/
   public static final GroupingRule NOT_AVAILABLE =
      new GroupingRule(false, true, null, null, null, false, false, 0);

   // Attributes ---------------------------------------------------------------------------------

   /** True if no grouping rule was found for the matching operation. **/
   private final boolean notFound;

   /** True if no SLA was provided for the operation. **/
   private final boolean notAvailable;

   /** The LIKE pattern against which to compare operations. **/
   private final String definition;

   /** Specifies the group ID assigned to the grouping rule. **/
   private final String groupId;

   /**
    * Specifies the rule ID for the grouping rule.
    **/
   private final String ruleId;

   /**
    * True (1) for grouping rules for which it is valid to use the number of requests as a volume
    * metric.
    **/
   private final boolean forVolume;

   /** True (1) for grouping rules for which it is valid to use the SLA quality metric. **/
   private final boolean forSla;

   /**
    * The $/QC that it costs for an operation to fall under this grouping definition.
    **/
   private final float forDollarValue;

   /**
    * The matcher built from the definition, used to match the text.  This is declared
    * <code>transient</code> in order to avoid its serialization when this object is serialized.
    **/
   private transient final Like like;

   // Constructors -------------------------------------------------------------------------------

   /**
    * Constructor. Initializes the attributes of the object.
    *
    * @param aNotFoundFlag      True if no grouping rule was found for the operation.
    * @param aNotAvailableFlag  True if no SLA was provided for the operation.
    * @param aDefinition        Specifies the grouping pattern.
    * @param aGroupId           Specifies the group ID assigned to the operation.
    * @param aRuleId            Specifies the rule ID for the grouping rule.
    * @param aForVolumeFlag     True for grouping rules for which it is valid to use the number of
    *                              requests as a volume metric.
    * @param aForSlaFlag        True for grouping rules for which it is valid to use the SLA quality
    *                              metric.
    * @param aDollarValue       The $/QC that it costs for an operation to fall under this grouping
    *                              definition.
    **/
   private GroupingRule(final boolean aNotFoundFlag,
                        final boolean aNotAvailableFlag,
                        final String aDefinition,
                        final String aGroupId,
                        final String aRuleId,
                        final boolean aForVolumeFlag,
                        final boolean aForSlaFlag,
                        final float aDollarValue) {
      // The sentinels NOT_FOUND and NOT_AVAILABLE pass null for definition, groupId and ruleId, so
      // those fields may be null on any instance.
      notFound = aNotFoundFlag;
      notAvailable = aNotAvailableFlag;
      definition = aDefinition;
      groupId = aGroupId;
      ruleId = aRuleId;
      forVolume = aForVolumeFlag;
      forSla = aForSlaFlag;
      forDollarValue = aDollarValue;
      // The matcher is rebuilt here on every construction, including deserialization through the
      // proxy, because the transient field is not written to the stream.
      like = new Like(definition, '\\', false);
   }

   // Operations ---------------------------------------------------------------------------------

   /**
    * Creates a new <code>GroupingRule</code> instance.
    *
    * @param aDefinition        Specifies the grouping pattern.
    * @param aGroupId           Specifies the group ID assigned to the operation.
    * @param aRuleId            Specifies the rule ID for the grouping rule.
    * @param aForVolumeFlag     True for grouping rules for which it is valid to use the number of
    *                              requests as a volume metric.
    * @param aForSlaFlag        True for grouping rules for which it is valid to use the SLA quality
    *                              metric.
    * @param aDollarValue       The $/QC that it costs for an operation to fall under this grouping
    *                              definition.
    *
    * @return A new <code>GroupingRule</code> instance.
    **/
   public static GroupingRule newRule(final String aDefinition,
                                      final String aGroupId,
                                      final String aRuleId,
                                      final boolean aForVolumeFlag,
                                      final boolean aForSlaFlag,
                                      final float aDollarValue) {
      // Both sentinel flags are always false here, so rules made by this factory never compare
      // equal to NOT_FOUND or NOT_AVAILABLE.
      return
         new GroupingRule(false,
                          false,
                          aDefinition,
                          aGroupId,
                          aRuleId,
                          aForVolumeFlag,
                          aForSlaFlag,
                          aDollarValue);
   }

   /**
    * Parses the specified grouping rule string representation, obtained by the
    * <code>toString</code> method of a <code>GroupingRule</code> instance, and creates a new
    * <code>GroupingRule</code> instance with its values.
    *
    * @param aString The specified grouping rule string representation.
    *
    * @return A <code>GroupingRule</code> instance that represents the specified string.
    **/
   public static GroupingRule parseGroupingRule(final String aString) {
      // This reads the text between the first '[' and the first ']' and splits on the "name="
      // markers. A leading empty field comes before "definition=", which is why values start at
      // index 1. A definition or id that contains ']' or ", groupId=" will shift the fields.
      final String [] fields =
         aString.substring(aString.indexOf('[') + 1, aString.indexOf(']')).
         split("(, )?(definition|groupId|ruleId|forVolume|forSla|dollarValue)=");

      // A null value printed by toString comes back as the string "null", not null. The notFound
      // and notAvailable flags are not in the text, so a parsed sentinel becomes an ordinary rule.
      final GroupingRule rule =
         newRule(fields[1], fields[2], fields[3], fields[4].equals("true"),
                 fields[5].equals("true"), Float.parseFloat(fields[6]));

      return rule;
   }

   /**
    * Determines if the specified text matches the pattern. <BR>
    * The match is computed using the Like class, built from the definition pattern.
    *
    * @param aText The specified text to be compared against pattern. <BR>
    *
    * @return True if the text matches the pattern.
    **/
   public boolean matches(final String aText) {
      // This delegates to the matcher built in the constructor with '\\' as the escape character.
      return like.compare(aText);
   }

   /**
    * Serializes this grouping rule into a comma-separated string.
    *
    * @return This grouping rule serialized into a string.
    **/
   public String getStringValue() {
      // NOT_FOUND gives an empty string and NOT_AVAILABLE gives "N/A". Other rules give five
      // comma-separated fields with the booleans as 1/0, for example "g1,r2,1,0,<dollar>".
      return
         notFound ? "" :
         notAvailable ? "N/A" :
         (groupId + ',' + ruleId + ',' + (forVolume ? 1 : 0) + ',' + (forSla ? 1 : 0) + ',' +
          CollectorUtils.toString(forDollarValue));
   }

   // Object Overrides ---------------------------------------------------------------------------

   /**
    * {@inheritDoc}
    **/
   public String toString() {
      // parseGroupingRule depends on this exact field order and on the ", name=" separators, so
      // both must change together.
      return "GroupingRule[" +
             "definition=" + definition + ", " +
             "groupId=" + groupId + ", " +
             "ruleId=" + ruleId + ", " +
             "forVolume=" + forVolume + ", " +
             "forSla=" + forSla + ", " +
             "dollarValue=" + forDollarValue + ']';
   }

   /**
    * {@inheritDoc}
    **/
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (!(o instanceof GroupingRule)) return false;

      final GroupingRule that = (GroupingRule) o;

      // The definition is not compared, so two rules with different patterns but the same ids,
      // flags and value are equal. This matches hashCode.
      if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
      if (ruleId != null ? !ruleId.equals(that.ruleId) : that.ruleId != null) return false;
      // Float.compare treats NaN as equal to itself and -0.0f as different from +0.0f.
      if (Float.compare(that.forDollarValue, forDollarValue) != 0) return false;
      if (forSla != that.forSla) return false;
      if (forVolume != that.forVolume) return false;
      if (notAvailable != that.notAvailable) return false;
      if (notFound != that.notFound) return false;

      return true;
   }

   /**
    * {@inheritDoc}
    **/
   public int hashCode() {
      int result;
      result = (groupId != null ? groupId.hashCode() : 0);
      result = 31 * result + (ruleId != null ? ruleId.hashCode() : 0);
      result = 31 * result + (forVolume ? 1 : 0);
      result = 31 * result + (forSla ? 1 : 0);
      // Here -0.0f != +0.0f is false, so -0.0f hashes to 0, while equals still tells the two
      // apart. Equal objects still get equal hashes, which is what the contract requires.
      result = 31 * result + (forDollarValue != +0.0f ? Float.floatToIntBits(forDollarValue) : 0);
      result = 31 * result + (notFound ? 1 : 0);
      result = 31 * result + (notAvailable ? 1 : 0);
      return result;
   }

   // Serialization Proxy Pattern ----------------------------------------------------------------

   /**
    * Replaces the <code>GroupingRule</code> object with a <code>SerializationProxy</code> object
    * when it is written to a stream.
    *
    * @return The serialization proxy to be written to the stream.
    **/
   private Object writeReplace() {
      // Only the proxy is written to the stream, so the transient matcher never needs to be
      // serialized.
      return new SerializationProxy(this);
   }

   /**
    * Prevent forgery by deserializing instances directly.
    *
    * @param aStream The object input stream.
    *
    * @throws InvalidObjectException Always.
    **/
   private void readObject(final ObjectInputStream aStream) throws InvalidObjectException {
      // A stream that holds a GroupingRule directly, rather than the proxy, is rejected. Instances
      // can only be created through the constructor.
      throw new InvalidObjectException("Proxy required");
   }

   /**
    * Used in combination with writeReplace() to serialize <code>GroupingRule</code> objects.
    **/
   private static class SerializationProxy implements Serializable {

      /** The serial version UID for this class. **/
      private static final long serialVersionUID = -9064143979112837558L;

      /** The value of the notFound field of the corresponding <code>GroupingRule</code> object. **/
      private final boolean notFound;

      /** The value of the notAvailable field of the corresponding <code>GroupingRule</code> object. **/
      private final boolean notAvailable;

      /** The value of the definition field of the corresponding <code>GroupingRule</code> object. **/
      private final String definition;

      /**
       * The value of the groupId field of the corresponding <code>GroupingRule</code> object.
       **/
      private final String groupId;

      /** The value of the ruleId field of the corresponding <code>GroupingRule</code> object. **/
      private final String ruleId;

      /** The value of the forVolume field of the corresponding <code>GroupingRule</code> object. **/
      private final boolean forVolume;

      /** The value of the forSla field of the corresponding <code>GroupingRule</code> object. **/
      private final boolean forSla;

      /**
       * The value of the dollarValue field of the corresponding <code>GroupingRule</code> object.
       **/
      private final float forDollarValue;

      /**
       * Constructor. Takes a <code>GroupingRule</code> object and initializes its own fields with
       * the object's field values.
       *
       * @param aGroupingRule The <code>GroupingRule</code> object.
       **/
      SerializationProxy(final GroupingRule aGroupingRule) {
         // This copies every non-transient field. A field added to GroupingRule must also be added
         // here and in readResolve, or it will be lost across serialization.
         notFound = aGroupingRule.notFound;
         notAvailable = aGroupingRule.notAvailable;
         definition = aGroupingRule.definition;
         groupId = aGroupingRule.groupId;
         ruleId = aGroupingRule.ruleId;
         forVolume = aGroupingRule.forVolume;
         forSla = aGroupingRule.forSla;
         forDollarValue = aGroupingRule.forDollarValue;
      }

      /**
       * Returns a logically equivalent object for this <code>SerializationProxy</code> instance.
       * The <code>readResolve()</code> method returns a <code>GroupingRule</code>.
       *
       * @return A logically equivalent object for this <code>SerializationProxy</code> instance.
       **/
      private Object readResolve() {
         // Note: the constructor of GroupingRule is always called
         return
            new GroupingRule(notFound,
                             notAvailable,
                             definition,
                             groupId,
                             ruleId,
                             forVolume,
                             forSla,
                             forDollarValue);
      }
   }
}
