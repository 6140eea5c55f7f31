package com.callavex.beard.photo.editor.beardphotomaker.model;

/**
 * Answer of getAppData: status "1" carries the data, any other status a message to show.
 */
public class RemoteResponse {
    private String status;
    private String message;
    private RemoteItem data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public RemoteItem getData() {
        return data;
    }
}
