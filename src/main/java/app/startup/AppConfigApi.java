/*
 * Retrofit interface for fetching the app configuration as a raw string.
 */
package app.startup;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppConfigApi {

    String BASE_URL = "https://learn.portal.example/";

    @GET("apis/service/appConfig")
    Call<String> fetchAppConfig();
}
