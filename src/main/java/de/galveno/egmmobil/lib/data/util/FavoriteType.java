package de.galveno.egmmobil.lib.data.util;

/**
 * Kind of a stored favorite. Rows keep the toString form, which fromName reads back.
 */
public enum FavoriteType {
    TEAM,
    DIVISION;

    /**
     * @return the type whose toString equals name, or null for an unknown name
     */
    public static FavoriteType fromName(String name) {
        for (FavoriteType type : values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
