/*
 * Copies a config section's name, visibility and links into an immutable holder that can be
 * created only through fromResponse.
 */
package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/** The "more" section read from a SystemConfigOtherResponse. */
public class MoreFunctionSections {
    public final String sectionName;
    public final boolean isShow;
    public final List<SystemConfigOtherResponse.MoreFunction> linkList;

    private MoreFunctionSections(String sectionName, boolean isShow, List<SystemConfigOtherResponse.MoreFunction> linkList) {
        this.sectionName = sectionName;
        this.isShow = isShow;
        this.linkList = linkList;
    }

    /** Null when the response has no section. */
    public static MoreFunctionSections fromResponse(SystemConfigOtherResponse response) {
        // A response whose key is null yields no section, even when it has links.
        if (response == null || response.key == null) {
            return null;
        }
        // The link list is passed on as the same reference.
        return new MoreFunctionSections(response.sectionName, response.isShow, response.linkList);
    }
}
