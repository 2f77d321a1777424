/*
 * Fetches the app configuration, caches its raw text in preferences and preloads the promotion
 * images it lists into Glide's cache. fetchSplashPromotion stores the body and passes it to the
 * optional callback before parsing it into a DataModel of PromotionData. The parsed promotion then
 * goes through showSplashPromotion to preloadAdImages, which also sets the global share switch.
 */
package app.startup;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.activity.Ad;
import com.elnoren.mobile.activity.PromotionData;

import core.network.ApiFactory;
import common.util.StringUtils;
import app.client.mobile.util.PrefUtils;
import core.base.AppConfig;
import app.common.json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPromotionHelper {
    public static final String SPLASH_PROMOTION_KEY = "splash_promotion_data";

    public static void showSplashPromotion(Context context, PromotionData promotion) {
        preloadAdImages(context, promotion);
    }

    /**
     * forbidShare is set on the calling thread before any download starts. It becomes false when
     * promotion is null or its flag is anything other than 1.
     */
    public static void preloadAdImages(final Context context, final PromotionData promotion) {
        //禁止分享
        AppConfig.forbidShare = promotion != null && promotion.getForbidShare() == 1;

        // The application context is used so the background thread holds on to no Activity.
        final Context appContext = context.getApplicationContext();
        // 加载图片缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (promotion != null && promotion.getAd() != null) {
                    for (Ad ad : promotion.getAd()) {
                        for (String url : ad.getImgs()) {
                            try {
                                // submit().get() blocks this worker until each image is cached, so
                                // images load one at a time. An interrupted or failed load is
                                // printed, and the loop moves on to the next URL.
                                Glide.with(appContext).asBitmap().load(url).submit().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public interface PromotionCallback {
        void onPromotionLoaded(String data);
    }

    public static void fetchSplashPromotion(Context context, final PromotionCallback callback) {
        final Context appContext = context.getApplicationContext();
        Call<String> call = ApiFactory.create(AppConfigApi.BASE_URL).create(AppConfigApi.class).fetchAppConfig();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        String data = response.body();
                        // The raw body is stored and handed to the callback before any parsing,
                        // even when it is null or empty.
                        PrefUtils.putString(appContext, SPLASH_PROMOTION_KEY, data);
                        if (callback != null) {
                            callback.onPromotionLoaded(data);
                        }
                        // Parsing and preloading happen only for non-empty data. Any exception,
                        // including one thrown by the callback, is caught below and printed.
                        if (StringUtils.isNotEmpty(data)) {
                            DataModel<PromotionData> appConfigDataModel = JsonParser.getInstance().fromJson(data, new TypeToken<DataModel<PromotionData>>() {
                            }.getType());
                            if (appConfigDataModel != null) {
                                PromotionData promotion = appConfigDataModel.getData();
                                SplashPromotionHelper.showSplashPromotion(appContext, promotion);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //ignore t
            }
        });
    }
}
