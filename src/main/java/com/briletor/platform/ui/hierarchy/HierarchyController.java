/*
 * Keeps a stack of pages in a ViewGroup. Each HierarchyInfo supplies a view and gets an index from
 * a global counter at construction. The infos are held in a sorted set, so first() is the oldest
 * (root) page and last() is the newest (top). addPage adds the view and animates it in when other
 * children exist; removePage and pop take a view out, optionally after an exit animation. The back
 * key goes to the top page first, and otherwise pops only while more than one page remains. A
 * listener hears every add and remove.
 */
package com.briletor.platform.ui.hierarchy;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briletor.platform.R;
import com.briletor.platform.json.Jsonable;
import com.briletor.platform.log.Log;

import java.util.concurrent.ConcurrentSkipListSet;

public class HierarchyController {
    private static final String TAG = "HierarchyController";
    private ViewGroup mContainer;
    private HierarchyListener mListener;
    private IHierarchyControllable mControllInterface;
    /**
     * The set is ordered by HierarchyInfo.compareTo, which compares indices. Because each info
     * gets a distinct index from getCurrentIndex, infos never collide as duplicates.
     */
    private ConcurrentSkipListSet<HierarchyInfo> mHierarchySets = new ConcurrentSkipListSet<HierarchyInfo>();

    public HierarchyController(ViewGroup container) {
        // mContainer starts as null so that setContainer's inequality check passes and the
        // container gets wired up.
        mContainer = null;
        if(container == null) {
            throw new RuntimeException("can not construct hierarchy with null");
        }
        setContainer(container);
    }

    /**
     * 设置容器。
     */
    public void setContainer(ViewGroup container) {
        // Passing the same container again does nothing. A new container clears the tracked pages,
        // but the views already in the old container stay there.
        if (container != null && mContainer != container) {
            mContainer = container;
            if (mContainer instanceof IHierarchyControllable) {
                mControllInterface = (IHierarchyControllable) mContainer;
                mControllInterface.injectHierarchyController(this);
            } else
                mControllInterface = null;
            reset();
        }
    }

    /**
     * 设置监听器hierarchy增加或者删除的时候回掉。
     * {@link HierarchyListener#onHierarchyAdd(HierarchyInfo)}
     */
    public void setHierarchyListener(HierarchyListener listener) {
        mListener = listener;
    }

    /**
     * 当前容器中重置hierarchy到空。
     */
    public void reset() {
        mHierarchySets.clear();
    }

    /**
     * 添加一个容器中的页面。
     * 页面有它的对应的{@link HierarchyInfo}的实现去提供，容器会调用
     * {@link HierarchyInfo#getView(Context, boolean)}方法来取得页面的view。
     *
     * @param key 用来定义页面的代理对象
     */
    public void addPage(HierarchyInfo key) {
        if (key != null) {
            // Passing true makes the info build its view through onCreateView on first use. If no
            // view comes back, nothing is added, recorded or reported.
            View hv = key.getView(mContainer.getContext(), true);
            if (hv != null) {
                mContainer.addView(hv);
                mHierarchySets.add(key);
                if (mListener != null)
                    mListener.onHierarchyAdd(key);
                // A child count above 1 means something already lies underneath, so the first page
                // appears without the enter animation.
                if (mContainer.getChildCount() > 1)
                {
                    hv.startAnimation(AnimationUtils.loadAnimation(hv.getContext(), R.anim.hierarchy_translucent_enter));
                }
            }
        }
    }

    /**
     * add the hierarchy info to this container.
     * 如果key是null，view会被认为是defaulthierarchyinfo
     * {@link HierarchyInfo#buildDefaultHierarchy()}来关联。
     *
     * @param key  the hierarchyinfo object which identified the hierarchy
     * @param view the associate view of the key.
     */
    public void addPage(HierarchyInfo key, View view) {
        if (view != null) {
            if (key == null)
                key = HierarchyInfo.buildDefaultHierarchy();
            key.setView(view);
            addPage(key);
        }
    }

    /**
     * 移除key对应的hierarchy view。
     * 默认在移除时候会有动画，可以指定不用动画的remove
     * {@link #removePage(HierarchyInfo, boolean)}
     *
     * @param key the hierarchyinfo object which identified the hierarchy
     */
    public View removePage(HierarchyInfo key) {
        return removePage(key, true);
    }

    /**
     * 移除key对应的hierarchy view。
     *
     * @param key      the hierarchyinfo object which identified the hierarchy
     * @param animated animate on remove the view.
     */
    public View removePage(HierarchyInfo key, boolean animated) {
        View hv = null;
        if (key != null) {
            // The info leaves the set, and the listener is told, before the view goes. With
            // animation, the view stays in the container until the exit animation ends, while peek
            // already reports the page beneath.
            mHierarchySets.remove(key);
            if (mListener != null)
                mListener.onHierarchyRemove(key);
            // Passing false means a page whose view was never built is not created just to be
            // removed.
            hv = key.getView(mContainer.getContext(), false);
            if (hv != null) {
                if (animated) {
                    Animation exit = AnimationUtils.loadAnimation(hv.getContext(), R.anim.hierarchy_translucent_exit);
                    final View animatedView = hv;
                    exit.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mContainer.removeView(animatedView);
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    hv.startAnimation(exit);
                } else {
                    mContainer.removeView(hv);
                }
            }
        }
        return hv;
    }

