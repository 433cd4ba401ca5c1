package com.fentator.czh;

/**
 * 需要实现该接口
 */
public interface GifAction{
	/**
	 * 初始化完毕 true:初始化正常 false:初始化失败
	 */
	public void parseOk(boolean parseStatus,int frameIndex);
}
