// Stand-in for the Facebook Audience Network SDK, which no registry serves: the ad network has no
// ad to give here, so every load reports no fill and the ad views are plain views.
package com.facebook.ads;

public interface Ad {
}
