/*
 * Holds the app's custom permission name as a package-qualified string constant.
 */
package com.zenrimex.xingfubao;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zenrimex.xingfubao.permission.JPUSH_MESSAGE";
  }
}
