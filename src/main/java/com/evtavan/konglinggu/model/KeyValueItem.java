/*
 * Holds one key and its string value, with a helper that reads the value as a boolean.
 */
package com.evtavan.konglinggu.model;

public class KeyValueItem {
  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public boolean getBooleanValue() {
    try {
      // Boolean.valueOf(String) yields true only for "true" in any letter case, so "TRUE" gives
      // true while "yes" and null give false.
      return Boolean.valueOf(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if ("true".equalsIgnoreCase(value)) {
        return true;
      }
      if ("false".equalsIgnoreCase(value)) {
        return false;
      }
      int v = Integer.valueOf(value);
      return v != 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public String getValue() {
    return value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
