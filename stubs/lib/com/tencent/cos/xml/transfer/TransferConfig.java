package com.tencent.cos.xml.transfer;

/**
 * Stands in for the Tencent COS SDK's transfer settings (the SDK is not served): the buffer size
 * in which transfers move and report progress.
 */
public class TransferConfig {

    private final int bufferSize;

    private TransferConfig(Builder builder) {
        this.bufferSize = builder.bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public static class Builder {
        private final int bufferSize = 64 * 1024;

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
