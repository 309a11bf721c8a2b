/*
 * Stores one Gson-serialized object of type T as a JSON string in the data column of a Sugar ORM
 * table. Each subclass supplies the Gson type and the record class that picks the table.
 */
package de.galveno.egmmobil.lib.data;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePersistenceDB<T> extends SugarRecord {

    protected String data;

    protected abstract Type getDataType();

    protected abstract Class<? extends BasePersistenceDB<T>> getClassType();


    /**
     * Loads every row of the subclass table just to count them.
     */
    public int countAll() {
        return listAll(getClassType()).size();
    }


    public void saveData(final T data) {

        Gson gson = new Gson();
        // The JSON text is what gets persisted; the typed value itself lives only in memory.
        this.data = gson.toJson(data, getDataType() );

        super.save();
    }


    public T getData(){

        // Every row is decoded, but only the first one is returned; an empty table yields null
        // rather than an exception.
        List<? extends BasePersistenceDB<T>> listAll = listAll(getClassType());
        List<T> list = new ArrayList<>();

        Gson gson = new Gson();

        for ( BasePersistenceDB<T> storage : listAll ){
            T object = gson.fromJson(storage.data, getDataType() );
            list.add(object);
        }

        return list.isEmpty() ? null : list.get(0);
    }
}
