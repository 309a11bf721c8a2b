/*
 * Keeps a queue of liveticker events in a Sugar ORM table and turns stored rows into QueueEvent
 * objects. Each row holds one LivetickerEventVo as JSON, plus its owning liveticker id, a
 * save-time timestamp and an optional error text. saveData stamps the time before storing. Lookups
 * decode the JSON, filter by liveticker or by the error flag, and sort by timestamp. Deletions
 * work by row ids or by liveticker id.
 */
package de.galveno.egmmobil.lib.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Table
public class EventQueuePersistence extends BasePersistenceDB<LivetickerEventVo> {

    private long timestamp;
    private String livetickerId;
    /**
     * Mirrors errorDescription and is stored as the is_error column, which getQueueForSending
     * filters on.
     */
    private boolean isError = false;
    private String errorDescription;

    public EventQueuePersistence() {
    }

    public QueueEvent getQueueEvent(long id) {

        // Returns null when no row has this id; otherwise the stored JSON is decoded into the
        // event.
        EventQueuePersistence persistence = findById(EventQueuePersistence.class, id);
        if (persistence == null)
            return null;

        Gson gson = new Gson();
        LivetickerEventVo object = gson.fromJson(persistence.data, LivetickerEventVo.class);

        return new QueueEvent(persistence.getId(), persistence.getTimestamp(), persistence.livetickerId, object, persistence.errorDescription);
    }


    public QueueEvent getQueueEvent() {

        // A null data field means this instance was never filled by saveData or by a load, so
        // there is nothing to decode.
        if (this.data == null)
            return null;

        Gson gson = new Gson();
        LivetickerEventVo object = gson.fromJson(this.data, LivetickerEventVo.class);

        return new QueueEvent(this.getId(), timestamp, livetickerId, object, errorDescription);
    }

    public List<QueueEvent> getQueue(String livetickerId) {

        // Sugar maps the field livetickerId to the liveticker_id column. The order-by "timestamp"
        // returns oldest saves first.
        List<EventQueuePersistence> dataList = find(EventQueuePersistence.class, "liveticker_id = ?", new String[]{livetickerId}, null, "timestamp", null);
        return fillQueueList(dataList);
    }


    public List<QueueEvent> getQueueForSending() {

        // Selects rows whose is_error column holds 0, which means no error description was set.
        // Rows are oldest first.
        List<EventQueuePersistence> dataList = find(EventQueuePersistence.class, "is_error = ?", new String[]{"0"}, null, "timestamp", null);
        return fillQueueList(dataList);
    }


    private List<QueueEvent> fillQueueList(List<EventQueuePersistence> dataList) {

        List<QueueEvent> list = new ArrayList<QueueEvent>();
        // A null result from the query gives an empty list instead of null.
        if (dataList != null)
            for (EventQueuePersistence persistence : dataList) {
                Gson gson = new Gson();
                LivetickerEventVo data = gson.fromJson(persistence.data, LivetickerEventVo.class);
                list.add(new QueueEvent(persistence.getId(), persistence.timestamp, persistence.livetickerId, data, persistence.errorDescription));
            }

        return list;
    }

    public void setLivetickerId(String livetickerId) {
        this.livetickerId = livetickerId;
    }

    public void setErrorDescription(String errorDescription) {
        // Any non-empty text marks the row as failed and excludes it from getQueueForSending. Null
        // or "" clears the flag.
        this.isError = !TextUtils.isEmpty(errorDescription);
        this.errorDescription = errorDescription;
    }



    @Override
    public void saveData(final LivetickerEventVo data) {
        // The timestamp must be set before super.saveData, because that call writes the row.
        timestamp = System.currentTimeMillis();
        super.saveData(data);
    }

    @Override
    protected Type getDataType() {
        return LivetickerEventVo.class;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public boolean isError() {
        return isError;
    }

    @Override
    protected Class<EventQueuePersistence> getClassType(){
        return EventQueuePersistence.class;
    }

    public void deleteAll(List<Long> ids){
        // Builds the IN clause from Util.getQuestionMarks for ids.size() entries and binds each id
        // as its decimal string, in list order.
        String questionMarks = Util.getQuestionMarks(ids.size());
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++)
            args[i] = String.valueOf(ids.get(i));
        deleteAll(EventQueuePersistence.class, "_id IN "+questionMarks, args);
    }

    public void deleteQueue(String livetickerId){
        deleteAll(EventQueuePersistence.class, "liveticker_id = ?", livetickerId);
    }
}
