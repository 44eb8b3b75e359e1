/*
 * Keeps a fixed set of Hive keywords, filled once in a static block and never changed after, and
 * answers whether a word is in it.
 */
package com.dradevo.rtws.ext.dao;

import java.util.HashSet;
import java.util.Set;

public class HiveReservedWords {
  /*
   * 
   * By convention, we're keeping all reserved/keywords lowercase. No need to
   * lowercase the given word for lookup from our set.
   */
  private static Set<String> hiveReservedWords = new HashSet<String>();

  static {
    hiveReservedWords.add("array");
    hiveReservedWords.add("by");
    hiveReservedWords.add("count");
    hiveReservedWords.add("from");
    hiveReservedWords.add("group");
    hiveReservedWords.add("insert");
    hiveReservedWords.add("int");
    hiveReservedWords.add("limit");
    hiveReservedWords.add("location");
    hiveReservedWords.add("map");
    hiveReservedWords.add("order");
    hiveReservedWords.add("overwrite");
    hiveReservedWords.add("select");
    hiveReservedWords.add("string");
    hiveReservedWords.add("struct");
    hiveReservedWords.add("sum");
    hiveReservedWords.add("table");
    hiveReservedWords.add("timestamp");
    hiveReservedWords.add("where");
  }

  /**
   * Private constructor so the class is used only through its static method.
   */
  private HiveReservedWords() {
  }

  /**
   * Exact, case-sensitive match: "select" is reserved, "Select" is not, and null returns false.
   */
  public static boolean isReserved(String word) {
    return hiveReservedWords.contains(word);
  }
}
