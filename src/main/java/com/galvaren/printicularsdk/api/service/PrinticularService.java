/*
 * Retrofit interface for the print-ordering API, with paths relative to the base URL that
 * JsonApiServiceGenerator sets, under "1.0" and "v2" prefixes. User-scoped paths use the literal
 * user 0, and most of them pass a deviceToken query. Methods return Call or RxJava2 Flowable, with
 * either plain arrays or jsonapi2 ArrayDocument and ObjectDocument wrappers. Retrofit omits any
 * null @Query argument, so overloads and nullable filters can drop a parameter from the request.
 * Write calls declare the JSON:API media type.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.galvaren.printicularsdk.model.jsonapi.Tax;
import com.galvaren.printicularsdk.model.jsonapi.Territory;
import com.galvaren.printicularsdk.model.jsonapi.Version;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;

import io.reactivex.Flowable;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.ObjectDocument;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PrinticularService {

  /**
   * The order id is a primitive int here, so it cannot be null, unlike the Integer ids elsewhere.
   */
  @Headers({ "Content-Type: application/vnd.api+json" })
  @PATCH("1.0/users/0/orders/{order_id}/confirm")
  Call<Order> confirmOrder(@Path("order_id") int orderId, @Body Order order,
      @Query("deviceToken") String deviceToken);

  @Deprecated
  @GET("1.0/printServices") Call<PrintService[]> getAllPrintServices();

  @Deprecated
  @GET("1.0/printServices/pickup") Call<PrintService[]> getAllPickupServices();

  @Deprecated
  @GET("1.0/printServices/delivery") Call<PrintService[]> getAllDeliveryServices();

  /**
   * The include parameter asks for each service's products, their prices and the client in the
   * same response; a null tags value drops the filter.
   */
  @GET("1.0/clients/this/printServices?include=products.prices,client")
  Call<ArrayDocument<PrintService>> getPrintServices(@Query("filter[tags]") String tags);

  /**
   * Same request as getPrintServices, decoded to a plain array and emitted through a Flowable.
   */
  @GET("1.0/clients/this/printServices?include=products.prices,client")
  Flowable<PrintService[]> getPrintServicesRx(@Query("filter[tags]") String tags);

  @GET("1.0/territories")
  Call<Territory[]> getTerritories();

  /**
   * The country code fills the path segment, listing the print services of that territory.
   */
  @GET("1.0/territories/{country_code}/printServices")
  Call<PrintService[]> getPrintServicesByCountry(@Path("country_code") String countryCode);

  @GET("1.0/printServices/{id}/products?include=prices")
  Call<Product[]> getProducts(@Path("id") Integer printServiceId);

  /**
   * The response includes the order's line items, address and products.
   */
  @POST("1.0/users/0/orders?include=lineItems,address,products")
  @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Order> postOrder(@Body ObjectDocument<Order> order, @Query("deviceToken") String deviceToken);

  /**
   * Does the same thing as #postOrder, but doesn't actually place the Order.
   */
  @POST("1.0/users/0/orders?include=lineItems,products")
  @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Order> postOrderDryRun(@Body ObjectDocument<Order> order,
      @Query("deviceToken") String deviceToken);

  /**
   * Fetches one order with the same related resources that postOrder includes.
   */
  @GET("1.0/users/0/orders/{order_id}?include=lineItems,address,products")
  Call<Order> getOrder(@Path("order_id") Integer orderId, @Query("deviceToken") String deviceToken);

  @GET("1.0/users/0/orders?include=lineItems,address,products")
  Call<Order[]> getOrders(@Query("deviceToken") String deviceToken);

  /**
   * All three image registrations post to the same path; registerImagesRx sends several images in
   * one ArrayDocument.
   */
  @POST("1.0/users/0/images")
  @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Image> registerImage(@Body ObjectDocument<Image> image, @Query("deviceToken") String deviceToken);

  @POST("1.0/users/0/images") @Headers({ "Content-Type: application/vnd.api+json" })
  Flowable<Image> registerImageRx(@Body ObjectDocument<Image> image,
      @Query("deviceToken") String deviceToken);

  @POST("1.0/users/0/images") @Headers({ "Content-Type: application/vnd.api+json" })
  Flowable<Image[]> registerImagesRx(@Body ArrayDocument<Image> images,
      @Query("deviceToken") String deviceToken);

  /**
   * The four store overloads differ in whether a retailer filter is sent and whether they return
   * Call or Flowable. Each sorts by the given latitude and longitude, and each includes products
   * with prices.
   */
  @GET("1.0/printServices/{id}/stores?include=products.prices")
  Call<ArrayDocument<Store>> getStoresWithProducts(@Path("id") Integer printServiceId,
      @Query("filter[retailerIds]") String retailerIds, @Query("sort[latitude]") Double latitude,
      @Query("sort[longitude]") Double longitude);

  @GET("1.0/printServices/{id}/stores?include=products.prices")
  Flowable<ArrayDocument<Store>> getStoresWithProductsRx(@Path("id") Integer printServiceId,
      @Query("filter[retailerIds]") String retailerIds, @Query("sort[latitude]") Double latitude,
      @Query("sort[longitude]") Double longitude);

  @GET("1.0/printServices/{id}/stores?include=products.prices")
  Call<ArrayDocument<Store>> getStoresWithProducts(@Path("id") Integer printServiceId,
      @Query("sort[latitude]") Double latitude, @Query("sort[longitude]") Double longitude);

  @GET("1.0/printServices/{id}/stores?include=products.prices")
  Flowable<ArrayDocument<Store>> getStoresWithProductsRx(@Path("id") Integer printServiceId,
      @Query("sort[latitude]") Double latitude, @Query("sort[longitude]") Double longitude);

  /**
   * Unlike the calls above, these do not include products, and they filter stores by product ids;
   * the second overload omits the retailer filter.
   */
  @GET("1.0/printServices/{id}/stores")
  Call<ArrayDocument<Store>> getStores(@Path("id") Integer printServiceId,
      @Query("filter[products]") String productIds, @Query("filter[retailerIds]") String retailerIds,
      @Query("sort[latitude]") Double latitude, @Query("sort[longitude]") Double longitude);

  @GET("1.0/printServices/{id}/stores")
  Call<ArrayDocument<Store>> getStores(@Path("id") Integer printServiceId,
      @Query("filter[products]") String productIds, @Query("sort[latitude]") Double latitude,
      @Query("sort[longitude]") Double longitude);

  /**
   * Taxes of a print service, filtered to one territory id.
   */
  @GET("1.0/printServices/{print_service_id}/taxes")
  Call<Tax[]> getTaxesByTerritoryId(@Path("print_service_id") Integer printServiceId,
      @Query("filter[territory_id]") Integer territoryId);

  /**
   * Registers a push-notification token under the v2 client path; no deviceToken query is sent.
   */
  @POST("v2/client/push-notification-token")
  @Headers({ "Content-Type: application/vnd.api+json" })
  Call<PushNotificationTokenRegister> registerPushNotification(
      @Body ObjectDocument<PushNotificationTokenRegister> pushNotificationToken);

  /**
   * The minus in sort=-sortOrder requests descending order; a null flag omits the designer-print
   * filter.
   */
  @GET("v2/client/product-templates?sort=-sortOrder")
  Call<ArrayDocument<ProductTemplate>> getTemplates(
      @Query("filter[designerPrint]") Boolean getDesignerPrintTemplates);

  /**
   * The caller supplies the whole URL: an absolute one replaces the base URL, and a relative one
   * is resolved against it.
   */
  @GET
  Call<ArrayDocument<ProductTemplate>> getTemplates(@Url String url);

  /**
   * The variant, tag and ratio lookups hit the same endpoint and each sends a single filter.
   */
  @GET("v2/client/product-templates")
  Call<ProductTemplate> getTemplatesByVariants(@Query("filter[variant]") String variant);

  @GET("v2/client/product-templates")
  Call<ProductTemplate> getTemplatesFilterByTags(@Query("filter[tags]") String tags);

  @GET("v2/client/product-templates")
  Call<ProductTemplate> getTemplatesFilterByRatio(@Query("filter[ratio]") String ratio);

  /**
   * Dry-run order post whose response also includes shipping methods.
   */
  @POST("1.0/users/0/orders?include=lineItems,products,shippingMethods")
  @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Order> postOrderDryRunShippingMethods(@Body ObjectDocument<Order> order,
      @Query("deviceToken") String deviceToken);

  /**
   * The promo id is a String path segment.
   */
  @GET("v2/client/promos/{id}") @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Promo> getPromoDialogConfig(@Path("id") String promoId);

  /**
   * Fetches the version resource from the "1.0" path.
   */
  @GET("1.0/version") @Headers({ "Content-Type: application/vnd.api+json" })
  Call<Version> getVersionBlacklist();
}
