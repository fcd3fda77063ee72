/*
 * Wraps Tencent COS uploads and downloads for the app. Each credentialed transfer first disposes
 * any earlier token request, asks TokenLoader for a Base64 credential, and builds a fresh
 * CosXmlService and TransferManager from it. It then issues a Put or Get object request and relays
 * the SDK's progress, success and failure callbacks to a TransferListener. downloadFile skips the
 * token step and uses an anonymous service. Static helpers derive bucket names, regions and an app
 * identifier from the connection environment and app type, and parse bucket and region back out of
 * COS URLs.
 */
package com.yx.basic.utils.cos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.StringDef;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.utils.DigestUtils;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.CosTokenResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class CosManager {
    private static final String TAG = "CosManager";
    private static final String ORGANIZATION = "alphasec";
    /**
     * Chosen once when the class loads, by comparing two organizations' app type with this build's, so it
     * stays fixed for the whole process.
     */
    private static final String APP_ID = Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType() ? "YOUR_COS_APP_ID_DEFAULT" : "YOUR_COS_APP_ID_ALT";
    /**
     * getDefaultRegion returns this for the prd environment and REGION for any other; both hold
     * the same value, so either branch yields the same region.
     */
    private static final String REGION_GLOBAL_PRD = "ap-hongkong";
    private static final String REGION = "ap-hongkong";
    public static final String TYPE_POST = "post";
    public static final String TYPE_GET = "get";
    public String mRequestType;
    private String mBucket;
    private String mRegion;
    /**
     * Paired with mRegion only in the credentialed service config; the anonymous service built for
     * downloadFile sets a region and no app id.
     */
    private String mAppId = APP_ID;
    /**
     * Replaced on every transfer by one of the two create methods. getPath and getFilePath read
     * its config, so they depend on a service having been built first.
     */
    private CosXmlService mCosXmlService;
    private TransferConfig mTransferConfig;
    private TokenLoader mLoader;
    private Disposable mDisposable;
    private TransferManager mTransferManager;
    /**
     * Public handles to the most recently started download and single-file upload so callers can
     * pause or cancel them; each new call overwrites them.
     */
    public COSXMLDownloadTask mCOSXMLDownloadTask;
    public COSXMLUploadTask mCOSXMLUploadTask;

    /**
     * The default region is resolved once here from the environment current at construction time.
     */
    public CosManager(String bucket, @Type String requestType) {
        this(bucket, getDefaultRegion(), requestType);
    }

    public CosManager(String bucket, String region, @Type String requestType) {
        this.mRegion = region;
        this.mBucket = bucket;
        this.mRequestType = requestType;
        //初始化转账管理类
        this.mTransferConfig = new TransferConfig.Builder().build();
        mLoader = new TokenLoader();
    }

    /**
     * Compares a local file's MD5 with a remote value after stripping all double quotes, so "abc"
     * and abc match. If hashing throws, the trace is printed and the comparison runs against the
     * initial empty string. A null remoteMd5 throws at the replace call.
     */
    public static boolean checkMD5(String remoteMd5, File file) {
        String md5 = "";
        try {
            md5 = DigestUtils.getMD5(file.getAbsolutePath());
        } catch (CosXmlClientException e) {
            e.printStackTrace();
        }
        //去掉远端md5两侧的引号
        String copy = remoteMd5.replace("\"", "");
        if (TextUtils.equals(md5, copy)) {
            return true;
        }
        return false;
    }

    /**
     * The token arrives as Base64-encoded JSON: it is decoded without line wrapping, parsed into
     * CosTokenResponse with the shared Gson, and handed to TenCloudCredentialProvider. The service
     * uses HTTPS, enables SDK debug output only in debug builds, and replaces any service and
     * manager built earlier.
     */
    private void createTransferManager(String base64Token) {
        String tokenString = new String(Base64.decode(base64Token, Base64.NO_WRAP));
        CosTokenResponse ts = SingleManager.getGson().fromJson(tokenString, CosTokenResponse.class);

        mCosXmlService = new CosXmlService(
                BaseApplication.get(),
                new CosXmlServiceConfig.Builder()
                        .setAppidAndRegion(this.mAppId, this.mRegion)
                        .isHttps(true).setDebuggable(Global.isDebugBuildMode())
                        .builder(),
                new TenCloudCredentialProvider(ts));
        mTransferManager = new TransferManager(mCosXmlService, mTransferConfig);
    }

    /**
     * Builds a service with no credential provider and no app id, only the given region, for
     * downloads that need no signed token.
     */
    private void createTransferManagerNoCredential(String region) {
        mCosXmlService = new CosXmlService(
                BaseApplication.get(),
                new CosXmlServiceConfig.Builder()
                        .setRegion(region).isHttps(true).setDebuggable(Global.isDebugBuildMode())
                        .builder());
        mTransferManager = new TransferManager(mCosXmlService, mTransferConfig);
    }

    /**
     * Maps uat and sit to DEV, and prd or any other value to PRD. A null environment value makes
     * the string switch throw NullPointerException.
     */
    public static String getAppIndentifier() {
        String value = AppConnEnvMgr.getCurrEnvValue();
        switch (value) {
            case "uat":
            case "sit":
                return "DEV";
            case "prd":
            default:
                return "PRD";
        }
    }

    /**
     * Builds "<prefix>-<stage>-hongkong". Only prd gives the prd stage; sit and every other value
     * give uat, with identical branches. Example: prd with SHIFU gives "betasec-prd-hongkong"; prd
     * with FUCHANG is not matched by any check and falls to ORGANIZATION, giving
     * "alphasec-prd-hongkong".
     */
    private static String getBucketEnv() {
        String value = AppConnEnvMgr.getCurrEnvValue();
        if (Check.isEquals(value, "prd")) {
            if (Global.getAppType() == Organization.SHIFU.getAppType()) {
                value = String.format("%s-prd-hongkong", "betasec");
            } else if (Global.getAppType() == Organization.DIYISHANGHAI.getAppType()) {
                value = String.format("%s-prd-hongkong", "gammasec");
            } else if (Global.getAppType() == Organization.FUCHANG_HS.getAppType()) {
                value = String.format("%s-prd-hongkong", "deltasec");
            } else {
                value = String.format("%s-prd-hongkong", ORGANIZATION);
            }
        } else if (Check.isEquals(value, "sit")) {
            if (Global.getAppType() == Organization.FUCHANG.getAppType() || Global.getAppType() == Organization.FUCHANG_HS.getAppType()) {
                value = String.format("%s-uat-hongkong", "deltasec");
            } else {
                value = String.format("%s-uat-hongkong", "epsilonsec");
            }
        } else {
            if (Global.getAppType() == Organization.FUCHANG.getAppType() || Global.getAppType() == Organization.FUCHANG_HS.getAppType()) {
                value = String.format("%s-uat-hongkong", "deltasec");
            } else {
                value = String.format("%s-uat-hongkong", "epsilonsec");
            }
        }

        return value;
    }

    /**
     * getCommonBucket and getConfigBucket build the same name. Example: prd for an app type not
     * named in getBucketEnv gives "web-static-alphasec-prd-hongkong-" followed by APP_ID.
     */
    public static String getUserServerBucket() {
        return String.format("web-static-%s-%s", getBucketEnv(), APP_ID);
    }

    //hq_xloge远程日志上传空间
    public static String getHqXlogBucket() {
        // Has no environment part, so the same bucket is used in every environment.
        return String.format("web-static-%s", APP_ID);
    }

    //主题相关图片空间
    public static String getTopicBucket() {
        // Always uses ORGANIZATION whatever the app type: uat and sit map to the uat bucket, and
        // prd or an unknown value to the prd bucket. A null value throws in the switch.
        String value = AppConnEnvMgr.getCurrEnvValue();
        switch (value) {
            case "uat":
            case "sit":
                value = String.format("web-static-%s-uat-hongkong-%s", ORGANIZATION, APP_ID);
                break;
            case "prd":
            default:
                value = String.format("web-static-%s-prd-hongkong-%s", ORGANIZATION, APP_ID);
                break;
        }

        return value;
    }

    //公共空间 用于提供公共头像
    public static String getCommonBucket() {
        return String.format("web-static-%s-%s", getBucketEnv(), APP_ID);
    }

    public static String getConfigBucket() {
        return String.format("web-static-%s-%s", getBucketEnv(), APP_ID);
    }

    public static String getDefaultRegion() {
        String value = AppConnEnvMgr.getCurrEnvValue();
        boolean env = Check.isEquals(value, "prd");
        return env ? REGION_GLOBAL_PRD : REGION;
    }

    public static String getRegionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getDefaultRegion();
        }
        Pattern pattern = Pattern.compile("cos.(.+).myqcloud");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return getDefaultRegion();
    }

    public static String getBucketFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getConfigBucket();
        }

        Pattern pattern = Pattern.compile("://(.+).cos");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return getConfigBucket();
    }


    /**
     * Same parsing as getRegionFromUrl, but falls back to this instance's region instead of the
     * environment default.
     */
    public String getRegion(String url) {
        if (TextUtils.isEmpty(url)) {
            return mRegion;
        }
        Pattern pattern = Pattern.compile("cos.(.+).myqcloud");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return mRegion;
    }

    /**
     * Same parsing as getBucketFromUrl, but falls back to this instance's bucket instead of
     * getConfigBucket.
     */
    public String getBucket(String url) {
        if (TextUtils.isEmpty(url)) {
            return mBucket;
        }

        Pattern pattern = Pattern.compile("://(.+).cos");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return mBucket;
    }


    /**
     * Used to build the path reported in failure callbacks. Any exception, including a null
     * service before the first transfer, yields an empty string.
     */
    public String getPath(String bucket, String cosPath) {
        try {
            return mCosXmlService.getConfig().getUrlPath(bucket, cosPath);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns a URL or path into the object key sent with the token request. Once a service exists,
     * everything through the endpoint suffix and the following character is dropped. Otherwise,
     * paths ending in "/" get a "*" wildcard, a leading slash is stripped when more slashes
     * follow, and full URLs keep only the text after "myqcloud.com/".
     */
    private String getCosPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (mCosXmlService != null) {
            int appidIndex = url.indexOf(mCosXmlService.getConfig().getEndpointSuffix());
            if (appidIndex != -1) {
                return url.substring(appidIndex + mCosXmlService.getConfig().getEndpointSuffix().length() + 1);
            }
        }

        int oxIndex = url.lastIndexOf("/");
        //表示url的地址以"/"结尾，我们的操作只是需要获取当前文件夹下所有的文件的名字
        if (url.endsWith("/")) {
            int index = url.indexOf("/");
            if (index != oxIndex) {
                return url.substring(index + 1) + "*";
            } else {
                return url + "*";
            }
        } else if (url.startsWith("/")) {
            // Example: "/a/b" becomes "a/b", while "/a" has a single slash and is returned
            // unchanged.
            int index = url.indexOf("/");
            if (index != oxIndex) {
                return url.substring(index + 1);
            } else {
                return url;
            }
        } else {
            Pattern pattern = Pattern.compile("cos.(.+).myqcloud.com/");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return url.substring(matcher.end());
            }
        }

        return url;
    }

    /**
     * 获取不带bucket和region的路径
     *
     * @param url 带bucket和region的完整路径
     */
    private String getFilePath(String url) {
        // Unlike getCosPath, this keeps the character after the endpoint suffix, so the key starts
        // with "/". It dereferences mCosXmlService without a null check, so a service must already
        // be built; both download methods build one before calling it.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int appidIndex = url.indexOf(mCosXmlService.getConfig().getEndpointSuffix());
        if (appidIndex != -1) {
            return url.substring(appidIndex + mCosXmlService.getConfig().getEndpointSuffix().length());
        }
        return url;
    }

    /**
     * 上传文件列表
     *
     * @param tag       类和文件直接的标志,可以不传 null
     * @param filePaths 需要上传的文件列表
     * @param directory 文件上传的路径 比如 images/
     * @param listener  上传结果监听回调
     */
    public void uploadFiles(String tag, String[] filePaths, String directory, TransferListener listener) {
        // The per-batch index is appended to the timestamp so files processed within the same
        // millisecond still get distinct keys.
        AtomicInteger atomicInteger = new AtomicInteger(0);
        // Drops any earlier token request so only this batch's stream is tracked in mDisposable.
        dispose();
        if (listener != null) {
            listener.onTransStart();
        }
        // onTransStart has already fired, so an empty or null list reports start followed by
        // failure.
        if (filePaths == null || filePaths.length <= 0) {
            //"上传文件为空"
            if (listener != null) {
                listener.onTransFail(mBucket, null, null, "上传文件为空");
            }
            return;
        }
        // Records started tasks so the error handler can cancel them.
        List<COSXMLUploadTask> taskList = new CopyOnWriteArrayList<>();
        // A single token is requested for the directory. On success the manager is rebuilt once
        // and each path is emitted in turn; an unsuccessful response throws, which routes to the
        // error handler.
        mDisposable = mLoader.getCosToken(getCosPath(directory), mBucket, mRegion)
                .flatMap(baseResponse -> {
                    if (baseResponse.isSuccess()) {
                        CosManager.this.createTransferManager(baseResponse.getData());
                        return Observable.fromArray(filePaths);
                    }
                    throw new IllegalStateException(" get token error");
                })
                .subscribe(filePath -> {
                    int j = atomicInteger.getAndIncrement();
                    // Example: directory "images/", timestamp T, index 0, compressed size 800x600
                    // and "photo.jpg" give "images/T0_800x600.jpg". A path with no '.' makes
                    // substring(-1) throw, which ends the stream through the error handler and
                    // cancels earlier tasks.
                    String cosPath = "" + System.currentTimeMillis() + j;
                    // The compressed copy is what gets uploaded. A null result reports a failure
                    // for that file only, and the remaining files continue.
                    String compressImage = ImageUtils.compressImage(filePath);
                    if (compressImage != null) {
                        int[] bitmapSize = ImageUtils.getBitmapSize(compressImage);
                        String size = "";
                        if (bitmapSize != null) {
                            size = "_" + bitmapSize[0] + "x" + bitmapSize[1];
                        }
                        cosPath = directory + cosPath + size + filePath.substring(filePath.lastIndexOf('.'));

                        //本地文件路径 PutObjectRequest("examplebucket", cosPath, path)
                        PutObjectRequest putObjectRequest = new PutObjectRequest(mBucket, cosPath, compressImage);
                        //设置防盗链
                        putObjectRequest.setRequestHeaders("Referer", "*.appsite.example", false);
                        // No uploadId is passed, so each file starts a fresh upload. Only results
                        // are relayed in batch mode, not progress, and each file fires its own
                        // onTransSuccess or onTransFail.
                        COSXMLUploadTask taskObj = mTransferManager.upload(putObjectRequest, null);
                        taskList.add(taskObj);
                        taskObj.setCosXmlResultListener(new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                if (listener != null) {
                                    listener.onTransSuccess(result);
                                }
                            }

                            @Override
                            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                                if (listener != null) {
                                    listener.onTransFail(mBucket, null, null, "upload failed");
                                }
                            }
                        });
                    } else {
                        //文件路径错误
                        if (listener != null) {
                            listener.onTransFail(mBucket, null, null, "file path error");
                        }
                    }
                }, throwable -> {
                    // Cancels every task already handed to the TransferManager before reporting
                    // the error.
                    for (COSXMLUploadTask t : taskList) {
                        t.cancel();
                    }
                    if (listener != null) {
                        listener.onTransFail(mBucket, null, null, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * 上传单个文件
     *
     * @param directory 未使用
     * @param cosPath   文件在COS上的路径
     * @param filePath  文件的绝对路径
     * @param uploadId  分片上传的uploadId,可以为null
     * @param listener  上传结果监听回调
     */
    public void uploadFile(String directory, String cosPath, String filePath, String uploadId, TransferListener listener) {
        dispose();
        if (listener != null) {
            listener.onTransStart();
        }
        // The token is scoped to this object key. The uploadId, when non-null, lets the SDK resume
        // an existing multipart upload.
        mDisposable = mLoader.getCosToken(getCosPath(cosPath), mBucket, mRegion)
                .subscribe(baseResponse -> {
                    if (baseResponse.isSuccess()) {
                        CosManager.this.createTransferManager(baseResponse.getData());
                        //本地文件路径 PutObjectRequest("examplebucket", cosPath, path)
                        PutObjectRequest putObjectRequest = new PutObjectRequest(mBucket, cosPath, filePath);
                        //设置防盗链
                        putObjectRequest.setRequestHeaders("Referer", "*.appsite.example", false);
                        //开始上传 返回上传任务
                        mCOSXMLUploadTask = mTransferManager.upload(putObjectRequest, uploadId);
                        mCOSXMLUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                            @Override
                            public void onProgress(long progress, long max) {
                                if (listener != null) {
                                    listener.onTransProgress(progress, max);
                                }
                            }
                        });
                        mCOSXMLUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                if (listener != null) {
                                    listener.onTransSuccess(result);
                                }
                            }

                            @Override
                            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                                if (listener != null) {
                                    // Failures report the full URL path from getPath, plus the
                                    // SDK's client and service exceptions.
                                    listener.onTransFail(getPath(mBucket, cosPath), exception, serviceException, "");
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            // A token response that is not successful reports the server's message
                            // and starts no upload.
                            listener.onTransFail(getPath(mBucket, cosPath), null, null, baseResponse.getMsg());
                        }
                    }
                }, throwable -> {
                    YXLog.e(TAG, throwable);
                    if (listener != null) {
                        listener.onTransFail(getPath(mBucket, cosPath), null, null, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Needs no token and does not dispose earlier requests or call onTransStart. Region and bucket
     * come from the URL, falling back to this instance's values, and the key comes from
     * getFilePath after the anonymous service is built.
     */
    public void downloadFile(Context context, String cosPath, String savedDirPath, String savedFileName, TransferListener transferListener) {
        String region = getRegion(cosPath);
        createTransferManagerNoCredential(region);
        String bucket = getBucket(cosPath);

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, getFilePath(cosPath), savedDirPath, savedFileName);
        // A failure to set the header is swallowed, so the download proceeds without it.
        try {
            //设置防盗链
            getObjectRequest.setRequestHeaders("Referer", "*.appsite.example", false);
        } catch (CosXmlClientException e) {
        }
        mCOSXMLDownloadTask = mTransferManager.download(context, getObjectRequest);
        mCOSXMLDownloadTask.setCosXmlProgressListener((progress, max) -> {
            if (transferListener != null) {
                transferListener.onTransProgress(progress, max);
            }
        });
        mCOSXMLDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                if (transferListener != null) {
                    transferListener.onTransSuccess(result);
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if (transferListener != null) {
                    transferListener.onTransFail(getPath(mBucket, cosPath), exception, serviceException, null);
                }
            }
        });
    }

    /**
     * Downloads into "<name>_temp" and renames it to the final name only on success, so a partial
     * download never carries the final name. A stale temp file is deleted first.
     */
    public void downloadFileWithToken(Context context, String cosPath, String savedDirPath, String savedFileName, final TransferListener listener) {
        final String tempName = savedFileName + "_temp";
        final File tempFile = new File(savedDirPath, tempName);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        dispose();
        if (listener != null) {
            listener.onTransStart();
        }
        // Bucket and region for the token request are parsed from the URL, falling back to this
        // instance's values.
        mDisposable = mLoader.getCosToken(getCosPath(cosPath), getBucket(cosPath), getRegion(cosPath))
                .subscribe(baseResponse -> {
                    if (baseResponse.isSuccess()) {
                        CosManager.this.createTransferManager(baseResponse.getData());
                        String bucket = getBucket(cosPath);
                        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, getFilePath(cosPath), savedDirPath, tempName);
                        //设置防盗链
                        getObjectRequest.setRequestHeaders("Referer", "*.appsite.example", false);
                        mCOSXMLDownloadTask = mTransferManager.download(context, getObjectRequest);
                        mCOSXMLDownloadTask.setCosXmlProgressListener((progress, max) -> {
                            if (listener != null) {
                                listener.onTransProgress(progress, max);
                            }
                        });
                        mCOSXMLDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                            @Override
                            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                                File lastFile = new File(savedDirPath, savedFileName);
                                // The rename happens before onTransSuccess, so the listener sees
                                // the file under its final name.
                                tempFile.renameTo(lastFile);
                                if (listener != null) {
                                    listener.onTransSuccess(result);
                                }
                            }

                            @Override
                            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                                if (listener != null) {
                                    listener.onTransFail(getPath(mBucket, cosPath), exception, serviceException, null);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onTransFail(getPath(mBucket, cosPath), null, null, baseResponse.getMsg());
                        }
                    }
                }, throwable -> {
                    YXLog.e(TAG, throwable);
                    if (listener != null) {
                        listener.onTransFail(getPath(mBucket, cosPath), null, null, throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Stops only the token request and its downstream handling; upload or download tasks already
     * handed to the TransferManager keep running.
     */
    public void dispose() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Callbacks shared by every transfer method. The msg argument of onTransFail may be null,
     * empty, a server message or an exception message, depending on the caller.
     */
    public interface TransferListener {
        /**
         * 上传下载过程开始的时候回调
         */
        void onTransStart();


        /**
         * 上传下载过程进度
         *
         * @param complete 上传完成的进度
         * @param total    总进度
         */
        void onTransProgress(long complete, long total);


        /**
         * 上传下载成功
         *
         * @param result cos提供的result
         */
        void onTransSuccess(CosXmlResult result);


        /**
         * 上传下载失败
         *
         * @param path             COS路径
         * @param clientException  客户端异常
         * @param serviceException 服务端异常
         */
        void onTransFail(String path, CosXmlClientException clientException, CosXmlServiceException serviceException, String msg);
    }

    /**
     * Casts mBaseServices to TokenService, so the services object supplied by BaseLoader must
     * implement that interface.
     */
    public static class TokenLoader extends BaseLoader<TokenLoader.TokenService> {

        interface TokenService {
            @Deprecated
            @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: trade_center_inner"})
            @GET("{pathSuffix}")
            Observable<BaseResponse<CosTokenResponse>> getCosToken(@Path(value = "pathSuffix", encoded = true) String url, @Query("appIndentifier") String appIndentifier);

            @Deprecated
            @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: trade_center_inner"})
            @POST("{pathSuffix}")
            Observable<BaseResponse<CosTokenResponse>> postCosToken(@Path(value = "pathSuffix", encoded = true) String url, @Query("appIndentifier") String appIndentifier);

            /**
             * Current endpoint: posts the key, bucket and region, and returns the credential as a
             * Base64 string that createTransferManager decodes.
             */
            @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: trade_center"})
            @POST("/intel-trade/api/account/get-file-cred-app/v2")
            Observable<BaseResponse<String>> getCosToken(@Body CosTokenRequest request);
        }

        /**
         * @param pathSuffix  bucket的相对位置 只用于需要用户账号的用户空间
         * @param requestType 请求方式
         * @return
         */
        @Deprecated
        public Observable<BaseResponse<CosTokenResponse>> getCosToken(String pathSuffix, @Type String requestType) {
            // Anything other than TYPE_POST, including null, sends a GET. Both branches subscribe
            // on the io scheduler.
            if (TextUtils.equals(requestType, CosManager.TYPE_POST)) {
                return ((TokenService) mBaseServices).postCosToken(pathSuffix, CosManager.getAppIndentifier()).subscribeOn(Schedulers.io());
            } else {
                return ((TokenService) mBaseServices).getCosToken(pathSuffix, CosManager.getAppIndentifier()).subscribeOn(Schedulers.io());
            }
        }

        /**
         * Applies no subscribeOn, unlike the deprecated overload.
         */
        public Observable<BaseResponse<String>> getCosToken(String cosPath, String bucket, String region) {
            CosTokenRequest body = new CosTokenRequest(cosPath, bucket, region);
            return ((TokenService) mBaseServices).getCosToken(body);
        }
    }

    /**
     * Restricts requestType arguments to TYPE_GET or TYPE_POST at lint time.
     */
    @StringDef({TYPE_GET, TYPE_POST})
    @interface Type {
    }
}
