package com.tallefen.car.model;

import java.util.List;

/**
 * Key list reply (rk_querykeylists): one entry per key slot known to the server.
 */
public class WhiteList extends BaseResponse {

    private List<WhiteListBean> data;

    public List<WhiteListBean> getData() {
        return data;
    }

    public void setData(List<WhiteListBean> data) {
        this.data = data;
    }
}
