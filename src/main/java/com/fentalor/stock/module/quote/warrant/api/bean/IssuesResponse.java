package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * The issuers of warrants and CBBCs.
 */
public class IssuesResponse {
    public List<IssuesBean> list;

    public static class IssuesBean {
        public int id;
        public String name;
    }
}
