package com.torletro.beautycircle.utility.doserver;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.FetchRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.IOException;

public final class BrandCallUtility {

    public static ListenableFuture<FetchRequest> callBrand(@NonNull final UserInfo userInfo, final String previousPage) {
        if (userInfo != null) {
            return callBrand(userInfo.id, userInfo.displayName, userInfo.avatarUrl, previousPage);
        } else {
            return Futures.immediateFailedFuture(new IOException("user info is null"));
        }
    }

    public static ListenableFuture<FetchRequest> callBrand(final long id, final String name, final Uri avatar, final String previousPage) {
        // Completed by whichever callback below gets there first; a SettableFuture ignores later
        // set calls, so the first result wins.
        final SettableFuture<FetchRequest> promise = SettableFuture.create();
        final FetchRequest request = new FetchRequest("ymk://action_consult/brand_call_from_bc_ba?");
        request.addParameter("BAId", id);
        // Null or empty name and previousPage values, and a null avatar, are left out of the
        // request entirely.
        if (!TextUtils.isEmpty(name)){
            request.addParameter("BAName", name);
        }
        if (null != avatar) {
            request.addParameter("BAAvatar", avatar);
        }
        if (!TextUtils.isEmpty(previousPage)){
            request.addParameter("PreviousPage", previousPage);
        }

        // First stage checks whether id is a BA and fetches its brand; the second stage turns the
        // brand result into FeePerMin or an inactive flag.
        DoNetworkBA.isBA(id)
                .then(new PromisedTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>, Object, DoNetworkBrand.Result<DoNetworkBrand.BrandResult>>() {
                    @Override
                    protected DoNetworkBrand.Result<DoNetworkBrand.BrandResult> run(DoNetworkBA.Result<DoNetworkBA.IsBAResult> p) throws TaskError {
                        // A non-null result means the user is a BA; its brand id and active flag
                        // go into the request before the brand lookup.
                        if (p!= null && p.getResult() != null) {
                            request.addParameter("BrandId", p.getResult().getBrandId());
                            request.addParameter("BAIsActive", p.getResult().isActive());
                            try {
                                // Blocks this task's thread until the brand lookup finishes; the
                                // value returned here is what the next stage's onDone receives.
                                DoNetworkBrand.Result<DoNetworkBrand.BrandResult> brandResult = DoNetworkBrand.getBrand(p.getResult().getBrandId()).get();
                                return brandResult;
                            } catch (Throwable th) {
                                // The earlier BAIsActive value is removed and replaced with false,
                                // and the request is delivered at once because the brand could not
                                // be fetched.
                                request.removeParameter("BAIsActive");
                                request.addParameter("BAIsActive", false);
                                promise.set(request);
                            }
                            // Reached only after the catch above, so the promise is already set;
                            // the null passed on makes the next stage's later set call a no-op.
                            return null;
                        }

                        // No result means the user is not a BA: onError below fails the returned
                        // future with this message.
                        TaskError te = new TaskError();

                        onError(te.withMessage("User is not a BA!"));
                        return null;
                    }

                    @Override
                    protected void onError(TaskError p) {
                        super.onError(p);
                        // Fails the returned future with the TaskError, so callers see the error
                        // instead of a request.
                        promise.setException(p);
                    }
                })
                .then(new PromisedTask.TaskCallback() {
                    @Override
                    protected void onDone(Object p1) {
                        // The cast holds because the previous stage returns a DoNetworkBrand
                        // result or null.
                        handleBrandResult((DoNetworkBrand.Result<DoNetworkBrand.BrandResult>) p1);
                    }

                    protected void handleBrandResult(DoNetworkBrand.Result<DoNetworkBrand.BrandResult> result) {
                        // FeePerMin is added only when a brand result exists; otherwise BAIsActive
                        // is forced to false. Either way the request is delivered.
                        if (result!= null && result.getResult() != null) {
                            request.addParameter("FeePerMin", result.getResult().getFeePerMin());
                            promise.set(request);
                        } else  {
                            request.removeParameter("BAIsActive");
                            request.addParameter("BAIsActive", false);
                            promise.set(request);
                        }
                    }

                    @Override
                    protected void onError(PromisedTask.TaskError p1) {
                        // An error anywhere in the chain is logged and still delivers the request,
                        // with BAIsActive set to false, rather than failing the future.
                        Log.debug("DoNetworkUtility", "", p1);
                        request.removeParameter("BAIsActive");
                        request.addParameter("BAIsActive", false);
                        promise.set(request);
                    }
                });
        return promise;
    }
}
