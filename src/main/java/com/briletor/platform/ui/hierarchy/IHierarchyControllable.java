package com.briletor.platform.ui.hierarchy;

/**
 * 控制ViewGroup层次结构(ViewGroup.addView, ViewGroup.removeAllViews)的接口定义。
 */
public interface IHierarchyControllable {
	/**
	 * 该方法被调用时，将{@link HierarchyController}实例注入这个控制器接口。
	 * 
	 * @param hierarchycontroller
	 *            管理ViewGroup容器的{@link HierarchyController}
	 */
	public void injectHierarchyController(HierarchyController hierarchycontroller);
}
