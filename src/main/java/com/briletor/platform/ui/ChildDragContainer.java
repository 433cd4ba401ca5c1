/*
 * Frame layout that takes its context from the owner container and keeps no reference to it.
 */
package com.briletor.platform.ui;

import android.widget.FrameLayout;

/**
 * MutilDraggingClosedContainer 最前面的容器，装着可拖动关闭的子视图。
 */
public class ChildDragContainer extends FrameLayout {

    public ChildDragContainer(MutilDraggingClosedContainer owner) {
        super(owner.getContext());
    }
}
