// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer, native): keeps the settings a client works with.
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {
    private final Context context;
    private String endpoint;
    private String project;
    private String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String topic;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private int connectTimeoutSec;
    private int sendTimeoutSec;
    private int packetLogBytes;
    private int packetLogCount;
    private int packetTimeout;
    private int maxBufferLimit;
    private int sendThreadCount;
    private int persistent;
    private String persistentFilePath;
    private int persistentForceFlush;
    private int persistentMaxFileCount;
    private int persistentMaxFileSize;
    private int persistentMaxLogCount;
    private int dropDelayLog;
    private int dropUnauthorizedLog;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret) throws LogProducerException {
        this(context, endpoint, project, logstore, accessKeyId, accessKeySecret, null);
    }

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken)
            throws LogProducerException {
        this.context = context;
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public synchronized void setProject(String project) {
        this.project = project;
    }

    public synchronized void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public synchronized void setTopic(String topic) {
        this.topic = topic;
    }

    public synchronized void addTag(String key, String value) {
        tags.put(key, value);
    }

    /**
     * This and the other int setters only store their value; the only ones LogProducerClient reads
     * are persistent and persistentFilePath, so timeouts, packet limits, buffers, threads and drop
     * flags change nothing here, unlike the producer, which applies them to its native sender.
     */
    public void setConnectTimeoutSec(int connectTimeoutSec) {
        this.connectTimeoutSec = connectTimeoutSec;
    }

    public void setSendTimeoutSec(int sendTimeoutSec) {
        this.sendTimeoutSec = sendTimeoutSec;
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setMaxBufferLimit(int maxBufferLimit) {
        this.maxBufferLimit = maxBufferLimit;
    }

    public void setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public synchronized void setPersistentFilePath(String persistentFilePath) {
        this.persistentFilePath = persistentFilePath;
    }

    public void setPersistentForceFlush(int persistentForceFlush) {
        this.persistentForceFlush = persistentForceFlush;
    }

    public void setPersistentMaxFileCount(int persistentMaxFileCount) {
        this.persistentMaxFileCount = persistentMaxFileCount;
    }

    public void setPersistentMaxFileSize(int persistentMaxFileSize) {
        this.persistentMaxFileSize = persistentMaxFileSize;
    }

    public void setPersistentMaxLogCount(int persistentMaxLogCount) {
        this.persistentMaxLogCount = persistentMaxLogCount;
    }

    public void setDropDelayLog(int dropDelayLog) {
        this.dropDelayLog = dropDelayLog;
    }

    public void setDropUnauthorizedLog(int dropUnauthorizedLog) {
        this.dropUnauthorizedLog = dropUnauthorizedLog;
    }

    public Context getContext() {
        return context;
    }

    public synchronized String getEndpoint() {
        return endpoint;
    }

    public synchronized String getProject() {
        return project;
    }

    public synchronized String getLogstore() {
        return logstore;
    }

    public synchronized String getAccessKeyId() {
        return accessKeyId;
    }

    public synchronized String getAccessKeySecret() {
        return accessKeySecret;
    }

    public synchronized String getSecurityToken() {
        return securityToken;
    }

    public synchronized String getTopic() {
        return topic;
    }

    public synchronized Map<String, String> getTags() {
        return new LinkedHashMap<>(tags);
    }

    public int getConnectTimeoutSec() {
        return connectTimeoutSec;
    }

    public int getSendTimeoutSec() {
        return sendTimeoutSec;
    }

    public int getPacketLogBytes() {
        return packetLogBytes;
    }

    public int getPacketLogCount() {
        return packetLogCount;
    }

    public int getPacketTimeout() {
        return packetTimeout;
    }

    public int getMaxBufferLimit() {
        return maxBufferLimit;
    }

    public int getSendThreadCount() {
        return sendThreadCount;
    }

    public int getPersistent() {
        return persistent;
    }

    public synchronized String getPersistentFilePath() {
        return persistentFilePath;
    }

    public int getPersistentForceFlush() {
        return persistentForceFlush;
    }

    public int getPersistentMaxFileCount() {
        return persistentMaxFileCount;
    }

    public int getPersistentMaxFileSize() {
        return persistentMaxFileSize;
    }

    public int getPersistentMaxLogCount() {
        return persistentMaxLogCount;
    }

    public int getDropDelayLog() {
        return dropDelayLog;
    }

    public int getDropUnauthorizedLog() {
        return dropUnauthorizedLog;
    }
}
