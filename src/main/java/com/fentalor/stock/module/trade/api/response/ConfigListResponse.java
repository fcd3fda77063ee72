package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/** The system config entries asked by key. */
public class ConfigListResponse {

    private List<SystemConfigResponse> list;

    public List<SystemConfigResponse> getList() {
        return list;
    }
}
