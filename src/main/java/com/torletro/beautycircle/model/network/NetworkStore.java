/*
 * Sends store requests for adding to the cart, product lookups, checkout, the cart contents and
 * in-app credit pay types, and returns each result as a Guava ListenableFuture. Each method
 * creates a SettableFuture and starts a NetworkManager chain without waiting for it. A first task
 * builds a FetchRequest from an endpoint in NetworkManager.initResponse, or cancels with NO_URL
 * when that endpoint is missing. The request is then sent by GET or POST, filtered by
 * responseExecutor(), and parsed with Model in a final task that writes into the future. The
 * methods read only the shared init response, the account locale and the device id, and overloads
 * fill in defaults before forwarding to the fuller version.
 */
package com.torletro.beautycircle.model.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.iab.IAPUtils;
import com.torletro.uma.UMAUniqueID;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.renvivel.model.network.store.QueryProductResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.pf.common.AppContext;
import com.pf.common.cache.CacheExpiry;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.livecore.model.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.daltarex.service.StoreApi;

/**
 * Singleton through the enum. Each request method runs the chain NetworkManager.begin(), then
 * build the request, send it, check the response, and parse. It hands the caller a future that only the
 * last task of that chain completes.
 */
public enum NetworkStore implements StoreApi {
    /**
     * The single instance; the enum declares no fields, so concurrent calls share nothing held
     * here beyond the static NetworkManager state they read.
     */
    INSTANCE;

    /**
     * This form has no affiliate data, and the two nulls make the full version leave out both
     * affiliate parameters.
     */
    public ListenableFuture<AddProductResponse> addProduct(@NonNull final String productId, final Long cartId) {
        return addProduct(productId, cartId, null, null);
    }

    @Override
    public ListenableFuture<AddProductResponse> addProduct(@NonNull final String productId,
                                                               final Long cartId,
                                                               @Nullable final String affiliateType,
                                                               @Nullable final String affiliateId) {

        // This future is set only in the last task. run() sets the parsed value, onError() sets
        // the TaskError and onCancelled() cancels it, so the caller sees exactly one outcome.
        final SettableFuture<AddProductResponse> future = SettableFuture.create();

        // The chain is started and left to run; the method returns the future at once, and the
        // outcome arrives only through it.
        NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        // A null or empty endpoint means the init response did not supply this
                        // API, so the task cancels with NO_URL and builds no request.
                        if (TextUtils.isEmpty(NetworkManager.initResponse.store.addProduct)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo = new FetchRequest(NetworkManager.initResponse.store.addProduct);
                        requestInfo.addParameter("productId", productId);

                        // Optional values are added only when non-null, so a null cartId sends no
                        // cartId key at all rather than an empty value.
                        if (cartId != null) {
                            requestInfo.addParameter("cartId", cartId);
                        }

                        if (affiliateType != null) {
                            requestInfo.addParameter("affiliateType", affiliateType);
                        }

                        if (affiliateId != null) {
                            requestInfo.addParameter("affiliateId", affiliateId);
                        }

                        // The device id is computed from the application context at request time
                        // and is sent the same way by checkout and queryShoppingCart.
                        requestInfo.addParameter("deviceId", UMAUniqueID.getId(AppContext.getContext()));
                        return requestInfo;
                    }
                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        // The filtered body is parsed into AddProductResponse and handed straight
                        // to the future.
                        final AddProductResponse response = Model.parse(AddProductResponse.class, result);
                        future.set(response);
                        return null;
                    }

                    @Override
                    protected void onCancelled(int respCode) {
                        super.onCancelled(respCode);
                        future.cancel(false);
                    }

