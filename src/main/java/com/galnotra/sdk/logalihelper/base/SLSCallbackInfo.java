/*
 * Fields are private with getters only, so after Gson fills them the object is read-only to
 * callers. A JSON key that differs in spelling or case from a field name leaves that field null.
 */
package com.galnotra.sdk.logalihelper.base;

/**
 * Credentials and destinations of the log service, as the credentials request answers them (read with Gson by field name).
 */
public class SLSCallbackInfo {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    /**
     * Gson matches each field to the JSON key by its exact name, so renaming expedite_endpoint or
     * any other snake_case field stops it from being filled.
     */
    private String expedite_endpoint;
    private String project;
    private String logstore;
    private String dgc_project_name;
    private String dgc_log_store_name;
    private String sdk_error_logstore;
    private String project_game;
    private String logstore_game;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpedite_endpoint() {
        return expedite_endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogstore() {
        return logstore;
    }

    public String getDgc_project_name() {
        return dgc_project_name;
    }

    public String getDgc_log_store_name() {
        return dgc_log_store_name;
    }

    public String getSdk_error_logstore() {
        return sdk_error_logstore;
    }

    public String getProject_game() {
        return project_game;
    }

    public String getLogstore_game() {
        return logstore_game;
    }
}
