// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in stand-in user, kept in memory as the current token.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    /** Data access lasts 90 days after a login, as Facebook grants it. */
    private static final long DATA_ACCESS_MILLIS = 90L * 24 * 60 * 60 * 1000;

    private static AccessToken sCurrent;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date dataAccessExpirationTime;

    public AccessToken(String accessToken, String applicationId, String userId, java.util.Collection<String> permissions,
                       Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.dataAccessExpirationTime = dataAccessExpirationTime != null ? dataAccessExpirationTime
                : new Date(System.currentTimeMillis() + DATA_ACCESS_MILLIS);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Kept only in memory here; the SDK also caches the token on the device and broadcasts the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Fixed here, whereas the SDK returns the domain stored in the token.
     */
    public String getGraphDomain() {
        return "facebook";
    }

    public boolean isDataAccessExpired() {
        return new Date().after(dataAccessExpirationTime);
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
