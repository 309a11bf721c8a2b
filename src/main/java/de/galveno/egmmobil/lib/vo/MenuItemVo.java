package de.galveno.egmmobil.lib.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the server menu. The action is a group name ("Group..."), an app link
 * ("appdfbnet://...") or a web address; groups carry their entries as children.
 */
public class MenuItemVo {

    private int id;
    private String name;
    private boolean secured;
    private String action;
    private List<MenuItemVo> children;

    /**
     * Children start empty, so an entry read without children has an empty list.
     */
    public MenuItemVo() {
        children = new ArrayList<>();
    }

    public MenuItemVo(int id, String name, boolean secured, String action) {
        this();
        this.id = id;
        this.name = name;
        this.secured = secured;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSecured() {
        return secured;
    }

    public String getAction() {
        return action;
    }

    public List<MenuItemVo> getChildren() {
        return children;
    }
}
