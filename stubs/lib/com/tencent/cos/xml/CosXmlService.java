package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.auth.QCloudCredentialProvider;

/**
 * Stands in for the Tencent COS SDK's service (the SDK is not served): a config and, when given,
 * the credential that signs its requests (none: unsigned, public reads only).
 */
public class CosXmlService {

    private final Context context;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public Context getContext() {
        return context;
    }
}
