package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stands in for the Tencent COS SDK's upload task (the SDK is not served): PUTs the request's file
 * to the stand-in's object store, reporting progress per buffer.
 */
public class COSXMLUploadTask extends COSXMLTask {

    COSXMLUploadTask(CosXmlService service, TransferConfig config, PutObjectRequest request) {
        super(service, config, request);
    }

    @Override
    protected CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException, IOException {
        String src = ((PutObjectRequest) request).getSrcPath();
        File file = src == null ? null : new File(src);
        if (file == null || !file.isFile()) {
            throw new CosXmlClientException("no such file: " + src);
        }
        long total = file.length();
        HttpURLConnection connection = open("PUT");
        connection.setDoOutput(true);
        // Sends the whole file as one fixed-length PUT, whatever its size, whereas the SDK's
        // upload task uploads files above its configured size in parts as a multipart upload.
        connection.setFixedLengthStreamingMode(total);
        try {
            long done = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[config.getBufferSize()];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        throw new CosXmlClientException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, total);
                }
            }
            check(connection);
            return result(connection);
        } finally {
            connection.disconnect();
        }
    }
}
