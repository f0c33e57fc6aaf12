// Stand-in for MobTech ShareSDK's Line platform (vendor SDK, not on Maven Central): its name.
package cn.sharesdk.line;

public class Line {
    public static final String NAME = "Line";
}
