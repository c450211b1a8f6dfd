package com.vmware.adapter.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Variables of the refresh mutation
 */
@Data
@AllArgsConstructor
public class CHRefreshMutationRequestBody {
    private String refreshToken;
}
