// Stand-in for MobTech ShareSDK's WhatsApp platform (vendor SDK, not on Maven Central): its name.
package cn.sharesdk.whatsapp;

public class WhatsApp {
    public static final String NAME = "WhatsApp";
}
