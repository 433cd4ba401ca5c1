// Stand-in for ShareSDK's Platform: no social service is reached. share() prints the share to
// System.out and reports onComplete to the listener on the main thread. No client app is
// installed, so isClientValid() is false.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        System.out.println("ShareSDK stand-in: share to " + getName() + " " + params);
        final PlatformActionListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onComplete(this, ACTION_SHARE, new HashMap<String, Object>()));
        }
    }

    /** What is shared; each setter records one field. */
    public static class ShareParams {

        private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

        public void setTitle(String title) {
            fields.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            fields.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            fields.put("text", text);
        }

        public void setImagePath(String imagePath) {
            fields.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            fields.put("imageUrl", imageUrl);
        }

        public void setSite(String site) {
            fields.put("site", site);
        }

        public void setShareType(int shareType) {
            fields.put("shareType", shareType);
        }

        @Override
        public String toString() {
            return fields.toString();
        }
    }
}
