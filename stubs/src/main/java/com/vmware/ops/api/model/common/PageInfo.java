// Stand-in for the host's suite API client model: the page asked for, and the total count of matches in an answer.
package com.vmware.ops.api.model.common;

import lombok.Data;

@Data
public class PageInfo {
    private int page;
    private int pageSize;
    private Integer totalCount;
}
