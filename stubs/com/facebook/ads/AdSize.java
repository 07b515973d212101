// Stand-in for the Facebook Audience Network SDK's banner sizes: no ad service is rebuilt here.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();
}
