package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stands in for the Tencent COS SDK's download task (the SDK is not served): GETs the object from
 * the stand-in's object store into the request's file (its folder made as needed), reporting
 * progress per buffer; a failed download leaves no file behind.
 */
public class COSXMLDownloadTask extends COSXMLTask {

    COSXMLDownloadTask(CosXmlService service, TransferConfig config, GetObjectRequest request) {
        super(service, config, request);
    }

    @Override
    protected CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException, IOException {
        File target = new File(((GetObjectRequest) request).getDownloadPath());
        HttpURLConnection connection = open("GET");
        try {
            check(connection);
            long total = connection.getContentLengthLong();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new CosXmlClientException("can't make " + dir);
            }
            boolean ok = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[config.getBufferSize()];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        throw new CosXmlClientException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, total);
                }
                ok = true;
            } finally {
                if (!ok) {
                    target.delete();
                }
            }
            return result(connection);
        } finally {
            connection.disconnect();
        }
    }
}
