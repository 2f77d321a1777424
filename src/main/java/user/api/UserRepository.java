/*
 * Turns UserApi calls into LiveData results for the UI. Most methods create a fresh
 * MutableLiveData, build a UserApi against one base URL through ApiFactory, enqueue the call and
 * set one value from the callback. Success publishes the parsed body, while a non-2xx status or a
 * transport failure publishes a result object with result 0 and an error message. The three
 * login-info methods instead return the Retrofit LiveData as is, so their errors arrive inside
 * ApiResponse. Signed requests hash their parameters concatenated with the shared static signSalt,
 * which is read at call time.
 */
package user.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.library.exception.MessageException;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.to.TMsg;

import app.core.base.error.ErrorMessageUtils;
import core.network.ApiFactory;
import app.core.base.net.ApiResponse;
import app.core.base.net.converter.ResponseBodyConverter;
import app.core.feature.user.ProgressRequestBody;
import app.core.feature.user.UploadListener;
import app.core.feature.image.ImageUtils;
import lib.net.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRepository {

    // 接口签名用的盐值
    public static String signSalt = "YOUR_SIGN_SALT";

    /***
     * 获取用户积分
     */
    public LiveData<ResponseResult<Integral>> getPointsInfo() {
        // A raw MutableLiveData lets the callbacks store untyped ResponseResult objects, such as
        // the one from buildErrorResult, in the typed LiveData returned below. setValue throws off
        // the main thread, so this relies on the callbacks being delivered there, as Retrofit's
        // default Android callback executor does.
        final MutableLiveData liveData = new MutableLiveData();
        UserApi userApi = ApiFactory.create(UserApi.recUrl, true).create(UserApi.class);
        // enqueue returns at once, and the LiveData stays empty until one of the callbacks below
        // sets a value, so observers get nothing before the request ends.
        userApi.getPointsInfo().enqueue(new Callback<ResponseResult<Integral>>() {
            @Override
            public void onResponse(Call<ResponseResult<Integral>> call, Response<ResponseResult<Integral>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<Integral> resultResult = response.body();
                    // A successful status with no body yields a default-constructed result. Unlike
                    // the other methods, result is not set to 0 here, so it keeps whatever
                    // ResponseResult starts with.
                    if (resultResult == null) {
                        resultResult = new ResponseResult<>();
                    }
                    liveData.setValue(resultResult);
                } else {
                    // On a non-2xx status the body is not used, and a result with result 0 and a
                    // fixed network-error message is published instead.
                    ResponseResult<Integral> resultResult = new ResponseResult<>();
                    resultResult.setResult(0);
                    resultResult.setErrorMsg("网络异常");
                    liveData.setValue(resultResult);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<Integral>> call, Throwable throwable) {
                // Transport and conversion failures take their message from ErrorMessageUtils
                // through buildErrorResult.
                ResponseResult<Integral> responseResult = buildErrorResult(throwable);
                liveData.setValue(responseResult);
            }
        });
        return liveData;
    }

    /***
     * 获取用户信息
     */
    public LiveData<ResponseResult<UnitAccountData>> getExtendUserInfo(String puid) {
        // The signature is the hash of the puid followed by signSalt; for example, puid 42 hashes
        // the string 42 plus the salt. A null puid is concatenated as the text null.
        String hash = HashUtils.hash(puid + signSalt);
        final MutableLiveData liveData = new MutableLiveData();
        UserApi userApi = ApiFactory.create(UserApi.passportUrl).create(UserApi.class);
        // The puid goes out as the uid query parameter and the hash as enc, and last and original
        // are both fixed at 1.
        userApi.getExtendUserInfo(puid, hash, 1, 1).enqueue(new Callback<ResponseResult<UnitAccountData>>() {
            @Override
            public void onResponse(Call<ResponseResult<UnitAccountData>> call, Response<ResponseResult<UnitAccountData>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<UnitAccountData> resultResult = response.body();
                    if (resultResult == null) {
                        resultResult = new ResponseResult<>();
                        resultResult.setResult(0);
                    }
                    liveData.setValue(resultResult);
                } else {
                    ResponseResult<UnitAccountData> resultResult = new ResponseResult<>();
                    resultResult.setResult(0);
                    resultResult.setErrorMsg("网络异常");
                    liveData.setValue(resultResult);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<UnitAccountData>> call, Throwable throwable) {
                ResponseResult<UnitAccountData> responseResult = buildErrorResult(throwable);
                liveData.setValue(responseResult);
            }
        });
        return liveData;
    }


    /***
     * 获取用户信息
     */
    public LiveData<TMsg<UserProfile>> getUserProfile(String myPuid, String puid, String uid) {
        final MutableLiveData liveData = new MutableLiveData();
        UserApi userApi = ApiFactory.create(UserApi.userYdUrl, true).create(UserApi.class);
        // Requests the same path as GroupApi.getUserProfile, but through a Call, so every outcome
        // is flattened into a TMsg, with result 0 on failure.
        userApi.getUser(myPuid, puid, uid).enqueue(new Callback<TMsg<UserProfile>>() {
            @Override
            public void onResponse(Call<TMsg<UserProfile>> call, Response<TMsg<UserProfile>> response) {
                if (response.isSuccessful()) {
                    TMsg<UserProfile> resultResult = response.body();
                    if (resultResult == null) {
                        resultResult = new TMsg<>();
                        resultResult.setResult(0);
                    }
                    liveData.setValue(resultResult);
                } else {
                    TMsg<UserProfile> resultResult = new TMsg<>();
                    resultResult.setResult(0);
                    resultResult.setErrorMsg("网络异常");
                    liveData.setValue(resultResult);
                }
            }

            @Override
            public void onFailure(Call<TMsg<UserProfile>> call, Throwable throwable) {
                // Builds the TMsg inline because buildErrorResult only produces ResponseResult.
                String message = ErrorMessageUtils.getErrorMessage(throwable);
                TMsg<UserProfile> resultResult = new TMsg<>();
                resultResult.setResult(0);
                resultResult.setErrorMsg(message);
                liveData.setValue(resultResult);
            }
        });
        return liveData;
    }

    /**
     * 提交表单
     */
    public LiveData<ResponseResult> submitForm(Map<String, String> formMap) {
        final MutableLiveData liveData = new MutableLiveData();
        // The form map is sent as URL-encoded fields exactly as given, with no signature added.
        UserApi userApi = ApiFactory.create(UserApi.learnUrl, true).create(UserApi.class);
        userApi.updateUser(formMap).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    ResponseResult responseResult = response.body();
                    if (responseResult == null) {
                        responseResult = new ResponseResult();
                        responseResult.setResult(0);
                    }
                    liveData.setValue(responseResult);
                } else {
                    // A non-2xx status is passed through buildErrorResult as a MessageException,
                    // so its text comes from ErrorMessageUtils, as it does on transport failures.
                    ResponseResult responseResult = buildErrorResult(new MessageException("网络异常"));
                    liveData.setValue(responseResult);
                }

            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable throwable) {
                ResponseResult responseResult = buildErrorResult(throwable);
                liveData.setValue(responseResult);
            }
        });
        return liveData;
    }


    /**
     * 获取用户钱包余额
     *
     * @param puid 需要查看人的puid
     */
    public LiveData<ResponseResult<String>> getWalletBalance(String puid) {
        final MutableLiveData liveData = new MutableLiveData();
        UserApi userApi = ApiFactory.create(UserApi.moneyUrl, true).create(UserApi.class);
        userApi.getWalletBalance(puid).enqueue(new Callback<ResponseResult<String>>() {
            @Override
            public void onResponse(Call<ResponseResult<String>> call, Response<ResponseResult<String>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<String> resultResult = response.body();
                    if (resultResult == null) {
                        resultResult = new ResponseResult<>();
                        resultResult.setResult(0);
                    }
                    liveData.setValue(resultResult);
                } else {
                    ResponseResult<String> resultResult = new ResponseResult<>();
                    resultResult.setResult(0);
                    resultResult.setErrorMsg("网络异常");
                    liveData.setValue(resultResult);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<String>> call, Throwable throwable) {
                ResponseResult<String> responseResult = buildErrorResult(throwable);
                liveData.setValue(responseResult);
            }
        });
        return liveData;
    }




    /**
     * 修改绑定手机号码
     */
    public LiveData<PhoneEditResult> changePhone(Context context, String countrycode, String phone, String rcode) {
        final MutableLiveData liveData = new MutableLiveData();
        // Unlike most methods, the factory is called here without the second argument.
        UserApi userApi = ApiFactory.create(UserApi.passportApiUrl).create(UserApi.class);
        userApi.changePhone(countrycode, phone, rcode).enqueue(new Callback<PhoneEditResult>() {
            @Override
            public void onResponse(Call<PhoneEditResult> call, Response<PhoneEditResult> response) {
                if (response.isSuccessful()) {
                    PhoneEditResult phoneEditResult = response.body();
                    if (phoneEditResult == null) {
                        phoneEditResult = new PhoneEditResult();
                        phoneEditResult.setResult(0);
                    }
                    liveData.setValue(phoneEditResult);
                } else {
                    PhoneEditResult phoneEditResult = new PhoneEditResult();
                    phoneEditResult.setResult(0);
                    phoneEditResult.setErrorMsg("网络异常");
                    liveData.setValue(phoneEditResult);
                }
            }

            @Override
            public void onFailure(Call<PhoneEditResult> call, Throwable throwable) {
                String errorMsg = ErrorMessageUtils.getErrorMessage(throwable);
                PhoneEditResult phoneEditResult = new PhoneEditResult();
                phoneEditResult.setResult(0);
                phoneEditResult.setErrorMsg(errorMsg);
                liveData.setValue(phoneEditResult);
            }
        });

        return liveData;
    }


    /**
     * 获取mooc的数据
     */
    public LiveData<ResponseResult> fetchMoocData() {
        final MutableLiveData liveData = new MutableLiveData();
        // A custom converter replaces parsing: the whole body is read into rawData as one string
        // and no other field is filled, so callers must read rawData. An IOException while reading
        // is delivered to onFailure.
        UserApi userApi = ApiFactory.builder().converter(new ResponseBodyConverter<ResponseResult>() {
            @Override
            public ResponseResult convert(ResponseBody responseBody) throws IOException {
                ResponseResult responseResult = new ResponseResult();
                responseResult.setRawData(responseBody.string());
                return responseResult;
            }
        }).baseUrl(UserApi.moocApiUrl).create(UserApi.class);
        userApi.isOpenFace().enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    ResponseResult responseResult = response.body();
                    if (responseResult == null) {
                        responseResult = new ResponseResult();
                        responseResult.setResult(0);
                    }
                    liveData.setValue(responseResult);
                } else {
                    ResponseResult responseResult = buildErrorResult(new MessageException("网络异常"));
                    liveData.setValue(responseResult);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable throwable) {
                ResponseResult responseResult = buildErrorResult(throwable);
                liveData.setValue(responseResult);
            }
        });
        return liveData;

    }

    public LiveData<ReponseResult> queryResponse(Context context, String url) {
        final MutableLiveData liveData = new MutableLiveData();
        // The url argument goes through @Url, so an absolute URL replaces the plain-http passport
        // base and a relative one resolves against it.
        UserApi userApi = ApiFactory.create(UserApi.passportApiHttpUrl).create(UserApi.class);
        userApi.queryResponse(url).enqueue(new Callback<ReponseResult>() {
            @Override
            public void onResponse(Call<ReponseResult> call, Response<ReponseResult> response) {
                if (response.isSuccessful()) {
                    ReponseResult reponseResult = response.body();
                    if (reponseResult == null) {
                        reponseResult = new ReponseResult();
                        reponseResult.setResult(0);
                    }
                    liveData.setValue(reponseResult);
                } else {
                    ReponseResult reponseResult = new ReponseResult();
                    reponseResult.setResult(0);
                    reponseResult.setErrorMsg("网络异常");
                    liveData.setValue(reponseResult);
                }
            }

            @Override
            public void onFailure(Call<ReponseResult> call, Throwable throwable) {
                String errorMsg = ErrorMessageUtils.getErrorMessage(throwable);
                ReponseResult reponseResult = new ReponseResult();
                reponseResult.setResult(0);
                reponseResult.setErrorMsg(errorMsg);
                liveData.setValue(reponseResult);
            }
        });
        return liveData;

    }


    /**
     * 上传头像
     */
    public LiveData<TMsg<String>> uploadHead(String uid, String imagePath, UploadListener listener) {
        final MutableLiveData liveData = new MutableLiveData();
        //创建file对象，用于存放选择的照片
        File file = new File(imagePath);
        //为file建立RequestBody实例
        ProgressRequestBody requestFile = new ProgressRequestBody(imagePath);
        // The listener is attached before the body goes into the request, so it is already in
        // place when the upload starts writing.
        requestFile.setListener(listener);
        // Builds two form parts: the image under the key file, named after the file, and the uid
        // as a plain text field.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)                                                   //表单类型
                .addFormDataPart("file", file.getName(), requestFile)  //一个是请求键，一个是文件名,写什么都行，最后一个是RequestBody类型的文件
                .addFormDataPart("uid", uid)                                                      //请求键，值
                .build();
        UserApi userApi = ApiFactory.create(UserApi.learnUrl, true).create(UserApi.class);
        userApi.uploadHead(multipartBody).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    TMsg<String> tMsg = response.body();
                    if (tMsg == null) {
                        tMsg = new TMsg<>();
                        tMsg.setResult(0);
                    }
                    liveData.setValue(tMsg);
                } else {
                    TMsg<String> tMsg = new TMsg<>();
                    tMsg.setResult(0);
                    tMsg.setErrorMsg("网络异常");
                    liveData.setValue(tMsg);
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable throwable) {
                String errorMsg = ErrorMessageUtils.getErrorMessage(throwable);
                TMsg<String> tMsg = new TMsg<>();
                tMsg.setResult(0);
                tMsg.setErrorMsg(errorMsg);
                liveData.setValue(tMsg);
            }
        });

        return liveData;

    }


    /**
     * 删除登录者信息
     */
    public LiveData<ApiResponse<ResponseResult>> removeLoginInfo(String fid, String loginName, String enc) {
        // 签名：三个参数依次拼接盐值后取哈希
        String hash = HashUtils.hash(fid + loginName + enc + signSalt);
        // The caller's enc is never sent; only the hash built above goes out as enc. For example,
        // fid a, loginName b and enc c hash the string abc plus the salt. Errors stay inside
        // ApiResponse rather than becoming result-0 objects.
        UserApi userApi = ApiFactory.createSecure(UserApi.passportUrl).create(UserApi.class);
        return userApi.removeLoginInfo(fid, loginName, hash);
    }


    public LiveData<ApiResponse<String>> getRecoverLoginInfo(String puid) {
        // Only the hash of the puid plus signSalt is sent; the puid is not a request parameter
        // here.
        String enc = HashUtils.hash(puid + signSalt);
        UserApi userApi = ApiFactory.createSecure(UserApi.passportUrl).create(UserApi.class);
        return userApi.getRecoverLoginInfo(enc);
    }

    /**
     * @param recoverId 换手机号code
     */
    public LiveData<ApiResponse<ResponseResult>> recoverLoginInfo(String recoverId, String puid) {
        // The concatenation order is puid, then recoverId, then signSalt, and swapping the first
        // two changes the hash. recoverId is also sent on its own in plain text.
        String enc = HashUtils.hash(puid + recoverId + signSalt);
        UserApi userApi = ApiFactory.createSecure(UserApi.passportUrl).create(UserApi.class);
        return userApi.recoverLoginInfo(recoverId, enc);
    }


    /**
     * Shared failure builder: it returns an untyped ResponseResult with result 0 and the message
     * ErrorMessageUtils extracts, which callers assign to typed results by unchecked conversion.
     */
    private ResponseResult buildErrorResult(Throwable throwable) {
        String errorMsg = ErrorMessageUtils.getErrorMessage(throwable);
        ResponseResult responseResult = new ResponseResult();
        responseResult.setResult(0);
        responseResult.setErrorMsg(errorMsg);
        return responseResult;
    }
    // 上传图片 请求接口
    public LiveData<String> uploadImageData(String url, File file) {
        // This LiveData is typed and updated with postValue on every path, so it works from any
        // thread, including the early return before any request.
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        // A null or missing file, or a path that is not a regular file such as a directory,
        // publishes an empty string and sends no request.
        if (file == null || !file.exists() || !file.isFile()) {
            liveData.postValue("");
            return liveData;
        }
        try {
            // The whole image is read and Base64-encoded in memory before sending. Any exception
            // here or while building the request is caught below and publishes an empty string.
            String base64Data = ImageUtils.toBase64(file.getAbsolutePath());
            Map<String, String> params = new HashMap<>();
            params.put("imageData", base64Data);
            // Both timeouts are set to Integer.MAX_VALUE. url goes through @Url, so an absolute
            // url replaces the fixed base and a relative one resolves against it.
            ApiFactory.builder()
                    .connectTimeout(Integer.MAX_VALUE) //设置连接超时时间
                    .readTimeout(Integer.MAX_VALUE)//设置读取超时时间
                    .baseUrl("https://service.example/")
                    .create(UserApi.class)
                    .postUrl(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Starts empty, so a non-2xx status publishes an empty string, while a
                            // successful response with no body publishes null.
                            String result = "";
                            try {
                                if (response.isSuccessful()) {
                                    result = response.body();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            liveData.postValue(result);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            // Transport failures also publish an empty string, so observers cannot
                            // tell them apart from a non-2xx status or an invalid file.
                            liveData.postValue("");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            liveData.postValue("");
        }
        return liveData;
    }
}
