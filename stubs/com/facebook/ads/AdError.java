// Stand-in for the Facebook Audience Network SDK's ad error: no ad service is rebuilt here.
package com.facebook.ads;

public class AdError {
}
