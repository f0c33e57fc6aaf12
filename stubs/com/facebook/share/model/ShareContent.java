// Stand-in for the Facebook Android SDK's ShareContent (facebook-share): base of what can be shared.
package com.facebook.share.model;

public abstract class ShareContent {
}
