package philips.hue.api;

import android.text.TextUtils;

import b.n;
import b.u;
import b.x;

import java.util.concurrent.TimeUnit;

import philips.hue.data.PreferencesManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HueClient {
  private static HueClient instance;
  private final x.a_2 clientBuilder;
  private final com.a.b.f gson;
  private static n dispatcher;

  private HueApi api;
  private Retrofit retrofit;

  private HueClient() {
    clientBuilder = new x.a_2();
    clientBuilder.a(15, TimeUnit.SECONDS);
    clientBuilder.b(15, TimeUnit.SECONDS);
    clientBuilder.c(10, TimeUnit.SECONDS);
    // rebuilds each request before passing it on
    clientBuilder.a().add((u) chain -> chain.a(chain.a().e().a()));

    // The exclusion strategy keeps fields annotated with GuardedBy out of the JSON.
    gson = new com.a.b.g().a(com.a.b.d_2.LOWER_CASE_WITH_UNDERSCORES)
        .a("yyyy-MM-dd'T'HH:mm:ss")
        .a(new GuardedByExclusionStrategy())
        .a();

    dispatcher = new n();
    dispatcher.a(10);
    clientBuilder.a(dispatcher);

  }

  public static HueClient getInstance() {
    if (instance == null) {
      instance = new HueClient();
    }

    return instance;
  }

  public void setBaseUrl(String baseUrl) {
    x okHttpClient = clientBuilder.b();
    retrofit = new Retrofit.Builder().baseUrl("http://" + baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(
            RxJava2CallAdapterFactory.createWithScheduler(a.b.i.a_2.b()))
        .build();
    api = retrofit.create(HueApi.class);
  }

  /**
   * Returns the api, setting the base url from the last connected ip if it is not set yet
   */
  public HueApi getApi() {
    // Still returns null when no base url was set and no last connected ip is stored.
    if (api == null) {
      String ip = PreferencesManager.getInstance().getLastConnectedIp();
      if (!TextUtils.isEmpty(ip)) {
        setBaseUrl(ip);
      } else {
        d.a.a_2.e("Service is null, this shouldn't happen at all.");
      }
    }
    return api;
  }
}
