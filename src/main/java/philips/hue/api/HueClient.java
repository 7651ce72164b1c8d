/*
 * Holds one shared Retrofit client for the bridge. The constructor fixes the timeouts, request
 * limit and Gson settings. setBaseUrl then builds the HueApi implementation for a given bridge
 * address. getApi rebuilds it lazily from the last stored IP, so callers must connect once or have
 * a saved IP before the API is usable.
 */
package philips.hue.api;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import philips.hue.data.PreferencesManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class HueClient {
  private static HueClient instance;
  private final OkHttpClient.Builder clientBuilder;
  private final Gson gson;
  private static Dispatcher dispatcher;

  private HueApi api;
  private Retrofit retrofit;

  private HueClient() {
    clientBuilder = new OkHttpClient.Builder();
    clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
    clientBuilder.readTimeout(15, TimeUnit.SECONDS);
    clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
    // rebuilds each request before passing it on
    clientBuilder.interceptors().add(chain -> chain.proceed(chain.request().newBuilder().build()));

    // Maps Java field names to the bridge's snake_case JSON and skips fields marked GuardedBy.
    gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .setExclusionStrategies(new GuardedByExclusionStrategy())
        .create();

    // Allows at most 10 requests at once across every API built from this builder.
    dispatcher = new Dispatcher();
    dispatcher.setMaxRequests(10);
    clientBuilder.dispatcher(dispatcher);

  }

  /**
   * Creates the single instance on the first call and returns that same object afterwards.
   */
  public static HueClient getInstance() {
    if (instance == null) {
      instance = new HueClient();
    }

    return instance;
  }

  public void setBaseUrl(String baseUrl) {
    OkHttpClient okHttpClient = clientBuilder.build();
    retrofit = new Retrofit.Builder().baseUrl("http://" + baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(
            RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build();
    api = retrofit.create(HueApi.class);
  }

  /**
   * Returns the api, setting the base url from the last connected ip if it is not set yet
   */
  public HueApi getApi() {
    // With no stored IP, the API stays unset and null is returned to the caller.
    if (api == null) {
      String ip = PreferencesManager.getInstance().getLastConnectedIp();
      if (!TextUtils.isEmpty(ip)) {
        setBaseUrl(ip);
      } else {
        Timber.e("Service is null, this shouldn't happen at all.");
      }
    }
    return api;
  }
}
