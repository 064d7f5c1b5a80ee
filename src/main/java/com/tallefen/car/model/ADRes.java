/*
 * Response type that adds a data object to the BaseResponse fields; the nested AD holds an int
 * badge and a url string, with plain accessors and no checks.
 */
package com.tallefen.car.model;

public class ADRes extends BaseResponse {

    private AD data;

    public AD getData() {
        return data;
    }

    public void setData(AD data) {
        this.data = data;
    }

    public static class AD {

        private int badge;
        private String url;

        public int getBadge() {
            return badge;
        }

        public String getUrl() {
            return url;
        }

        public void setBadge(int badge) {
            this.badge = badge;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
