/*
 * Holds a constant release identifier and returns it from a static accessor.
 */
package com.belvadex;

public class Version {
  public final static String version="1.3.1g+";

  public static String getVersion(){
    return version;
  }
}
