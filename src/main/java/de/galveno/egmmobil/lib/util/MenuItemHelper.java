/*
 * Classifies menu entries by the prefix of their action string, and a null action fails every
 * test. App links must also be keys of ConstantsFlavored.NAV_ITEMS.
 */
package de.galveno.egmmobil.lib.util;

import de.galveno.egmmobil.lib.vo.MenuItemVo;

public class MenuItemHelper {

    public static boolean isValidActionItem(MenuItemVo menuItem) {
        String action = menuItem.getAction();
        if (action == null) {
            return false;
        }
        return (action.startsWith("appdfbnet://") && ConstantsFlavored.NAV_ITEMS.containsKey(action));
    }

    public static boolean isValidUrlItem(MenuItemVo menuItem) {
        String action = menuItem.getAction();
        if (action == null) {
            return false;
        }
        // "https" actions also match this prefix.
        return (action.startsWith("http"));
    }

    public static boolean isValidGroupItem(MenuItemVo menuItem) {
        String action = menuItem.getAction();
        if (action == null) {
            return false;
        }
        return (action.startsWith("Group"));
    }

    /**
     * True if at least one child is a URL item; an empty child list gives false. Every child is
     * checked.
     */
    public static boolean hasValidUrlChildren(MenuItemVo menuItem) {
        boolean hasChildren = false;
        for (MenuItemVo child : menuItem.getChildren()) {
            hasChildren |= isValidUrlItem(child);
        }
        return hasChildren;
    }

}
