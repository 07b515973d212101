// Stand-in for the Facebook Audience Network SDK's banner view: no ad service is rebuilt here,
// so no ad ever comes and the banner stays empty (an empty FrameLayout takes no room).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
