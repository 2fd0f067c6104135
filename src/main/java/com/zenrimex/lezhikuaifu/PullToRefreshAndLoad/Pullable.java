package com.zenrimex.lezhikuaifu.PullToRefreshAndLoad;

/**
 * 那些需要\下拉要支持下拉刷新的控件需要实现的接口
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉
	 */
	boolean canPullUp();
}
