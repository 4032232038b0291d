/*
 * Supplies Glide with an image stream for an ImageModel. A file that exists at local_path wins;
 * otherwise link_id is resolved through ItemService.loadSrcLink to a download URL, which is
 * fetched with a synchronous OkHttp GET on the shared client. Glide calls loadData off the main
 * thread, then calls cleanup() to close whichever stream was opened, and uses getId() as the cache
 * key. cancel() only raises a flag that loadData checks before it starts.
 */
package com.garsalor.android.base.glide;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.garsalor.android.base.glide.mode.ImageModel;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.rest.service.ItemService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageModelFetcher implements DataFetcher<InputStream> {
    private final ImageModel imageModel;
    private InputStream stream;

    ImageModelFetcher(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    /**
     * Volatile because cancel() runs on a different thread from loadData().
     */
    private volatile boolean isCancelled;
    private Call mFetchStreamCall;

    @Override
    public InputStream loadData(Priority priority) throws Exception {

        String url = imageModel.link_id;
        // An empty link_id yields no data, even when local_path points to an existing file.
        if (isCancelled || TextUtils.isEmpty(url))
            return null;
        if (!TextUtils.isEmpty(imageModel.local_path)) {
            File f = new File(imageModel.local_path);
            if (f.exists()) {
                stream = new FileInputStream(f);
                return stream;
            }
            //没有本地地址继续执行下去
        }
        stream = getStream(url);
        return stream;
    }

    private InputStream getStream(String url) {

        // Any code other than CODE_OK returns null, so Glide gets no data for this model.
        SrcLink link = ItemService.loadSrcLink(LoginUser.returnLogUser().getNewDevice(), url);
        if (link.code.equals("CODE_OK")) {
            String imageUrl = link.url;
            InputStream stream = fetchStream(imageUrl);
            return stream;
        }
        return null;
    }

    private InputStream fetchStream(String mUrl) {
        mFetchStreamCall = syncGet(mUrl);
        InputStream stream = null;
        try {
            Response response = mFetchStreamCall.execute();
            ResponseBody body = response.body();
            // The body stays open for Glide to read and is closed in cleanup(). An IOException is
            // logged and passed on to the loader.
            stream = body.byteStream();
        } catch (IOException e) {
            LogUtil.v("test", mUrl);
            throw new RuntimeException(e);
        }
        return stream;
    }

    private Call syncGet(String url) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // The call is only built here; fetchStream executes it on the loading thread.
        return OKHttpManager.getClient().newCall(request);
    }


    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                // Close failures are ignored; the stream is either the local file or the HTTP
                // body.
                stream.close();
            } catch (IOException e) {
            }
        }
    }


    @Override
    public String getId() {
        // The cache key follows the source: a model with a local path caches under that path, not
        // under link_id.
        return !TextUtils.isEmpty(imageModel.local_path) ? imageModel.local_path : imageModel.link_id;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
