/*
 * Wraps the credit, redeem-log, coupon and coin-group endpoints as asynchronous PromisedTask
 * chains. Most methods follow one path: NetworkManager.begin(DEFAULT) resolves first, then a step
 * reads an endpoint URL from the static NetworkManager.initResponse.credit and builds a
 * FetchRequest from the caller's arguments. NetTask.postRequest() then sends that request,
 * NetworkManager.responseExecutor() turns the reply into a String, and a last step parses it with
 * Model.parse into the response type. getPointSystem is the exception: it derives its URL from the
 * init URL and sends the request at once. No instance state is kept; every method depends only on
 * NetworkManager's static init data being filled in.
 */
package com.torletro.beautycircle.model.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.SignatureUtils;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import ycl.livecore.model.network.NetworkManager;

public class NetworkCredit {

    public static PromisedTask<?, ?, Credit.CreditResponse> fetchCreditTypes(
            @Nullable final String type,
            @Nullable final Long userId,
            @Nullable final String token) {
        // begin(DEFAULT) must resolve before the build step runs; the manager it passes in is not
        // used, because each URL comes from the static initResponse.
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) {
                        // The URL is read inside the step that runs after begin(), so it reflects
                        // the service URLs as they stand once the manager is ready. A null URL
                        // fails the task with NO_URL and builds no request.
                        String url = NetworkManager.initResponse.credit.types;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("type", type);
                            fetchRequest.addParameter("userId", userId);
                            fetchRequest.addParameter("token", token);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, Credit.CreditResponse>() {

                            @Override
                            protected Credit.CreditResponse run(String strResponse) {
                                // Converts the body text into a Credit.CreditResponse; the caller
                                // of fetchCreditTypes receives that object as the chain's final
                                // value.
                                return Model.parse(Credit.CreditResponse.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Fetches redeem logs using a signature that the caller has already computed; unlike
     * claimRedeemLog, nothing is signed here.
     */
    public static PromisedTask<?, ?, Credit.RedeemLogResponse> fetchRedeemLog(
            @NonNull final String token,
            final long timeStamp,
            @NonNull final String signature) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) {
                        // Uses the same listRedLog endpoint as listRedeemLogs but sends only
                        // token, timeStamp and signature, with no paging fields, and parses into
                        // the Credit model.
                        String url = NetworkManager.initResponse.credit.listRedLog;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("token", token);
                            fetchRequest.addParameter("timeStamp", timeStamp);
                            fetchRequest.addParameter("signature", signature);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, Credit.RedeemLogResponse>() {

                            @Override
                            protected Credit.RedeemLogResponse run(String strResponse) {
                                return Model.parse(Credit.RedeemLogResponse.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Paged form of the redeem-log request: it posts to listRedLog like fetchRedeemLog, adds limit
     * and next, and parses into CreditEx.ListRedeemLogResponse.
     */
    public static PromisedTask<?, ?, CreditEx.ListRedeemLogResponse> listRedeemLogs(
            @NonNull final String token,
            final long timeStamp,
            @NonNull final String signature,
            final int limit,
            final String next) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) {
                        String url = NetworkManager.initResponse.credit.listRedLog;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("token", token);
                            fetchRequest.addParameter("timeStamp", timeStamp);
                            fetchRequest.addParameter("signature", signature);
                            // limit is a primitive int, so a value is always sent; next is passed
                            // through unchanged and may be null.
                            fetchRequest.addParameter("limit", limit);
                            fetchRequest.addParameter("next", next);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, CreditEx.ListRedeemLogResponse>() {

                            @Override
                            protected CreditEx.ListRedeemLogResponse run(String strResponse) {
                                // The parse target is CreditEx.ListRedeemLogResponse, not
                                // Credit.RedeemLogResponse, even though the URL matches
                                // fetchRedeemLog's.
                                return Model.parse(CreditEx.ListRedeemLogResponse.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Claims a coupon through the claimRedLog endpoint with a signature the caller supplies; the
     * promise yields the raw response String and no model.
     */
    public static PromisedTask<?, ?, String> claimRedeemCoupon(
            @NonNull final String token,
            final long couponId,
            final long groupId,
            final long timeStamp,
            @NonNull final String signature) {
        // No parsing step follows responseExecutor, so callers must interpret the returned String
        // themselves.
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) throws TaskError {
                        String url = NetworkManager.initResponse.credit.claimRedLog;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("token", token);
                            // groupId and couponId both go into the request here, whereas
                            // claimRedeemLog sends neither of them and sends logId instead.
                            fetchRequest.addParameter("groupId", groupId);
                            fetchRequest.addParameter("couponId", couponId);
                            fetchRequest.addParameter("timeStamp", timeStamp);
                            fetchRequest.addParameter("signature", signature);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor());
    }


    /**
     * Claims a redeem log by ID and computes the signature itself rather than taking one as an
     * argument.
     */
    public static PromisedTask<?, ?, Credit.RedeemLog> claimRedeemLog(
            @NonNull final String token,
            @NonNull final String logId,
            final long timeStamp,
            final long groupId) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) {
                        // Shares the claimRedLog URL with claimRedeemCoupon; the endpoint tells
                        // the two apart only by which parameters arrive.
                        String url = NetworkManager.initResponse.credit.claimRedLog;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            // Signing happens only once a URL is known. groupId reaches the server
                            // only through this signature and is never added as a parameter, and
                            // the same timeStamp value is both signed and sent, so the two always
                            // agree.
                            String signature = SignatureUtils.sign(logId, timeStamp, groupId);

                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("token", token);
                            fetchRequest.addParameter("logId", logId);
                            fetchRequest.addParameter("timeStamp", timeStamp);
                            fetchRequest.addParameter("signature", signature);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, Credit.RedeemLog>() {

                            @Override
                            protected Credit.RedeemLog run(String strResponse) {
                                // A successful claim is parsed into a single Credit.RedeemLog.
                                return Model.parse(Credit.RedeemLog.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Response model for getPointSystem; Model.parse fills it from the check-credit reply.
     */
    public static class PointSystem extends Model {
        /**
         * A boxed Integer, so it can be null as well as hold a point count.
         */
        public Integer credit;
    }

    /**
     * Unlike the other calls here, this builds its URL when it is called rather than after
     * NetworkManager.begin(). It uses the init URL and the current locale, and it is sent through
     * a fresh NetTask.RequestTask instead of NetTask.postRequest().
     */
    public static PromisedTask<?, ?, PointSystem> getPointSystem() {
        // The locale selects which init URL the provider returns. This is read when getPointSystem
        // is called, so a later locale change needs a new call.
        String url = NetworkManager.initUrlProvider.get(AccountManager.getLocale());

        // Replace the last path segment of the init URL with the check-credit endpoint
        String path = "/v6.3/credit/check-credit.action?";
        // The init URL is cut just before its last '/' and the endpoint path is appended. For
        // example, "x/y/init" becomes "x/y" plus the path, giving
        // "x/y/v6.3/credit/check-credit.action?". If the URL contains no '/', lastIndexOf returns
        // -1 and substring throws.
        url = url.substring(0, url.lastIndexOf("/")) + path;

        FetchRequest fetchRequest = new FetchRequest(url);
        // apiVersion is read from the static initResponse at call time, outside any begin() step.
        fetchRequest.addParameter("apiVersion", NetworkManager.initResponse.info.apiVersion);
        fetchRequest.addParameter("locale", AccountManager.getLocale());
        // The FetchRequest is fully built before execute runs, so this chain has no NO_URL branch;
        // the request is handed to a new RequestTask rather than to the shared postRequest step.
        return new NetTask.RequestTask()
                .execute(fetchRequest)
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, PointSystem>() {

                            @Override
                            protected PointSystem run(String strResponse) {
                                // A null response string yields a null PointSystem, so callers
                                // must check the final value for null.
                                return strResponse != null
                                        ? Model.parse(PointSystem.class, strResponse)
                                        : null;
                            }

                        }
                );
    }


    /**
     * Lists coin groups by type and locale with no token. offset and limit are boxed Integers and
     * are passed through as they are, including null.
     */
    public static PromisedTask<?, ?, CreditEx.ListCoinGroupResponse> listCoinGroups(
            @NonNull final String type,
            @NonNull final String locale,
            final Integer offset,
            final Integer limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) throws TaskError {
                        // A missing listCoinGroup URL fails the chain with NO_URL before any
                        // request is sent.
                        String url = NetworkManager.initResponse.credit.listCoinGroup;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("type", type);
                            fetchRequest.addParameter("locale", locale);
                            fetchRequest.addParameter("offset", offset);
                            fetchRequest.addParameter("limit", limit);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, CreditEx.ListCoinGroupResponse>() {

                            @Override
                            protected CreditEx.ListCoinGroupResponse run(String strResponse)
                                    throws TaskError {
                                // The parse step declares TaskError, so an error thrown here
                                // surfaces as a task failure and not as an unchecked exception.
                                return Model.parse(CreditEx.ListCoinGroupResponse.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Lists the coupons in one group. groupId is a boxed Long marked non-null, and it is sent
     * together with locale and the optional paging fields.
     */
    public static PromisedTask<?, ?, CreditEx.ListCouponDetailResponse> listCouponDetails(
            @NonNull final Long groupId,
            @NonNull final String locale,
            final Integer offset,
            final Integer limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) throws TaskError {
                        // Reads listCouponDetail from the same static credit URL block that the
                        // other list calls use.
                        String url = NetworkManager.initResponse.credit.listCouponDetail;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("groupId", groupId);
                            fetchRequest.addParameter("locale", locale);
                            fetchRequest.addParameter("offset", offset);
                            fetchRequest.addParameter("limit", limit);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, CreditEx.ListCouponDetailResponse>() {

                            @Override
                            protected CreditEx.ListCouponDetailResponse run(String strResponse)
                                    throws TaskError {
                                // Parsed into CreditEx.ListCouponDetailResponse; the shape of that
                                // model decides which fields callers can read.
                                return Model.parse(
                                        CreditEx.ListCouponDetailResponse.class, strResponse);
                            }

                        }
                );
    }


    /**
     * Lists activity logs for a token and type, paging with a next value and a limit that are both
     * passed through unchanged.
     */
    public static PromisedTask<?, ?, CreditEx.ListActivityLogResponse> listActivityLogs(
            @NonNull final String token,
            @NonNull final String type,
            final String next,
            final Integer limit) {
        return NetworkManager.begin(NetworkManager.DEFAULT)
                .then(new PromisedTask<NetworkManager, Void, FetchRequest>() {

                    @Override
                    protected FetchRequest run(NetworkManager manager) throws TaskError {
                        String url = NetworkManager.initResponse.credit.listActLog;
                        FetchRequest fetchRequest = null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.NO_URL.asError());
                        } else {
                            fetchRequest = new FetchRequest(url);
                            fetchRequest.addParameter("token", token);
                            fetchRequest.addParameter("type", type);
                            // next is a String and may be null, unlike the integer offset used by
                            // the coin-group and coupon lists.
                            fetchRequest.addParameter("next", next);
                            fetchRequest.addParameter("limit", limit);
                        }
                        return fetchRequest;
                    }

                })
                .then(NetTask.postRequest())
                .then(NetworkManager.responseExecutor())
                .then(
                        new PromisedTask<String, Void, CreditEx.ListActivityLogResponse>() {

                            @Override
                            protected CreditEx.ListActivityLogResponse run(String strResponse)
                                    throws TaskError {
                                // The parsed CreditEx.ListActivityLogResponse is the chain's final
                                // value for the caller.
                                return Model.parse(
                                        CreditEx.ListActivityLogResponse.class, strResponse);
                            }

                        }
                );
    }


}
