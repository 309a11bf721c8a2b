/*
 * Persists a whole List<T> as one JSON string in the data column of a Sugar ORM table. Subclasses
 * give the generic list type, since Gson needs it to rebuild the element type, and the record
 * class that selects the table.
 */
package de.galveno.egmmobil.lib.data;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

abstract public class BasePersistenceListDB<T> extends SugarRecord {

    protected String data;

    protected abstract Type getListDataType();

    protected abstract Class<? extends BasePersistenceListDB<T>> getClassType();


    public void saveDataList(List<T> dataList) {

        Gson gson = new Gson();
        this.data = gson.toJson(dataList, getListDataType() );

        super.save();
    }


    public List<T> getDataList(){

        // All rows are read and decoded, yet only the first row's list is returned; with no rows
        // the result is null, not an empty list.
        List<? extends BasePersistenceListDB<T>> listAll = listAll(getClassType());
        List<List<T>> list = new ArrayList<List<T>>();

        Gson gson = new Gson();

        for ( BasePersistenceListDB<T> storage : listAll ){

            List<T> objects = gson.fromJson(storage.data, getListDataType() );
            list.add(objects);
        }

        return list.isEmpty() ? null : list.get(0);
    }
}
