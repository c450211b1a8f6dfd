/*
 * Builds and caches two Suite API clients for the fixed local Suite API URL with token
 * authentication: a regular one and one with internal APIs enabled plus an extra header. Each
 * getter returns its cached client when one exists, and otherwise builds it from the given
 * credentials. Build failures are logged and the getter returns null. The two clients are cached
 * separately, so building one does not build the other.
 */
package com.vmware.adapter.handlers;

import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.client.Client;
import com.vmware.ops.api.model.auth.UsernamePassword;

/**
 * Class to handle all the Queries to the Suite-API Client
 */
public class VCOPSClient {

    private Client client;
    private Client internalClient;

    /**
     * Method to get the SuiteAPI client
     */
    public Client getSuiteApiClient(String userName, String password, final LoggerUtils logger){
        try{
            // After the first successful build, later calls return the same client and ignore the
            // userName, password and logger passed in.
            if(client!=null){
                return client;
            }

            // Credentials are supplied through a callback, which builds a new UsernamePassword
            // from the captured arguments each time it is called.
            Client.ClientConfig.CredentialRetriever credentialRetriever = new Client.ClientConfig.CredentialRetriever() {
                @Override
                public final UsernamePassword getCredentials() {
                    UsernamePassword usernamePassword = new UsernamePassword();
                    usernamePassword.setUsername(userName);
                    usernamePassword.setPassword(password);
                    return usernamePassword;
                }
            };

            client = Client.ClientConfig.builder().useJson()
                    .serverUrl("https://localhost/suite-api")
                    .tokenAuth(credentialRetriever)
                    .build().newClient();

            logger.info("Client is built successfully ");

        } catch (Exception e) {
            logger.error("**********************************************");
            logger.error("VCOPS :: Client is null " +e.getMessage());
            logger.error("**********************************************");
        }
        // If building failed, client is still null here and null is returned; the next call tries
        // to build again.
        return client;
    }


    /**
     * Method to get SuiteAPI internal client
     * @param userName
     * @param password
     * @param logger
     * @return
     */
    public Client getSuiteApiInternalClient(String userName,String password,final LoggerUtils logger){
        try{
            if(internalClient!=null){
                return internalClient;
            }

            Client.ClientConfig.CredentialRetriever credentialRetriever = new Client.ClientConfig.CredentialRetriever() {
                @Override
                public final UsernamePassword getCredentials() {
                    UsernamePassword usernamePassword = new UsernamePassword();
                    usernamePassword.setUsername(userName);
                    usernamePassword.setPassword(password);
                    return usernamePassword;
                }
            };

            // Unlike the regular client, this one enables internal APIs and sends the
            // unsupported-API header with its requests.
            internalClient = Client.ClientConfig.builder().useJson()
                    .serverUrl("https://localhost/suite-api")
                    .tokenAuth(credentialRetriever)
                    .useInternalApis(true)
                    .addHeader("X-vRealizeOps-API-use-unsupported", "true")
                    .build().newClient();

            logger.info("VCOPS :: Internal Client is built successfully ");

        }catch (Exception e){
            logger.error("**********************************************");
            logger.error("VCOPS :: Internal Client is null " +e.getMessage());
            logger.error("**********************************************");
        }
        return internalClient;
    }

}
