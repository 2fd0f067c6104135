package com.zenrimex.sidikeji.PullToRefreshAndLoad;

/**
 * Pullable控件接口
 */
public interface Pullable
{
	/**
	 * 判断是否可以下拉
	 * 
	 * @return true:可以下拉<br/>
	 *         false:不可以下拉
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉<br/>
	 * 如果不需要上拉加载可以返回false
	 * 
	 * @return true:可以上拉<br/>
	 *         false:不可以上拉
	 */
	boolean canPullUp();
}
