/*
 * Gives fragments hosted by a CommonOperationActivity the activity's hierarchy controller and a
 * shortcut for inflating a new FramePage, building on the typed activity lookup inherited from
 * TypedActivityFragment.
 */
package com.briletor.platform.common;

import android.view.LayoutInflater;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;

public class HierarchyTypedActivityFragment<T extends CommonOperationActivity> extends TypedActivityFragment<T>  {
		
	public HierarchyController getHierarchyController() {
		return getCustomActivity().getHierarchyController();
	}
	
	public FramePage createNewPage(LayoutInflater inflater) {
		return FramePage.createNewPage(inflater);
	}
}
