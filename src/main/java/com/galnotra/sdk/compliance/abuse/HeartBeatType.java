/*
 * Names the heartbeat results passed to HeartBeatCallback. Each constant carries the matching int
 * code from HeartBeatConstants.
 */
package com.galnotra.sdk.compliance.abuse;

import java.io.Serializable;

public enum HeartBeatType implements Serializable
{
    TYPE_NORMAL(HeartBeatConstants.TYPE_VALUE_NORMAL),
    TYPE_GUEST_TIMEOUT(HeartBeatConstants.TYPE_VALUE_GUEST_TIMEOUT),
    TYPE_CHILDREN_TIMEOUT(HeartBeatConstants.TYPE_VALUE_CHILDREN_TIMEOUT),
    TYPE_CHILDREN_FORBIDDEN(HeartBeatConstants.TYPE_VALUE_CHILDREN_FORBIDDEN),
    TYPE_AGE_LIMIT(HeartBeatConstants.TYPE_VALUE_AGE_LIMIT)
    ;
    /**
     * HeartBeatManager maps the server's online_limit strings to these same int codes before
     * choosing a constant, so the two must stay in step.
     */
    public int type;
    HeartBeatType(int _type)
    {
        type=_type;
    }

    public interface HeartBeatConstants
    {
        /** 枚举-正常*/
        int TYPE_VALUE_NORMAL=0;
        int TYPE_VALUE_GUEST_TIMEOUT=1;
        int TYPE_VALUE_CHILDREN_TIMEOUT=2;
        int TYPE_VALUE_CHILDREN_FORBIDDEN=3;
        /** 年龄限制*/
        int TYPE_VALUE_AGE_LIMIT=4;
    }
}
