package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.auth.QCloudCredentialProvider;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Tencent COS SDK's transfer task (the SDK is not served): one HTTP transfer of
 * an object on its own thread. A credential signs the request (headers x-cos-secret-id,
 * x-cos-security-token, x-cos-signature = hex HMAC-SHA256(key, "METHOD\n/bucket/key")). The result
 * is given once to the result listener, also when the listener is set after the end.
 */
public abstract class COSXMLTask {

    protected final CosXmlService service;
    protected final TransferConfig config;
    protected final CosXmlRequest request;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private volatile boolean cancelled;
    private boolean finished;
    private boolean delivered;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLTask(CosXmlService service, TransferConfig config, CosXmlRequest request) {
        this.service = service;
        this.config = config;
        this.request = request;
    }

    void start() {
        Thread thread = new Thread(this::run, "cos-transfer");
        thread.setDaemon(true);
        thread.start();
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
        }
        deliver();
    }

    /** Stops the transfer; its listener hears of no result after this. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Moves the bytes and returns the result; throws on failure. */
    protected abstract CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException, IOException;

    private void run() {
        CosXmlResult ok = null;
        CosXmlClientException client = null;
        CosXmlServiceException server = null;
        try {
            ok = transfer();
        } catch (CosXmlClientException e) {
            client = e;
        } catch (CosXmlServiceException e) {
            server = e;
        } catch (IOException | RuntimeException e) {
            client = new CosXmlClientException(String.valueOf(e.getMessage()), e);
        }
        synchronized (this) {
            result = ok;
            clientException = client;
            serviceException = server;
            finished = true;
        }
        deliver();
    }

    private void deliver() {
        CosXmlResultListener listener;
        synchronized (this) {
            if (!finished || delivered || resultListener == null || cancelled) {
                return;
            }
            delivered = true;
            listener = resultListener;
        }
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }

    protected void progress(long complete, long target) {
        CosXmlProgressListener listener = progressListener;
        if (listener != null && !cancelled) {
            listener.onProgress(complete, target);
        }
    }

    protected String key() {
        String key = request.getCosPath() == null ? "" : request.getCosPath();
        return key.replaceAll("^/+", "");
    }

    /** An open connection to the object, signed when the service has a credential. */
    protected HttpURLConnection open(String method) throws IOException, CosXmlClientException {
        String url = service.getConfig().getUrlPath(request.getBucket(), key());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        QCloudCredentialProvider credential = service.getCredentialProvider();
        if (credential != null) {
            if (credential.getExpiredTime() > 0 && System.currentTimeMillis() / 1000 > credential.getExpiredTime()) {
                throw new CosXmlClientException("credential expired");
            }
            // The library signs with HMAC-SHA1 in an Authorization header. This stub instead sends
            // its own x-cos-signature header, an HMAC-SHA256 over the method and the path only.
            connection.setRequestProperty("x-cos-secret-id", credential.getSecretId());
            connection.setRequestProperty("x-cos-security-token", credential.getSessionToken());
            connection.setRequestProperty("x-cos-signature",
                    sign(credential.getSecretKey(), method + "\n/" + request.getBucket() + "/" + key()));
        }
        return connection;
    }

    /** Throws the server's error for a status of 400 or more. */
    protected void check(HttpURLConnection connection) throws IOException, CosXmlServiceException {
        int status = connection.getResponseCode();
        if (status >= 400) {
            String body = "";
            InputStream err = connection.getErrorStream();
            if (err != null) {
                try (InputStream in = err) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toString(StandardCharsets.UTF_8.name());
                }
            }
            throw new CosXmlServiceException(status, body.isEmpty() ? "HTTP " + status : body);
        }
    }

    protected CosXmlResult result(HttpURLConnection connection) throws IOException {
        CosXmlResult r = new CosXmlResult();
        r.httpCode = connection.getResponseCode();
        r.httpMessage = connection.getResponseMessage();
        r.accessUrl = service.getConfig().getUrlPath(request.getBucket(), key());
        r.eTag = connection.getHeaderField("ETag");
        return r;
    }

    private static String sign(String key, String text) throws CosXmlClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new CosXmlClientException("signing failed", e);
        }
    }
}
