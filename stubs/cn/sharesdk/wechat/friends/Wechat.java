// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (WeChat friends: share and sign-in).
// Not installed here: see cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
