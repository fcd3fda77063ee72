package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.io.File;

/**
 * Stands in for the Tencent COS SDK's download request (the SDK is not served): the object at
 * bucket/cosPath, written to savePath/saveFileName.
 */
public class GetObjectRequest extends CosXmlRequest {

    private final String savePath;
    private final String saveFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath, String saveFileName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.saveFileName = saveFileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    /** The file the object is written to. */
    public String getDownloadPath() {
        return new File(savePath, saveFileName).getPath();
    }
}
