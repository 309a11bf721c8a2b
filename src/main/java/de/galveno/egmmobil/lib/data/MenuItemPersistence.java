/*
 * Keeps the menu as a single JSON list of MenuItemVo in one Sugar table. All storage logic comes
 * from BasePersistenceListDB.
 */
package de.galveno.egmmobil.lib.data;

import com.google.gson.reflect.TypeToken;
import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.vo.MenuItemVo;

import java.lang.reflect.Type;
import java.util.List;

@Table
public class MenuItemPersistence extends BasePersistenceListDB<MenuItemVo> {

    @Override
    protected Type getListDataType() {
        // The anonymous TypeToken subclass keeps List<MenuItemVo> so Gson can rebuild the element
        // objects.
        return new TypeToken<List<MenuItemVo>>() {}.getType();
    }

    @Override
    protected Class<? extends BasePersistenceListDB<MenuItemVo>> getClassType(){
        return MenuItemPersistence.class;
    }

}
