/*
 * Turns a pending live-info response into a Typeface for the brand's font. The first map resolves
 * the brand's font URL with a blocking request and records the font's file name in a field. The
 * second map reuses a file of that name in the font directory, or downloads it first, and then
 * builds the Typeface. The whole chain, including the wait on the given future, is subscribed on
 * the io scheduler.
 */
package app.daltarex.service;

import android.graphics.Typeface;

import io.reactivex.functions.Function;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;

public class TypefaceLoader{

    private String fontDirectory;
    private String fontFileName;
    public TypefaceLoader(String fontDirectory) {
        this.fontDirectory = fontDirectory;
    }

    public Single<Typeface> loadTypeface(Future<Live.GetLiveInfoResponse> getLiveFuture){
        return Single.fromFuture(getLiveFuture).map(new Function<Live.GetLiveInfoResponse, String>() {
            @Override
            public String apply(Live.GetLiveInfoResponse getLiveInfoResponse) throws Exception{
                long brandId = getLiveInfoResponse.brandUserId;
                Live.BrandInfo info = (Live.BrandInfo) NetworkLive.getBrandInfo(brandId).get();
                String fontUrl = info.result.get(0).fontPath;
                // This keeps the text after the last slash: a URL ending in /fonts/brand.ttf gives
                // brand.ttf. The field carries this name to the next map step.
                fontFileName = fontUrl.substring(fontUrl.lastIndexOf("/")+1,fontUrl.length());
                return fontUrl;
            }
        }).map(new Function<String, Typeface>() {
            @Override
            public Typeface apply(String s) throws Exception {
                File file = new File(fontDirectory + File.separator + fontFileName);
                // An existing file counts as cached and skips the download.
                if (!file.exists()) {
                    file.createNewFile();
                    InputStream is = null;
                    OutputStream os = null;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(s);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();

                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            // Thrown inside the try, so the catch below also handles it: the file
                            // is deleted and the error reaches the subscriber as io error.
                            throw new OnErrorNotImplementedException(new Throwable("http error"));
                        }
                        is = connection.getInputStream();
                        os = new FileOutputStream(file);
                        byte[] data = new byte[4096];
                        int count;
                        while ((count = is.read(data)) != -1) {
                            os.write(data, 0, count);
                        }
                    } catch (Exception e) {
                        // Deleting the partly written file keeps a failed download from being
                        // taken as cached on the next call.
                        file.delete();
                        throw new OnErrorNotImplementedException(new Throwable("io error"));
                    } finally {
                        // Close failures are ignored, and the connection is still disconnected.
                        try {
                            if (os != null){
                                os.close();
                            }
                            if (is != null){
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                        if (connection != null)
                            connection.disconnect();
                    }
                }
                return Typeface.createFromFile(file);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

}
