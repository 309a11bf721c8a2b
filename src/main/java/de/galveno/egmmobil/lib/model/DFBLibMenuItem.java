/*
 * Represents one node of a navigation menu tree: either a group header with its own label and
 * icon, or an entry backed by a MenuItemVo whose name, id, action and secured flag are read
 * through it. Groups hold their entries in a child list that addChildren fills. A menu is
 * therefore built by creating a group and then appending entry nodes to it.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.vo.MenuItemVo;

import java.util.ArrayList;
import java.util.List;

public class DFBLibMenuItem {

    private MenuItemVo mMenuItem;
    /**
     * Never null: both constructors create an empty list. Duplicates are kept, because addChildren
     * only appends.
     */
    private List<DFBLibMenuItem> mChildren;
    private int mIcon;
    private String mLabel;
    private boolean mIsGroup;
    private NaviItemType mNaviItemType;

    /**
     * Entry constructor: navItem supplies the navigation type and icon, so it must not be null.
     * The label stays null and is used only if item is null.
     */
    public DFBLibMenuItem(MenuItemVo item, NavItemContainer navItem) {
        super();
        this.mIcon = 0;
        this.mIsGroup = false;
        this.mChildren = new ArrayList<>();

        this.mNaviItemType = navItem.getNaviItemType();
        this.mIcon = navItem.getIcon();
        this.mMenuItem = item;

    }

    /**
     * Group constructor: it sets no menu item and no navigation type, so getId returns -1,
     * getAction returns null and getNaviItemType returns null.
     */
    public DFBLibMenuItem(String label, int icon) {
        super();
        this.mIcon = 0;
        this.mIsGroup = false;
        this.mChildren = new ArrayList<>();

        this.mLabel = label;
        this.mIcon = icon;
        this.mIsGroup = true;
    }

    /**
     * Appends in list order. A null list makes ArrayList.addAll throw a NullPointerException.
     */
    public void addChildren(List<DFBLibMenuItem> items) {
        this.mChildren.addAll(items);
    }

    public DFBLibMenuItem getChild(int pos) {
        return mChildren.get(pos);
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes this node's
     * children.
     */
    public List<DFBLibMenuItem> getChildren() {
        return this.mChildren;
    }

    // Groups show their own label; regular items show the menu item's name if present.
    public String getLabel() {
        if (this.mIsGroup || this.mMenuItem == null) {
            return this.mLabel;
        } else {
            return this.mMenuItem.getName();
        }
    }

    /**
     * -1 stands for no backing item, as with every group.
     */
    public int getId() {
        return mMenuItem == null ? -1 : mMenuItem.getId();
    }

    public String getAction() {
        return mMenuItem == null ? null : mMenuItem.getAction();
    }

    public boolean isSecured() {
        return mMenuItem != null && mMenuItem.isSecured();
    }

    public NaviItemType getNaviItemType() {
        return mNaviItemType;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public boolean isGroup() {
        return this.mIsGroup;
    }

    public int getIcon() {
        return this.mIcon;
    }

    public void setIcon(int resId) {
        this.mIcon = resId;
    }

    public void setMenuItem(MenuItemVo item) {
        this.mMenuItem = item;
    }

}
