package com.zenrimex.jinshoufu.PullToRefreshAndLoad;

/** 
 * 下拉刷新，上拉加载控件接口 
 */ 
public interface Pullable { 
    /** 
     * 判断是否可以下拉刷新 
     */ 
    boolean canPullDown(); 
  
    /** 
     * 判断是否可以上拉加载 
     */ 
    boolean canPullUp(); 
}
