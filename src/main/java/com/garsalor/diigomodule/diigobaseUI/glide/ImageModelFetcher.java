/*
 * Glide fetcher that turns an ImageModel into an image stream. It reads a local file when
 * local_path names an existing file; otherwise it first looks up a URL from the link id and
 * downloads from it. getId gives Glide its cache key, and cleanup closes whatever stream loadData
 * opened.
 */
package com.garsalor.diigomodule.diigobaseUI.glide;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.garsalor.diigomodule.diigobaseUI.glide.mode.ImageModel;
import com.garsalor.diigobase.util.LogUtil;
import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;
import com.garsalor.diigomodule.diigoservice.diigonetwork.model.SrcLink;
import com.garsalor.diigomodule.diigoservice.diigonetwork.service.ItemService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;

public class ImageModelFetcher implements DataFetcher<InputStream> {
    private final ImageModel imageModel;
    private InputStream stream;
    private volatile boolean isCancelled;
    private Call mFetchStreamCall;

    ImageModelFetcher(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        String srcLinkId = imageModel.link_id;
        // A missing link id ends the load even when a local path is set, and a cancel counts only
        // if it arrives before this point.
        if (isCancelled || TextUtils.isEmpty(srcLinkId)) {
            return null;
        }
        if (TextUtils.isEmpty(imageModel.local_path)) {
            stream = getStream(srcLinkId);
        } else {
            File file = new File(imageModel.local_path);
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                // A local path whose file no longer exists falls back to the network.
                stream = getStream(srcLinkId);
            }
        }
        return stream;
    }

    private InputStream getStream(String srcLinkId) {
        // Synchronous lookup on the loading thread; any code other than "CODE_OK" gives Glide a
        // null stream.
        SrcLink srcLink = ItemService.loadSrcLink(GarsalorServiceimpl.getInstance().getDevice(), srcLinkId);
        if (srcLink.code.equals("CODE_OK")) {
            return fetchStream(srcLink.url);
        } else {
            return null;
        }
    }


    private InputStream fetchStream(String url) {
        mFetchStreamCall = syncGet(url);
        try {
            // Blocks until the response arrives; the body stream stays open until cleanup closes
            // it.
            InputStream is = mFetchStreamCall.execute().body().byteStream();
            return is;
        } catch (IOException e) {
            LogUtil.v("test", url);
            // Wraps the IOException so that it leaves loadData as a failed load.
            throw new RuntimeException(e);
        }
    }

    private Call syncGet(String url) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = OKHttpManager.getClient().newCall(request);
        return call;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }

    }

    @Override
    public String getId() {
        // The local path is the cache key when it is set, so the same link id is cached separately
        // with and without a local path.
        if (!TextUtils.isEmpty(imageModel.local_path)) {
            return imageModel.local_path;
        } else {
            return imageModel.link_id;
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }
}
