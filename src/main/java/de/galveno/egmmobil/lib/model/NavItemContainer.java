/*
 * Pairs a navigation item type with an icon value. The two static create methods are the only way
 * to build one, and the icon-only variant leaves the type null.
 */
package de.galveno.egmmobil.lib.model;

public class NavItemContainer {
    private NaviItemType mNaviItemType;
    private int mIcon;

    public static NavItemContainer create(NaviItemType naviItemType, int icon) {
        return new NavItemContainer(naviItemType, icon);
    }

    public static NavItemContainer create(int icon) {
        return new NavItemContainer(null, icon);
    }

    private NavItemContainer(NaviItemType naviItemType, int icon) {
        mNaviItemType = naviItemType;
        mIcon = icon;
    }

    public NaviItemType getNaviItemType() {
        return mNaviItemType;
    }

    public int getIcon() {
        return mIcon;
    }

}
