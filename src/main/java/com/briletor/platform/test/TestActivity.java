/*
 * A test activity that stacks coloured pages in a HierarchyController hosted by a
 * DraggingClosedContainer. Tapping any page pushes a new page with a random colour. Key presses go
 * first to the controller and reach the default handling only if the controller does not consume
 * them.
 */
package com.briletor.platform.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.briletor.platform.R;
import com.briletor.platform.ui.DraggingClosedContainer;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;

import java.util.Random;

public class TestActivity extends Activity {

	HierarchyController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // it should be always
														// called in the
														// first line before
														// super.onCreate
		super.onCreate(savedInstanceState);
		DraggingClosedContainer container = (DraggingClosedContainer) getLayoutInflater().inflate(R.layout.layout_activity_title_bar_drag_closed, null);
		// The inflated layout's own children are removed so the controller starts with an empty
		// container.
		container.removeAllViews();
		controller = new HierarchyController(container);
		FramePage view = (FramePage) getLayoutInflater().inflate(R.layout.layout_hierarchy_page,
            null);
		// The fixed seed gives the same colour sequence on every launch; nextInt(256) yields 0 to
		// 255 for each channel.
		final Random random=new Random(255);
		view.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The parameter is reused for the new page, and the same listener is attached to
				// it, so tapping any page, old or new, pushes another one.
				v=getLayoutInflater().inflate(R.layout.layout_hierarchy_page,
	            null);
				v.setOnClickListener(this);
				controller.addPage(null, v);
				v.setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
			}
		}));
		view.setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
		controller.addPage(null, view);
		setContentView(container);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when the controller consumes the key; otherwise the activity's default
		// handling runs.
		return controller.onkeyDown(keyCode)?true:super.onKeyDown(keyCode, event);
	}
}
