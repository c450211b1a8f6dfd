// Stand-in for the host's suite API client model: the credentials handed to token authentication.
package com.vmware.ops.api.model.auth;

import lombok.Data;

@Data
public class UsernamePassword {
    private String username;
    private String password;
}
