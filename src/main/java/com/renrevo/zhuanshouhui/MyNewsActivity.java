package com.renrevo.zhuanshouhui;

/**
 * 界面类接口,实现的界面进行初始化,刷新等
 */
public interface MyNewsActivity {
	/** 界面初始化 */
	public void init();

	/** 界面刷新 */
	public void refresh(Object... param);
}
