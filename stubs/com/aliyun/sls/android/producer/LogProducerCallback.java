// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer, native): send result callback.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
