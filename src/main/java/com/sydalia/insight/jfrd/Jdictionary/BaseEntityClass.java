package com.sydalia.insight.jfrd.Jdictionary;

/**
 * An entity of the dictionary file (section, constant or field), identified by its id.
 */
public abstract class BaseEntityClass {

  private String id;

  /**
   * @return the entity type code: 0 for a section, 1 for a constant, 2 for a field.
   */
  abstract int entityType();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
