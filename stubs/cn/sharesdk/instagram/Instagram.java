// Stand-in for MobTech ShareSDK's Instagram platform (vendor SDK, not on Maven Central): its name.
package cn.sharesdk.instagram;

public class Instagram {
    public static final String NAME = "Instagram";
}
