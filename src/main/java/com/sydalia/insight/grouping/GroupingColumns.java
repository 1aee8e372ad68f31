package com.sydalia.insight.grouping;

import com.sydalia.shared.util.collection.Like;

/**
 * Holds the group ID, name and definition value and provide methods to filter. According to criteria
 */
public class GroupingColumns {
  private String groupId;
  private String groupName;
  private String definition;
  private Like definitionLike;
  private String ruleId;

  public String getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getDefinition() {
    return definition;
  }

  public String getRuleId() {
    return ruleId;
  }

  /**
   * Check if the text matches group definition.
   * Text match includes wildcard check, if wildcard character(%) is part of definition value.
   *
   * @param strToCompare text to compare to definition
   * @return whether the text matches the definition
   */
  public boolean getDefinitionLike(String strToCompare) {
    // Throws NullPointerException if no DEFINITION was set for this row.
    return definitionLike.compare(strToCompare);
  }


  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setDefinition(String definition) {
    this.definition = definition;
    // The matcher is rebuilt whenever the definition changes, with '\\' as escape character; the
    // false flag is passed through as given.
    this.definitionLike = new Like(definition, '\\', false);
  }

  public String toString() {
    return "group:" + groupName + "; rule:" + definition;
  }

}
