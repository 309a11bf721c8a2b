/*
 * Holds a user's info, terms record and permission record together. agbinfo and permissioninfo are
 * replaced with fresh empty objects whenever they are null, at construction or on first get, so
 * those two getters never return null. userinfo may stay null, and the no-argument constructor
 * leaves it null.
 */
package de.galveno.egmmobil.lib.vo;

/**
 * Value of the user
 */
public class UserVo {
    
    private UserAgbVo agbinfo;
    private UserPermissionInfoVo permissioninfo;
    private UserinfoVo userinfo;

    public UserVo() {
        agbinfo = new UserAgbVo();
        permissioninfo = new UserPermissionInfoVo();
    }

    public UserVo(UserinfoVo userinfo, UserAgbVo agbinfo, UserPermissionInfoVo permissioninfo) {
        // The parameters, not the fields, are swapped for empty objects here when null, so the
        // assignments below store a non-null agbinfo and permissioninfo.
        agbinfo = null == agbinfo ? new UserAgbVo() : agbinfo;
        permissioninfo = null == permissioninfo ? new UserPermissionInfoVo() : permissioninfo;
        this.userinfo = userinfo;
        this.agbinfo = agbinfo;
        this.permissioninfo = permissioninfo;
    }

    /**
     * @return the userinfo
     */
    public UserinfoVo getUserinfo() {
        return userinfo;
    }

    /**
     * @param userinfo the userinfo to set
     */
    public void setUserinfo(UserinfoVo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * @return the agbinfo
     */
    public UserAgbVo getAgbinfo() {
        // A setter may have stored null, so an empty object is created and kept here, and later
        // calls return that same instance.
        if (agbinfo == null) {
            agbinfo = new UserAgbVo();
        }
        return agbinfo;
    }

    /**
     * @param agbinfo the agbinfo to set
     */
    public void setAgbinfo(UserAgbVo agbinfo) {
        this.agbinfo = agbinfo;
    }

    /**
     * @return the permissioninfo
     */
    public UserPermissionInfoVo getPermissioninfo() {
        if (permissioninfo == null) {
            permissioninfo = new UserPermissionInfoVo();
        }
        return permissioninfo;
    }

    /**
     * @param permissioninfo the permissioninfo to set
     */
    public void setPermissioninfo(UserPermissionInfoVo permissioninfo) {
        this.permissioninfo = permissioninfo;
    }
}
