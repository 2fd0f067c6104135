package com.zenrimex.yixinkuaifu.PullToRefreshAndLoad;

/**
 * 所有需要下拉刷新、上拉加载的View，如ListView、GridView、WebView、ScrollView等，都需要实现这个接口
 * 
 */
public interface Pullable
{
    /**
     * 判断是否可以下拉，如果不需要下拉功能可以直接return false
     * 
     * @return true如果可以下拉否则返回false
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉，如果不需要上拉功能可以直接return false
     * 
     * @return true如果可以上拉否则返回false
     */
    boolean canPullUp();
}