    public void show(HierarchyInfo key) {
    }

    /**
     * remove the top hierarchy view in this container with animation.
     * {@link #pop(boolean)}
     */
    public void pop() {
        pop(true);
    }

    /**
     * remove the top hierarchy view in this container.
     *
     * @param animated remove the view with animation.
     */
    public void pop(boolean animated) {
        if (!mHierarchySets.isEmpty()) {
            Log.i(TAG, "pop hierarchy with size: " + mHierarchySets.size() + ", animated: " + animated);
            // last() is the info with the highest index, which is the most recently constructed
            // info in the set.
            HierarchyInfo key = mHierarchySets.last();
            removePage(key, animated);
        }
    }

    public View peek() {
        View hie = null;
        if (!mHierarchySets.isEmpty()) {
            HierarchyInfo key = mHierarchySets.last();
            // Unlike removal, peek creates the top view if it does not exist yet.
            hie = key.getView(mContainer.getContext(), true);
        }
        return hie;
    }

    public HierarchyInfo peekTopInfo() {
        return mHierarchySets.isEmpty() ? null : mHierarchySets.last();
    }

    public boolean onkeyDown(int keycode) {
        boolean ret = false;
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // The top page can consume the back key itself. If it does not, finish pops only when
            // more than one page exists, so the root page is never popped this way and false is
            // returned to the caller.
            HierarchyInfo top = peekTopInfo();
            if (top != null && top.onKeyDown(keycode))
                ret = true;
            else
                ret = finish();
        }

        return ret;
    }

    public boolean finish() {
        boolean restore = false;
        // With two pages, the top one is popped with animation and true is returned; with one
        // page, nothing changes and false is returned.
        if (mHierarchySets.size() > 1) {
            pop();
            restore = true;
        }
        return restore;
    }

    public ViewGroup getHierarchyRoot() {
        return mContainer;
    }

    public View getCurrentFrame() {
        return peek();
    }

    public HierarchyInfo getRootHierarchyInfo() {
        return !mHierarchySets.isEmpty() ? mHierarchySets.first() : null;
    }

    public HierarchyInfo get(int hierarchyIndex) {
        HierarchyInfo info = null;
        // A linear scan by index that returns null when no tracked info has that index.
        for (HierarchyInfo h : mHierarchySets) {
            if(h.getIndex() == hierarchyIndex) {
                info = h;
                break;
            }
        }

        return info;
    }

    public interface HierarchyListener {
        /**
         * add one hierarchy in the container
         * during the {@link HierarchyController#addPage(HierarchyController.HierarchyInfo)}
         */
        public void onHierarchyAdd(HierarchyInfo info);

        /**
         * remove one hierarchy in the container
         * during the {@link HierarchyController#removePage(HierarchyController.HierarchyInfo)}
         */
        public void onHierarchyRemove(HierarchyInfo info);
    }

    /**
     * Identifies one page by the index it receives at construction, and caches that page's view
     * once it is created or set.
     */
    public static class HierarchyInfo implements Comparable<HierarchyInfo> {
        private final int mIndex;
        private View mView;

        public final int getIndex() {
            return mIndex;
        }

        public static HierarchyInfo buildDefaultHierarchy() {
            HierarchyInfo info = new HierarchyInfo();
            return info;
        }

        public HierarchyInfo() {
            mIndex = getCurrentIndex();
        }

        @Override
        public final int compareTo(HierarchyInfo another) {
            // For non-null arguments this gives the index difference, so a smaller index orders
            // earlier; a null argument yields Integer.MAX_VALUE.
            return another == null ? Integer.MAX_VALUE : mIndex - another.mIndex;
        }

        /**
         * returns the associated view, creating it through
         * {@link #onCreateView(Context)} when createIfNull is set and no view exists yet.
         *
         * @param context context of the associated hierarchy controller requires to inflate the layout.
         */
        public final View getView(Context context, boolean createIfNull) {
            if (createIfNull && mView == null) {
                mView = onCreateView(context);
            }
            return mView;
        }

        public View onCreateView(Context context) {
            return null;
        }

        public final void setView(View view) {
            mView = view;
        }

        public boolean onKeyDown(int keyCode) {
            // By default, the back key goes to the title bar's performStartOnclick when the view
            // is a FramePage, and that result is returned. For any other view it is not consumed.
            return (mView instanceof FramePage ? ((FramePage) mView).getTitleBar().performStartOnclick() : false);
        }

        public void refresh() {

        }

        /**
         * @param type 请求类型
         * @param data 返回的数据对象
         */
        public void processResult(int type, Jsonable data) {

        }

        public void processError(int code) {

        }
    }

    private static volatile int sIndexCount = 0;
    /**
     * Synchronized, so two infos constructed at the same time never share an index. It returns the
     * old count and then increments it: the first info gets 0, the next gets 1.
     */
    private static final synchronized int getCurrentIndex() {
        int index = sIndexCount;
        sIndexCount++;

        return index;
    }
}
