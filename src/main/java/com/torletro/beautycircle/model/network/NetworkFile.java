package com.torletro.beautycircle.model.network;

import android.net.Uri;

import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.FileMetadata;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ycl.livecore.model.network.NetworkManager;

/**
 * Uploads of the beauty circle's files: the file is the body of a POST, its name, type and
 * metadata go in the query.
 */
public class NetworkFile {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public enum FileType {
        LookEffect
    }

    public static class UploadInfo {
        public final String fileName;
        public final String contentType;
        public final File file;

        UploadInfo(String fileName, String contentType, File file) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.file = file;
        }
    }

    public static class UploadFileResult extends Model {
        /** Where the server keeps the uploaded file. */
        public Uri originalUrl;
    }

    /**
     * The upload of the file under its own name and the content type its name tells, or null when
     * there is no file.
     */
    public static UploadInfo prepareUpload(File file, FileMetadata metadata) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        return new UploadInfo(file.getName(), contentType != null ? contentType : "application/octet-stream", file);
    }

    public static PromisedTask<?, ?, UploadFileResult> uploadFile(final String token, final FileType fileType, final String fileName,
                                                                 final String contentType, final String metadata, final File file) {
        return NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask<NetworkManager, Void, String>() {
            @Override
            protected String run(NetworkManager param) throws TaskError {
                if (NetworkManager.initResponse.file == null || NetworkManager.initResponse.file.uploadFile == null) {
                    throw NetTask.ErrorCode.NO_URL.asError();
                }
                HttpUrl url = HttpUrl.parse(NetworkManager.initResponse.file.uploadFile).newBuilder()
                        .addQueryParameter("token", token)
                        .addQueryParameter("fileType", fileType.name())
                        .addQueryParameter("fileName", fileName)
                        .addQueryParameter("metadata", metadata)
                        .build();
                Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), file)).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new TaskError().setCode(response.code());
                    }
                    return response.body().string();
                } catch (IOException e) {
                    throw new TaskError().setError(e);
                }
            }
        }).then(NetworkManager.responseExecutor()).then(new PromisedTask<String, Void, UploadFileResult>() {
            @Override
            protected UploadFileResult run(String param) {
                return Model.parse(UploadFileResult.class, param);
            }
        });
    }
}
