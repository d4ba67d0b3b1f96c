// Stand-in for the Aliyun log service producer (com.aliyun.sls.android.producer, native): writes each log to the persistent file and answers with the producer's result codes.
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Deflater;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    /**
     * Writes the log (its contents plus __time__, __topic__ and __tag__: fields) as one JSON line to
     * the persistent file, then reports the send: LOG_PRODUCER_PARAMETERS_INVALID without
     * endpoint/project/logstore, LOG_PRODUCER_SEND_UNAUTHORIZED without access key, else OK.
     */
    public LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("__time__", log.getLogTime());
            line.put("__topic__", config.getTopic() == null ? "" : config.getTopic());
            for (Map.Entry<String, String> tag : config.getTags().entrySet()) {
                line.put("__tag__:" + tag.getKey(), tag.getValue());
            }
            for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
                line.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        // Each log becomes one JSON line appended to a single file that is never rotated or
        // capped; the config's max file count, size and log count go unread here, whereas the
        // producer applies them.
        if (config.getPersistent() != 0) {
            String path = config.getPersistentFilePath();
            if (TextUtils.isEmpty(path)) {
                return LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
            }
            synchronized (LogProducerClient.class) {
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(bytes);
                } catch (IOException e) {
                    return LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
                }
            }
        }
        // The callback runs here, on the caller's thread before addLog returns, and nothing leaves
        // the device; the real producer sends in batches from its own threads and calls back from
        // there.
        send(bytes);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send(byte[] bytes) {
        if (callback == null) {
            return;
        }
        LogProducerResult result;
        String message;
        if (TextUtils.isEmpty(config.getEndpoint()) || TextUtils.isEmpty(config.getProject())
                || TextUtils.isEmpty(config.getLogstore())) {
            result = LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
            message = "endpoint, project or logstore is empty";
        } else if (TextUtils.isEmpty(config.getAccessKeyId()) || TextUtils.isEmpty(config.getAccessKeySecret())) {
            result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
            message = "no access key";
        } else {
            result = LogProducerResult.LOG_PRODUCER_OK;
            message = "";
        }
        String reqId = result.isLogProducerResultOk() ? UUID.randomUUID().toString() : "";
        callback.onCall(result.getCode(), reqId, message, bytes.length, compressedSize(bytes));
    }

    private static int compressedSize(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        byte[] buffer = new byte[1024];
        int size = 0;
        while (!deflater.finished()) {
            size += deflater.deflate(buffer);
        }
        deflater.end();
        return size;
    }
}
