package com.tencent.cos.xml.listener;

/**
 * Stands in for the Tencent COS SDK's progress listener (the SDK is not served): bytes moved so
 * far of the total.
 */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
