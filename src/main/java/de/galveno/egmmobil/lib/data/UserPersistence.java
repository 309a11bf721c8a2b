/*
 * Stores one UserVo as JSON in a Sugar table of its own, and inherits saving and reading from
 * BasePersistenceDB.
 */
package de.galveno.egmmobil.lib.data;

import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.vo.UserVo;

import java.lang.reflect.Type;

@Table
public class UserPersistence extends BasePersistenceDB<UserVo> {

    @Override
    protected Type getDataType() {
        return UserVo.class;
    }


    @Override
    protected Class<UserPersistence> getClassType() {
        return UserPersistence.class;
    }


}
