package com.callavex.beard.photo.editor.beardphotomaker.model;

/**
 * Answer of getAppUrl: status "1" carries the server's URL in data.
 */
public class ApiResponse {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
