/*
 * Fetches, formats and stores readable article content and PDF files for saved items, and keeps
 * per-URL readability records in a local table. loadBookmarkContent resolves a source URL, asks a
 * readability endpoint for JSON, and hands it to saveJsonObject. saveJsonObject formats the
 * article through saveContent and then records the result with addReadbility. saveContent fills an
 * HTML template read once from the app's assets in the constructor, and writes the page to disk
 * only for premium users, returning it as a string otherwise. The remaining methods download a PDF
 * into a local file, load raw HTML, or pull a page title.
 */
package com.garsalor.android.data.readcontent;

import android.text.Html;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;
import com.garsalor.android.base.glide.OKHttpManager;
import com.garsalor.android.base.util.AssetsUtil;
import com.garsalor.android.base.util.FileUtil;
import com.garsalor.android.base.util.StringUtil;
import com.garsalor.android.base.util.TextUtil;
import com.garsalor.android.data.AbsDataSource;
import com.garsalor.android.ui.login.model.LoginUser;
import com.garsalor.rest.model.SrcLink;
import com.garsalor.rest.service.ItemService;

import dao.Item;
import dao.ItemDao;
import dao.ReadbilityDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadContentRepository extends AbsDataSource implements ReadContentSource {


    private ReadbilityDao readbilityDao;
    private ItemDao itemDao;
    /**
     * HTML template used as a String.format pattern in saveContent, where it is given seven
     * arguments.
     */
    private String blankContent;

    public ReadContentRepository() {
        readbilityDao = Garsalor.getInstance().getDaoSession().getReadbilityDao();
        itemDao = Garsalor.getInstance().getDaoSession().getItemDao();
        blankContent = AssetsUtil.getAssetsString(Garsalor.getInstance().getApplicationContext(),
                "readbility/blank.html");
    }

    @Override
    public String loadPdfContent(String url, Item mItem) throws IOException {
        File file = FileUtil.getPDFFile(url);
        String localPath = mItem.getPrepareuploadpath();
        String source;
        // The local file is used only when it exists and the item also has a recorded path;
        // otherwise the PDF is downloaded again, overwriting the file.
        if (FileUtil.isFileExists(file) && !TextUtils.isEmpty(localPath)) {
            source = file.getAbsolutePath();
        } else {
            if (file != null) {
                // The server maps the item's link id to a download URL; if it answers with any
                // code other than CODE_OK, the method falls through and returns an empty string.
                SrcLink srcLink = ItemService.loadSrcLink(LoginUser.returnLogUser().getNewDevice(), String.valueOf(mItem.getLink_id()));
                if ("CODE_OK".equals(srcLink.code)) {
                    source = srcLink.url;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        // Copies the body to the file in 1024-byte chunks until read returns -1 at
                        // end of stream.
                        while (true) {
                            int numRead = is.read(buf);
                            if (numRead == -1) {
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        }
                        fos.close();
                        is.close();
                        // Recording the path on the item and saving it is what lets the next call
                        // take the local branch above.
                        mItem.setPrepareuploadpath(file.getPath());
                        itemDao.update(mItem);
                        return file.getAbsolutePath();

                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }
            }
            source = "";
        }
        return source;
    }

    @Override
    public void addReadbility(Readbility readbility) {
        // The DAO entity takes code as its second argument, unlike Readbility's own constructor,
        // where code comes last; insertOrReplace overwrites an existing row with the same key.
        dao.Readbility insertItem = new dao.Readbility(readbility.url, readbility.code, readbility.title, readbility.featured_image, readbility.images);
        readbilityDao.insertOrReplace(insertItem);
    }

    /**
     * 获取本地正文
     */
    @Override
    public dao.Readbility getReadbility(String url) {
        dao.Readbility result = null;
        // Null or empty URLs return null without a query; when several rows share the URL, the
        // first one in query order is returned.
        if (!TextUtils.isEmpty(url)) {
            QueryBuilder<dao.Readbility> itemQuery = readbilityDao.queryBuilder();
            itemQuery.where(ReadbilityDao.Properties.Url.eq(url));
            List<dao.Readbility> localItems = itemQuery.list();
            if (localItems.size() > 0) {
                result = localItems.get(0);
            }
        }
        return result;
    }

    /**
     * 获取Loadbookmark的str
     */
    @Override
    public String loadBookmarkContent(String url) throws IOException {
        String sourUrl = null;
        Item item = Garsalor.getInstance().getDataManager().itemDataSource.loadLocalItem(url);
        // Only items known locally with a positive link id get a server-resolved source URL; a
        // refused lookup, an unknown item or an empty resolved URL all fall back to the given URL.
        if (item != null && item.getLink_id() > 0) {
            SrcLink srcLink = ItemService.loadSrcLink(LoginUser.returnLogUser().getNewDevice(), String.valueOf(item.getLink_id()));
            if (srcLink.code.equals("CODE_OK")) {
                sourUrl = srcLink.url;
            } else {
                sourUrl = url;
            }
        }
        if (TextUtils.isEmpty(sourUrl)) {
            sourUrl = url;
        }
        URL loadUrl = new URL(System.getProperty("garsalor.readability", "https://www.readerapp.example/") + "readability?from=mobile&url=" + URLEncoder.encode(sourUrl, "UTF-8") + "&original_url=" + URLEncoder.encode(url, "UTF-8"));

        try {
            HttpURLConnection connection = (HttpURLConnection) loadUrl.openConnection();
            // Only the connect step is limited to 15 seconds; no read timeout is set here.
            connection.setConnectTimeout(15000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            BufferedReader br = new BufferedReader
                    (new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so the response is joined into one line, which JSON
            // parsing does not depend on.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jsonObject = null;
            // A body that isn't valid JSON leaves jsonObject null, and saveJsonObject then returns
            // null instead of throwing.
            try {
                jsonObject = new JSONObject(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = saveJsonObject(jsonObject, url);
            inputStream.close();
            br.close();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            // Network errors are logged and passed on to the caller unchanged.
            throw e;
        }
    }

    /**
     * 保存Json对象为Str
     */
    @Override
    public String saveJsonObject(JSONObject jsonObject, String url) {
        String result = null;
        if (jsonObject != null) {
            try {
                // A missing code throws JSONException, which is caught below, so nothing is saved
                // and null is returned.
                int code = jsonObject.getInt("code");
                String title = "blank";
                String featured_image = "blank";
                String article = "blank";
                String images = "[]";
                // Only code 1 carries an article; for any other code the article stays blank,
                // saveContent returns null, and a record with title blank and that code is still
                // stored.
                if (code == 1) {
                    article = jsonObject.getString("article");
                    title = jsonObject.getString("title");
                }
                File articleFile = FileUtil.getReadbilityFile(url);
                result = saveContent(title, url, article, articleFile);
                // featured_image and images are always stored as the placeholders blank and [],
                // whatever the response holds.
                Readbility readbility = new Readbility(url, title, featured_image, images, code);
                addReadbility(readbility);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存正文到本地
     */
    @Override
    public String saveContent(String title, String originUrl, String article, File file) {
        String result = null;
        // A null article or the literal blank is skipped, so nothing is formatted or written and
        // null comes back.
        if (article != null && !article.equals("blank")) {
            if (TextUtils.isEmpty(title)) {
                // Items are looked up with the original URL as their key to supply a missing
                // title.
                Item item = itemDao.load(originUrl);
                if (item != null) {
                    title = item.getTitle();
                }
            }
            try {
                // The title fills two template slots, followed by two fixed numbers, the URL, its
                // domain from TextUtil.urlToDomain and the article body; if formatting throws, the
                // unformatted article is returned.
                article = String.format(blankContent, title, 16d, 27d, title, originUrl, TextUtil.urlToDomain(originUrl), article);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = article;
            // Premium users get the page written to the file and a null result, so they must read
            // it from the file; other users get the HTML string back and nothing on disk. If the
            // file can't be opened or written, the string is returned instead.
            if (Garsalor.getInstance().getDataManager().payPlanDataSource.isPremiumPlan()) {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // getBytes uses the platform's default charset.
                        fileOutputStream.write(article.getBytes());
                        result = null;
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 请求网页内容, 返回String
     */
    @Override
    public String loadHtmlReponse(String url) {
        try {
            OkHttpClient client = OKHttpManager.getClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The call blocks the current thread; the body is returned whatever the HTTP status,
            // and any exception gives null.
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 尝试获取网页title
     */
    @Override
    public String tryGetTitle(String url) {
        String title = "untitled";
        try {
            OkHttpClient client = OKHttpManager.getClient();
            // Browser-like User-Agent and Accept headers are sent with the request.
            Request request = new Request.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0")
                    .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            String responseStr = response.body().string();
            // Removing newlines lets the fallback regex match a title element split over several
            // lines, since . does not match line breaks by default.
            responseStr = responseStr.replace("\n", "");
            title = StringUtil.getTitle(responseStr);
            if (TextUtils.isEmpty(title)) {
                // The fallback scans only the first 8000 characters, e.g. on a 12000-character
                // page whose title starts after position 8000 nothing is found.
                responseStr = responseStr.substring(0, responseStr.length() > 8000 ? 8000 : responseStr.length());
                Pattern p = Pattern.compile("<title.*>(.+?)</title>"); // regex
                Matcher m = p.matcher(responseStr); // get a matcher object
                if (m.find()) {
                    if (m.group(1) != null) {
                        title = m.group(1); // title
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HTML entities in the title are decoded; for example, &amp; becomes &.
        return Html.fromHtml((title)).toString();
    }


    @Override
    public void clearData() {
        // Only the readability records are cleared; saved article and PDF files and the items
        // table are left as they are.
        readbilityDao.deleteAll();
    }
}