                    @Override
                    protected void onError(TaskError error) {
                        super.onError(error);
                        future.setException(error);
                    }
                });

        return future;
    }

    @Deprecated
    public ListenableFuture<QueryProductResponse> queryProducts(@NonNull final List<String> productIds,
                                                               @Nullable final String language,
                                                               @Nullable final String currency,
                                                               @Nullable final String locale) {

        // The future is completed by the final task's run() with the parsed list or by its
        // onError(); the final task overrides no cancel handler.
        final SettableFuture<QueryProductResponse> future = SettableFuture.create();

        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        if (TextUtils.isEmpty(NetworkManager.initResponse.store.queryProduct)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo = new FetchRequest(NetworkManager.initResponse.store.queryProduct);
                        // Each id becomes its own repeated productId parameter, so ids a and b
                        // produce productId=a and productId=b, and an empty list sends no
                        // productId.
                        for (String productId : productIds) {
                            requestInfo.addParameter("productId", productId);
                        }

                        // Language, currency and locale are each added only when non-empty, so
                        // null and an empty string behave the same.
                        if (!TextUtils.isEmpty(language)) {
                            requestInfo.addParameter("language", language);
                        }

                        if (!TextUtils.isEmpty(currency)) {
                            requestInfo.addParameter("currency", currency);
                        }

                        if (!TextUtils.isEmpty(locale)) {
                            requestInfo.addParameter("locale", locale);
                        }

                        // Product information APIs default cache lifetime: 5 minutes
                        requestInfo.setCacheEnabled(true);
                        // 5 * 60 * 1000L is 300,000 ms, so under this policy a cached response for
                        // the same request is valid for five minutes.
                        requestInfo.setCachePolicy(new CacheExpiry.TimeGapPolicy(5 * 60 * 1000L));

                        requestInfo.setResponseFilter(new NetworkManager.ResponseFilter());
                        return requestInfo;
                    }
                })
                .then(NetTask.getRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        // The body is parsed as a list of ProductDetail and wrapped in a new
                        // QueryProductResponse whose products field holds that list.
                        final ArrayList<QueryProductResponse.ProductDetail> productDetails =
                                Model.parseList(QueryProductResponse.ProductDetail.class, result);
                        final QueryProductResponse productResponse = new QueryProductResponse();
                        productResponse.products = productDetails;
                        future.set(productResponse);
                        return null;
                    }

                    @Override
                    protected void onError(TaskError error) {
                        super.onError(error);
                        future.setException(error);
                    }
                });

        return future;
    }

    @Override
    public ListenableFuture<CheckoutResponse> checkout(@Nullable final Long cartId,
                                                           @Nullable final String currency,
                                                           @Nullable final String locale,
                                                           @Nullable final String sourceType,
                                                           @Nullable final String affiliateType) {

        // Passes -1L for baId, which the full overload treats as absent, so no baId parameter is
        // sent.
        return checkout(cartId, currency, locale, sourceType, affiliateType, -1L);
    }

    /**
     * A baId of -1L is reserved to mean that no baId is given; any other value, including 0, is
     * added to the request.
     */
    public ListenableFuture<CheckoutResponse> checkout(@Nullable final Long cartId,
                                                           @Nullable final String currency,
                                                           @Nullable final String locale,
                                                           @Nullable final String sourceType,
                                                           @Nullable final String affiliateType,
                                                           final long baId) {
        final SettableFuture<CheckoutResponse> future = SettableFuture.create();
        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        if (TextUtils.isEmpty(NetworkManager.initResponse.store.checkout)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        // Unlike addProduct, cartId may be null here; in that case no cartId key
                        // is sent.
                        FetchRequest requestInfo = new FetchRequest(NetworkManager.initResponse.store.checkout);

                        if (cartId != null) {
                            requestInfo.addParameter("cartId", cartId);
                        }
                        requestInfo.addParameter("deviceId", UMAUniqueID.getId(AppContext.getContext()));

                        // Currency, locale, sourceType and affiliateType are each added only when
                        // non-empty.
                        if (!TextUtils.isEmpty(currency)) {
                            requestInfo.addParameter("currency", currency);
                        }

                        if (!TextUtils.isEmpty(locale)) {
                            requestInfo.addParameter("locale", locale);
                        }

                        if (!TextUtils.isEmpty(sourceType)) {
                            requestInfo.addParameter("sourceType", sourceType);
                        }

                        if (!TextUtils.isEmpty(affiliateType)) {
                            requestInfo.addParameter("affiliateType", affiliateType);
                        }

                        if (baId != -1L) {
                            requestInfo.addParameter("baId", baId);
                        }
                        return requestInfo;
                    }
                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        final CheckoutResponse response = Model.parse(CheckoutResponse.class, result);
                        future.set(response);
                        return null;
                    }

                    @Override
                    protected void onError(TaskError error) {
                        // The error is only forwarded to the future; super.onError is not called
                        // here, unlike in addProduct.
                        future.setException(error);
                    }
                });

        return future;
    }

    @Override
    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(Long cartId) {
        // Passes an empty cookie, which the overload's isEmpty check treats as absent, so no
        // Cookie header is set.
        return queryShoppingCart(cartId, "");
    }

    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(final Long cartId, @Nullable final String cookie) {
        final SettableFuture<QueryShoppingCartResponse> future = SettableFuture.create();
        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        if (TextUtils.isEmpty(NetworkManager.initResponse.store.queryShoppingCart)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo =
                                new FetchRequest(NetworkManager.initResponse.store.queryShoppingCart);
                        // A null cartId sends no cartId key, while the device id is always added.
                        if (cartId != null) {
                            requestInfo.addParameter("cartId", cartId);
                        }
                        requestInfo.addParameter("deviceId", UMAUniqueID.getId(AppContext.getContext()));

                        // A non-empty cookie is sent through a new one-entry header map that holds
                        // only Cookie.
                        if (!TextUtils.isEmpty(cookie)) {
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Cookie", cookie);
                            requestInfo.setHeaders(headers);
                        }

                        return requestInfo;
                    }
                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    // When this task is cancelled, the future completes with null rather than
                    // being cancelled, so callers get a null cart instead of a
                    // CancellationException from get().
                    @Override
                    protected void onCancelled(int respCode) {
                        super.onCancelled(respCode);
                        future.set(null);
                    }

                    @Override
                    protected Void run(String result) {
                        // The parsed cart goes to the future unchanged; a null parse result would
                        // be delivered as null too.
                        final QueryShoppingCartResponse response =
                                Model.parse(QueryShoppingCartResponse.class, result);
                        future.set(response);
                        return null;
                    }
               
                    @Override
                    protected void onError(TaskError error) {
                        future.setException(error);
                    }
                });

        return future;
    }

    @Override
    public ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit() {
        final SettableFuture<IAPCredit.IAPCreditResponse> future = SettableFuture.create();
        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        // The credit types endpoint is checked only for null, and the request asks
                        // for the pay type list through the fixed parameter type=PayType.
                        if (NetworkManager.initResponse.credit.types != null) {
                            FetchRequest requestInfo =
                                    new FetchRequest(NetworkManager.initResponse.credit.types);
                            requestInfo.addParameter("type", "PayType");

                            return requestInfo;
                        }
                        cancel(NetTask.ErrorCode.NO_URL.value());
                        return null;
                    }
                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        final IAPCredit.IAPCreditResponse response = Model.parse(IAPCredit.IAPCreditResponse.class, result);
                        // Store details are merged only when the parse returned a response,
                        // payTypes has entries and the billing inventory is loaded; otherwise the
                        // response is delivered exactly as parsed.
                        if (response != null && !CollectionUtils.isNullOrEmpty(response.payTypes) && IAPUtils.getInventory() != null) {
                            for (IAPCredit.PayType payType : response.payTypes) {
                                // Each pay type is matched to the inventory's SkuDetails by
                                // productId, and types the inventory does not know are skipped, so
                                // coinDetails can hold fewer entries than payTypes.
                                com.android.vending.billing.util.SkuDetails item = IAPUtils.getInventory().getSkuDetails(payType.productId);
                                if (item != null) {
                                    IAPCredit.CoinDetail coinDetail = new IAPCredit.CoinDetail();
                                    coinDetail.title = item.getTitle();
                                    coinDetail.price = item.getPrice();
                                    // Entries are keyed by productId, so a productId that appears
                                    // twice in payTypes overwrites its earlier entry with the same
                                    // title and price.
                                    response.coinDetails.put(payType.productId, coinDetail);
                                }
                            }
                        }
                        // The future is set whether or not any details were merged, including when
                        // response is null.
                        future.set(response);
                        return null;
                    }
               
                    @Override
                    protected void onError(TaskError error) {
                        future.setException(error);
                    }
                });

        return future;
    }

    public ListenableFuture<QueryProductBySkuResponse> queryProductBySku(@NonNull final String sku) {
        final SettableFuture<QueryProductBySkuResponse> future = SettableFuture.create();
        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        // The endpoint is read once into a local, so the empty check and the
                        // request use the same value.
                        final String apiUrl = NetworkManager.initResponse.store.queryProductBySku;
                        if (TextUtils.isEmpty(apiUrl)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo = new FetchRequest(apiUrl);
                        // An empty sku leaves out itemGuid, but the request is still sent.
                        if (!TextUtils.isEmpty(sku)) {
                            requestInfo.addParameter("itemGuid", sku);
                        }
                        // The account locale is added without an emptiness check here, whereas
                        // queryProductsByLook adds it only when non-empty.
                        requestInfo.addParameter("locale", AccountManager.getLocale());
                        return requestInfo;
                    }
                })
                .then(NetTask.getRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        // The body is parsed into a single QueryProductBySkuResponse and handed to
                        // the future.
                        final QueryProductBySkuResponse response = Model.parse(QueryProductBySkuResponse.class, result);
                        future.set(response);
                        return null;
                    }
               
                    @Override
                    protected void onError(TaskError error) {
                        future.setException(error);
                    }
                });
        return future;
    }

    @Override
    public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull final List<String> productIds) {
        final SettableFuture<List<QueryProductByLookResponse>> future = SettableFuture.create();

        NetworkManager
                .begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {
                    @Override
                    protected FetchRequest run(NetworkManager url) {
                        // This uses the product-by-ids endpoint, where queryProducts() uses the
                        // product endpoint. Here locale comes from the account rather than from
                        // the caller.
                        if (TextUtils.isEmpty(NetworkManager.initResponse.store.queryProductByIds)) {
                            cancel(NetTask.ErrorCode.NO_URL.value());
                            return null;
                        }
                        FetchRequest requestInfo = new FetchRequest(NetworkManager.initResponse.store.queryProductByIds);

                        // Uses the same repeated productId encoding as queryProducts; an empty
                        // list sends no productId.
                        for (String productId : productIds) {
                            requestInfo.addParameter("productId", productId);
                        }

                        if (!TextUtils.isEmpty(AccountManager.getLocale())) {
                            requestInfo.addParameter("locale", AccountManager.getLocale());
                        }

                        // Product information APIs default cache lifetime: 5 minutes
                        requestInfo.setCacheEnabled(true);
                        // Same five-minute policy as queryProducts, 300,000 ms.
                        requestInfo.setCachePolicy(new CacheExpiry.TimeGapPolicy(5 * 60 * 1000L));
                        requestInfo.setResponseFilter(new NetworkManager.ResponseFilter());
                        return requestInfo;
                    }
                })
                .then(NetTask.getRequest())
                .then(NetworkManager.responseExecutor())
                .then(new PromisedTask<String, Void, Void>() {
                    @Override
                    protected Void run(String result) {
                        // The body is parsed as a list and delivered directly, one
                        // QueryProductByLookResponse per element, with no wrapper object.
                        final ArrayList<QueryProductByLookResponse> responseList = Model.parseList(QueryProductByLookResponse.class, result);
                        future.set(responseList);
                        return null;
                    }

                    @Override
                    protected void onError(TaskError error) {
                        super.onError(error);
                        future.setException(error);
                    }
                });

        return future;
    }
}
