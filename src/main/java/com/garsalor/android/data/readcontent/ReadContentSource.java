/*
 * Declares the read-content operations: fetching PDFs, article text and page titles, formatting
 * and saving articles, and storing or looking up readability records by URL.
 */
package com.garsalor.android.data.readcontent;

import dao.Item;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public interface ReadContentSource {

    String loadPdfContent(String url, Item mItem) throws IOException;

    void addReadbility(Readbility readbility);

    dao.Readbility getReadbility(String url);

    String loadBookmarkContent(String url) throws IOException;

    String saveJsonObject(JSONObject jsonObject, String url);

    String saveContent(String title, String originUrl, String article, File file);

    String loadHtmlReponse(String url);

    String tryGetTitle(String url);
}
