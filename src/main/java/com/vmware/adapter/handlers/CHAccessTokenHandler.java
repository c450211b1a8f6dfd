package com.vmware.adapter.handlers;

import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.concurrent.TimeUnit;

/**
 * Class to manage the Access Token for the Client
 */
public class CHAccessTokenHandler {

    protected static LoggerUtils logger;
    private long refreshTime;
    protected static CHAdapterSettings adapterSettings;
    /**
     * A token is reused until it reaches this age: 13 minutes is 780,000 ms.
     */
    private long MAX_DURATION = TimeUnit.MILLISECONDS.convert(13, TimeUnit.MINUTES);
    private String accessToken;
    public static CHAccessTokenHandler tokenManager;

    /**
     * Method to set the Adapter Settings
     * @param settings
     */
    public static void setLogger(CHAdapterSettings settings){
        adapterSettings = settings;
        logger =  LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), CHAccessTokenHandler.class);
    }

    /**
     * Method to for Singleton
     * @return
     */
    public static synchronized CHAccessTokenHandler getInstance() {
        if (tokenManager == null) {
            tokenManager = new CHAccessTokenHandler();
        }
        return tokenManager;
    }

    /**
     * Constructor
     */
    private CHAccessTokenHandler() {
        // The first call still fetches a token, because accessToken starts as null.
        this.refreshTime = System.currentTimeMillis();
    }

    /**
     * Method to generate/refresh the CH Access Token
     * @return
     */
    public synchronized String getCHAccessToken() {
        // Callers get null whenever a refresh fails.
        if (!refreshCHAccessToken()) {
            return null;
        }
        return accessToken;
    }

    /**
     * Method to fetch a new access token when none exists or the current one is too old
     * @return false if the token could not be generated
     */
    private boolean refreshCHAccessToken() {
        long refreshDuration = System.currentTimeMillis() - refreshTime;
        logger.info("CHAccessTokenHandler :: token age : " + getTokenAge(refreshDuration) + " mins");
        if (accessToken == null || refreshDuration >= MAX_DURATION) {
            try {
                // The refresh token is preferred whenever one is set; otherwise the API key is
                // used.
                if(adapterSettings.getRefreshToken()!=null)
                    accessToken = RestClientExecutor.getAccessTokenFromCHRefreshToken(adapterSettings.getRefreshToken());
                else
                    accessToken = RestClientExecutor.getAccessTokenFromCH(adapterSettings.getApiKey());

                // This runs only after a successful fetch, so a failed attempt is retried on the
                // next call.
                refreshTime = System.currentTimeMillis();
            } catch (Exception e) {
                // On failure the old token is left in place, yet false makes the caller receive
                // null.
                logger.error("CHAccessTokenHandler :: Error In Generating Access Token "+e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * method to get token age in minutes
     * @param refreshDuration
     * @return
     */
    private int getTokenAge(long refreshDuration) {
        // Integer division truncates, for example 125,000 ms gives 2 minutes.
        return (int) (refreshDuration / (60 * 1000));
    }

}
