// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform has
// authorised. No platform is ever authorised here, so every field is empty.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getToken() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }
}
