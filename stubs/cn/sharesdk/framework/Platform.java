// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (one share / sign-in platform).
// Only the members the app calls. The platform's client is never installed here, so an action
// never completes: it is reported to the listener on the main thread, as a real platform whose
// client is missing would report it, through the callers' own "not done" paths.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Never authorised: no account is held.
     */
    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    /**
     * Reported as an error (the share did not happen).
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE, notInstalled());
            }
        });
    }

    /**
     * Reported as an error, which tells the user why, and then as a cancel, which ends the
     * sign-in the caller waits for (the sign-in screen closes its wait dialog on cancel only).
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_USER_INFOR, notInstalled());
                l.onCancel(Platform.this, ACTION_USER_INFOR);
            }
        });
    }

    private Throwable notInstalled() {
        return new IllegalStateException(getName() + " client is not installed");
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String url;
        private String text;
        private String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
