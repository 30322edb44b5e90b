/*
 * Builds Retrofit service proxies that read and write JSON:API documents through Moshi and the
 * jsonapi2 adapters. All state is static: one OkHttp builder and one Retrofit builder are shared
 * by every call and mutated by each. Each call points the Retrofit builder at the SDK's base URL
 * and adds the user-agent, logging and authentication interceptors, each only once. It then
 * applies one-minute read and write timeouts, attaches a freshly built client and RxJava2 support,
 * and creates the requested service.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.model.jsonapi.Address;
import com.galvaren.printicularsdk.model.jsonapi.Category;
import com.galvaren.printicularsdk.model.jsonapi.ClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.Clients;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.Price;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.PrintServiceShippingMethod;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.ProductImage;
import com.galvaren.printicularsdk.model.jsonapi.ProductTag;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.galvaren.printicularsdk.model.jsonapi.SingleTerritory;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Tax;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.Unknown;
import com.galvaren.printicularsdk.model.jsonapi.User;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateCategory;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateTag;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.galvaren.printicularsdk.model.jsonapi.promo.PromoTerritory;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.concurrent.TimeUnit;

import moe.banana.jsonapi2.JsonApiConverterFactory;
import moe.banana.jsonapi2.ResourceAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Generates JsonApi Retrofit services.
 *
 * It adds auth and user-agent headers automatically.
 **/
public class JsonApiServiceGenerator {

  /**
   * Created from the first SDK passed to createService; later calls with another SDK keep that
   * first user agent.
   */
  private static UserAgentInterceptor sUserAgentInterceptor;
  private static AuthenticationInterceptor sAuthenticationInterceptor;
  /**
   * BASIC level logs only request and response lines, not headers or bodies.
   */
  private static HttpLoggingInterceptor sHttpLoggingInterceptor =
      new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

  /**
   * Shared across calls; the contains checks below rely on the interceptor instances staying the
   * same so none is added twice.
   */
  private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

  // Passing each JsonApi object as an custom type adapter
  private static JsonAdapter.Factory jsonApiAdapterFactory = ResourceAdapterFactory.builder()
      .add(Territory.class)
      .add(Product.class)
      .add(ProductImage.class)
      .add(ProductTag.class)
      .add(Price.class)
      .add(Order.class)
      .add(User.class)
      .add(LineItem.class)
      .add(Address.class)
      .add(Image.class)
      .add(PrintService.class)
      .add(Store.class)
      .add(Tax.class)
      .add(PushNotificationTokenRegister.class)
      .add(ProductTemplate.class)
      .add(Category.class)
      .add(Promo.class)
      .add(PromoTerritory.class)
      .add(SingleTerritory.class)
      .add(Version.class)
      .add(ClientPrintService.class)
      .add(Clients.class)
      .add(ProductTemplateCategory.class)
      .add(ProductTemplateTag.class)
      .add(PrintServiceShippingMethod.class)
      .add(Unknown.class)
      .build();

  /**
   * Registering the factory lets Moshi map each listed resource class to and from its JSON:API
   * resource form.
   */
  private static Moshi moshi = new Moshi.Builder().add(jsonApiAdapterFactory).build();

  /**
   * The converter is set once here; the base URL, client and call adapter are applied on each
   * createService call.
   */
  private static Retrofit.Builder retrofitJsonApiBuilder = new Retrofit.Builder().addConverterFactory(JsonApiConverterFactory.create(moshi));

  /**
   * E.g. createService(sdk, PrinticularService.class) returns a proxy whose methods send requests
   * relative to sdk.getBaseUrl().
   */
  public static <S> S createService(PrinticularSDK sdk, Class<S> serviceClass) {
    // Each call overwrites the base URL on the shared builder, so the most recent SDK's URL wins.
    retrofitJsonApiBuilder.baseUrl(sdk.getBaseUrl());

    if (sUserAgentInterceptor == null) {
      sUserAgentInterceptor = new UserAgentInterceptor(sdk.getUserAgent());
    }
    // Application interceptors run in the order added: user agent, then logging, then
    // authentication. The logged request is therefore the one seen before authentication runs.
    if (!httpClient.interceptors().contains(sUserAgentInterceptor)) {
      httpClient.addInterceptor(sUserAgentInterceptor);
    }

    if (!httpClient.interceptors().contains(sHttpLoggingInterceptor)) {
      httpClient.addInterceptor(sHttpLoggingInterceptor);
    }

    // Like the user-agent interceptor, this keeps the first SDK it was given.
    if (sAuthenticationInterceptor == null) {
      sAuthenticationInterceptor = new AuthenticationInterceptor(sdk);
    }

    if (!httpClient.interceptors().contains(sAuthenticationInterceptor)) {
      httpClient.addInterceptor(sAuthenticationInterceptor);
    }

    httpClient.readTimeout(1, TimeUnit.MINUTES);
    httpClient.writeTimeout(1, TimeUnit.MINUTES);

    // The client is rebuilt from the shared builder, so it carries every interceptor and timeout
    // added so far.
    retrofitJsonApiBuilder.client(httpClient.build());

    // Lets service methods return RxJava2 types such as Single and Flowable instead of only Call.
    retrofitJsonApiBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    return retrofitJsonApiBuilder.build().create(serviceClass);
  }
}
