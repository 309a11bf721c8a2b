/*
 * Generic response wrapper holding a numeric state, a list of messages and typed content. All
 * three are set only in the constructor and are never changed after that, since there are no
 * setters.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class BasicResponse<T> {

    private int state;
    private List<String> messages;
    private T content;

    public BasicResponse(int stateId, List<String> messages, T content){
        this.state = stateId;
        this.messages = messages;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public List<String> getMessages() {
        return messages;
    }

    public T getContent() {
        return content;
    }
}
