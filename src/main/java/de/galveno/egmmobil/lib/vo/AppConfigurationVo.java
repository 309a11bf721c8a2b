/*
 * Groups the menu items and the feature list into one configuration object. Both lists are stored
 * by reference as passed, with no copy, so later changes to a passed list show through the
 * getters; the no-arg constructor leaves both null.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class AppConfigurationVo {

    private List<MenuItemVo> menuItemList;
    private List<AppFeatureVo> featureList;


    public AppConfigurationVo(){
    }

    public AppConfigurationVo(List<MenuItemVo> menuItemList, List<AppFeatureVo> featureList){
        this.menuItemList = menuItemList;
        this.featureList = featureList;
    }

    public List<MenuItemVo> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<MenuItemVo> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public List<AppFeatureVo> getFeatureList() {
        return featureList;
    }

    public void setFeatureList(List<AppFeatureVo> featureList) {
        this.featureList = featureList;
    }
}
