// Stand-in for FlycoTabLayout's (dueeeke fork) OnTabSelectListener: told which tab was tapped.
package com.dueeeke.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
