/*
 * Shares a makeup look as a community post, optionally tied to a contest named by the event in the
 * activity's intent. fetchContestAndShare fetches that contest's info and copies its post
 * description into the intent. Then, whether the fetch succeeded or failed, it calls
 * shareOrSignIn. That method either shows the contest share dialog for an active contest event or
 * starts signInAndShare, whose LookPoster gets an account token, exports the look and posts it.
 * When a direct share does not apply, LookPoster uploads the look file first. The activity passed
 * in must implement UnitListener, and LookPoster also casts it to BaseActivity.
 */
package com.torletro.youcammakeup.unit.event;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.model.Contest;
import com.torletro.beautycircle.model.FileMetadata;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.BaseActivity;
import com.torletro.youcammakeup.config.AppConfig;
import com.torletro.youcammakeup.template.LookExporter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.UnitListener;
import com.torletro.youcammakeup.widgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.ActivityLifecycleAdapter;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.CompletionCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class BcContestUnit
{
    private static void shareOrSignIn(final Activity activity, final String srcLookGuid)
    {
        // This indicator covers only the synchronous choice below and is closed before returning;
        // signInAndShare opens its own session that lasts until the activity resumes.
        final BusySession session = ((UnitListener) activity).showBusyIndicator(0L, 0);
        if (isContestEvent(activity))
        {
            EventUnit.prepareShareDialog();
            EventUnit.showShareDialog(activity, SaveMyLookCollageShareDialog.Mode.BC_CONTEST,
                    new MyDismissListener());
        }
        else
            signInAndShare(activity, srcLookGuid);
        session.close();
    }

    private static boolean isContestEvent(Activity activity)
    {
        final EventUnit.Event event = EventUnit.getEvent(activity.getIntent());
        // Both conditions must hold; an inactive contest event takes the sign-in path instead.
        return event.getType() == EventUnit.Event.Type.BC_CONTEST && event.isActive();
    }

    public static boolean isPostEnabled()
    {
        return AppConfig.getInstance().isPostEnabled();
    }

    public static boolean isDefaultLook(String srcLookGuid)
    {
        // An empty guid or the built-in default guid, in any letter case, counts as the default
        // look, and LookPoster then shares it without uploading a file.
        return TextUtils.isEmpty(srcLookGuid) || "default_original_looks".equalsIgnoreCase(srcLookGuid);
    }

    /**
     * The callback is wrapped through LifecycleGuards with the fragment, which ties its
     * delivery to that fragment.
     */
    public static void fetchContestInfo(Fragment fragment, long contestId, CompletionCallback<Contest.ContestInfoResult> listener)
    {
        FutureUtils.addCallback(createContestInfoFuture(contestId),
                LifecycleGuards.wrapCallback(LifecycleGuards.forFragment(fragment), listener));
    }

    private static void fetchActivityContestInfo(Activity activity, CompletionCallback<Contest.ContestInfoResult> listener)
    {
        EventUnit.Event eventInfo = EventUnit.getEvent(activity.getIntent());
        // An empty contest id fails the listener at once, with no network call, and completes it
        // as a fetch would. A non-numeric id makes parseLong throw.
        if (TextUtils.isEmpty(eventInfo.getContest().getId()))
        {
            listener.onFailure(new Throwable("activity no Event or no contest id"));
            listener.onComplete();
        }
        else {
            String idStr = eventInfo.getContest().getId();
            FutureUtils.addCallback(createContestInfoFuture(Long.parseLong(idStr)),
                    LifecycleGuards.wrapCallback(LifecycleGuards.forActivity(activity), listener));
        }
    }

    /**
     * Adapts the PromisedTask result into a ListenableFuture. The future is set from onResult, and
     * failed from onError, so that a failed fetch completes it too.
     */
    private static ListenableFuture<Contest.ContestInfoResult> createContestInfoFuture(final long contestId)
    {
        final SettableFuture<Contest.ContestInfoResult> future = SettableFuture.create();
        // onResult hands its value to publishResult, which sets the future.
        NetworkContest.getContestInfo(Long.valueOf(contestId)).then(new PromisedTask.TaskCallback<Contest.ContestInfoResult>()
        {
            @Override
            protected void onResult(Contest.ContestInfoResult result)
            {
                publishResult(result);
            }

            protected void publishResult(Contest.ContestInfoResult result)
            {
                future.set(result);
            }

            @Override
            protected void onError(PromisedTask.TaskError error)
            {
                // TaskError is set as the future's exception, so callbacks added through
                // FutureUtils receive it in onFailure.
                future.setException(error);
            }
        });
        return future;
    }

    public static void fetchContestAndShare(final Activity activity, final String lookId)
    {
        // This session stays open across the asynchronous fetch and is closed in onComplete, after
        // shareOrSignIn has run.
        final BusySession session = ((UnitListener) activity).showBusyIndicator(0L, 0);
        BcContestUnit.fetchActivityContestInfo(activity, new AbstractFutureCallback<Contest.ContestInfoResult>() {
            @Override
            public void onSuccess(Contest.ContestInfoResult result) {
                // The description is stored in the intent because shareLook later reads it from
                // the ContestDescription extra.
                updateContestDescription(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onComplete() {
                BcContestUnit.shareOrSignIn(activity, lookId);
                session.close();
            }

            public void updateContestDescription(Contest.ContestInfoResult result) {
                if (result != null) {
                    // The new intent carries over the extras of the current intent plus the
                    // description. setIntent makes later getIntent calls return it.
                    Intent intent = new Intent()
                            .putExtras(activity.getIntent())
                            .putExtra("ContestDescription", result.result.descriptionForPost);
                    activity.setIntent(intent);
                }
            }
        });
    }

    public static void signInAndShare(Activity activity, String lookId)
    {
        final BusySession session = ((UnitListener) activity).showBusyIndicator(0L, 0);
        // The busy indicator closes on the activity's next resume, for example after returning
        // from a sign-in screen. Unregistering first makes this fire only once.
        new ActivityLifecycleAdapter(activity) {
            @Override
            protected void onResumed() {
                unregister();
                session.close();
            }
        };
        // LookPoster receives the token result and drives the export and post from there.
        AccountManager.getAccountToken(activity, new LookPoster(activity, lookId));
    }

    private static class MyDismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // EventUnit is told when the contest share dialog goes away, whether it was dismissed
            // or the share finished.
            EventUnit.onShareDialogDismissed();
        }
    }

    /**
     * Token callback that posts a look. onSuccess stores the token and calls fetchLookAndPost. The
     * export then sets lookResult before shareLook or uploadLookFile read it, and uploadLookFile
     * uses the stored accountToken.
     */
    public static class LookPoster implements AccountManager.AccountTokenCallback
    {
        protected final Activity activity;
        protected final String lookId;
        protected LookExporter.ExportResult lookResult;
        protected String accountToken;

        protected LookPoster(Activity activity, String lookId)
        {
            this.activity = activity;
            this.lookId = lookId;
        }

        @Override
        public void onSuccess(String accountToken)
        {
            this.accountToken = accountToken;
            fetchLookAndPost();
        }

        @Override
        public void onFailure()
        {
            // A token failure, like a cancel, only logs; nothing is exported or posted.
            Log.debug("BCContestUnit", "Get AccountToken Fail");
        }

        @Override
        public void onCancel()
        {
            Log.info("BCContestUnit", "Get AccountToken Cancel");
        }

        protected void fetchLookAndPost()
        {
            // The activity must be a BaseActivity; the indicator is closed in onComplete once the
            // export finishes.
            final BusySession session = ((BaseActivity) activity).showDefaultBusyIndicator();

            FutureUtils.addCallback(LookExporter.exportLook(lookId, activity),
                    LifecycleGuards.wrapCallback(LifecycleGuards.forActivity(activity), new AbstractFutureCallback<LookExporter.ExportResult>()
                    {
                        @Override
                        public void onSuccess(LookExporter.ExportResult result)
                        {
                            setLookResult(result);
                        }

                        @Override
                        public void onFailure(Throwable t)
                        {
                            Log.error("BCContestUnit", "makeLookPost", t);
                        }

                        public void setLookResult(LookExporter.ExportResult result)
                        {
                            lookResult = result;

                            // The look is shared directly, with no uploaded file, for an active
                            // contest event, when posting is enabled in the app config, or for the
                            // default look. Example: the guid default_original_looks leads to
                            // shareLook(null) and a NORMAL post. Every other look is uploaded
                            // first so the post can carry a link to it.
                            if (isContestEvent(activity) || isPostEnabled() || isDefaultLook(lookId))
                                shareLook(null);
                            else
                                uploadLookFile();
                        }

                        @Override
                        public void onComplete()
                        {
                            session.close();
                        }
                    }));
        }

        protected void uploadLookFile()
        {
            FileMetadata metadata = new FileMetadata();
            // The metadata object passed to prepareUpload is later sent as its toString form. A
            // null upload info ends here silently, with no share.
            NetworkFile.UploadInfo uploadInfo = NetworkFile.prepareUpload(lookResult.lookFile, metadata);
            if (uploadInfo == null)
                return;

            NetworkFile.uploadFile(accountToken, NetworkFile.FileType.LookEffect, uploadInfo.fileName, uploadInfo.contentType, metadata.toString(), uploadInfo.file)
                    .then(new PromisedTask<NetworkFile.UploadFileResult, Void, NetworkFile.UploadFileResult>()
            {
                @Override
                public NetworkFile.UploadFileResult run(NetworkFile.UploadFileResult result)
                {
                    // A null result skips the share but is still passed on down the task chain.
                    if (result != null)
                        shareLook(result.originalUrl);

                    return result;
                }

                @Override
                public void onError(int errorCode)
                {
                    super.onError(errorCode);
                }
            });
        }

        protected void shareLook(Uri appendFile)
        {
            EventUnit.Event event = EventUnit.getEvent(activity.getIntent());
            String eventImageUrl = activity.getIntent().getStringExtra("ImageURI");
            String contestTitle = activity.getIntent().getStringExtra("ContestTitle");
            String contestDesc = activity.getIntent().getStringExtra("ContestDescription");
            ShareInActivity.ShareInParam shareInParam = new ShareInActivity.ShareInParam();
            // The intent's ContestTitle extra wins over the event title, and its ImageURI extra
            // wins over the exported look image.
            shareInParam.title = TextUtils.isEmpty(contestTitle) ? event.getTitle() : contestTitle;
            shareInParam.description = contestDesc;
            shareInParam.imageUri = TextUtils.isEmpty(eventImageUrl) ? lookResult.imageUri : eventImageUrl;
            shareInParam.subImageUriList = new ArrayList<>();
            shareInParam.postType = "NORMAL";
            // Only an uploaded look adds the two sub images (empty ones are skipped), builds the
            // look link and switches the post type to YMK_LOOK.
            if (appendFile != null)
            {
                addSubImage(shareInParam, lookResult.firstSubImageUri);
                addSubImage(shareInParam, lookResult.secondSubImageUri);
                shareInParam.extLookUrl = buildLookUrl(appendFile);
                shareInParam.postType = "YMK_LOOK";
            }
            shareInParam.categoryType = "SELFIE";
            // A share without a contest (an empty id) posts with no contest id.
            final String contestId = event.getContest().getId();
            shareInParam.contestId = TextUtils.isEmpty(contestId) ? null : Long.valueOf(contestId);
            shareInParam.noResizeSubPost = true; // flag for no resize sub-post image
            // Both flags are passed unchanged to the share screen through shareInParam.
            shareInParam.backToLauncher = true;
            Intents.startShareInActivity(activity, null, shareInParam);
        }

        protected static void addSubImage(ShareInActivity.ShareInParam param, String url)
        {
            // A null or empty url adds nothing, so the list may hold zero, one or two entries.
            if (!TextUtils.isEmpty(url))
                param.subImageUriList.add(Uri.parse(url).toString());
        }

        protected String buildLookUrl(Uri downloadUrl)
        {
            // Only the download url is percent-encoded, and lookId is inserted as is. Example: a
            // download url of a/b c becomes a%2Fb%20c in the downloadurl parameter.
            return "ymk://action_getShareLook/?version=" + TemplateUtils.TEMPLATE_VERSION
                    + "&guid=" + lookId + "&downloadurl="
                    + Uri.encode(downloadUrl.toString());
        }
    }
}
