/*
 * Holds the push-message permission name as a constant under Manifest.permission.
 */
package com.zenrimex.qianlaibaopay;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String JPUSH_MESSAGE="com.zenrimex.qianlaibaopay.permission.JPUSH_MESSAGE";
  }
}
