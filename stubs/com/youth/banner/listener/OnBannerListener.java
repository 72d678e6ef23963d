// Stand-in for the youth Banner library's OnBannerListener (com.youth.banner), which no registry
// serves: told the index of the image tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
