/*
 * Stand-in part: the readability service the app calls at <readability host>/readability?from=mobile&url=..&original_url=..
 * (ReadContentRepository, LoadContentService). Written from what those callers read (code, title, article);
 * not the product's service. Fetches the page over HTTP and keeps its main HTML.
 */
package com.garsalor.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers {code: 1, title, article, url, original_url}, or {code: 0, msg} when no article can be had. */
final class Readability {
    static final int MAX_PAGE = 10 * 1024 * 1024;

    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title\\s*>");
    private static final Pattern OG_TITLE = Pattern.compile(
            "(?is)<meta[^>]+property\\s*=\\s*[\"']og:title[\"'][^>]*content\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern H1 = Pattern.compile("(?is)<h1[^>]*>(.*?)</h1\\s*>");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)");

    private Readability() {
    }

    static String answer(String url, String originalUrl) {
        JsonObject r = new JsonObject();
        if (url == null || url.trim().isEmpty()) url = originalUrl;
        if (url == null || url.trim().isEmpty()) return fail(r, "url is required.");
        String html;
        try {
            html = fetch(url.trim());
        } catch (IOException e) {
            return fail(r, "Can't load " + url + ": " + e.getMessage());
        }
        if (html == null) return fail(r, "Not an HTML page: " + url);
        String article = article(html);
        if (text(article).isEmpty()) return fail(r, "No article text found at " + url);
        r.addProperty("code", 1);
        r.addProperty("title", title(html, url));
        r.addProperty("article", article);
        r.addProperty("url", url);
        r.addProperty("original_url", originalUrl == null ? url : originalUrl);
        return r.toString();
    }

    private static String fail(JsonObject r, String msg) {
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        return r.toString();
    }

    /** The page text, or null when the answer is not HTML or plain text. */
    static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setInstanceFollowRedirects(true);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) readability-stand-in");
        c.setRequestProperty("Accept", "text/html,application/xhtml+xml,text/plain;q=0.8,*/*;q=0.5");
        int status = c.getResponseCode();
        if (status < 200 || status > 299) throw new IOException("HTTP " + status);
        String type = c.getContentType() == null ? "" : c.getContentType().toLowerCase(Locale.ROOT);
        byte[] bytes;
        InputStream in = c.getInputStream();
        try {
            bytes = readAll(in, MAX_PAGE);
        } finally {
            in.close();
        }
        boolean plain = type.startsWith("text/plain");
        if (!type.isEmpty() && !type.contains("html") && !plain) return null;
        String charset = group(CHARSET, type);
        String text = new String(bytes, charset(charset, "ISO-8859-1"));
        if (charset == null) {
            String declared = group(CHARSET, text.length() > 4096 ? text.substring(0, 4096) : text);
            text = new String(bytes, charset(declared, "UTF-8"));
        }
        if (plain) return "<html><body><pre>" + escape(text) + "</pre></body></html>";
        return text;
    }

    static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            if (out.size() > max) throw new IOException("larger than " + max + " bytes");
        }
        return out.toByteArray();
    }

    private static Charset charset(String name, String fallback) {
        try {
            if (name != null) return Charset.forName(name);
        } catch (Exception e) {
            // unknown name: fall back
        }
        return Charset.forName(fallback);
    }

    private static String group(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static String title(String html, String url) {
        String t = group(TITLE, html);
        if (t == null || text(t).isEmpty()) t = group(OG_TITLE, html);
        if (t == null || text(t).isEmpty()) t = group(H1, html);
        return t == null || text(t).isEmpty() ? url : text(t);
    }

    /** The main HTML: article, else main, else body, without scripts, styles and page chrome. */
    static String article(String html) {
        String doc = html.replaceAll("(?s)<!--.*?-->", "");
        doc = doc.replaceAll("(?is)<(script|style|noscript|template|iframe|object|svg)\\b[^>]*>.*?</\\1\\s*>", "");
        doc = doc.replaceAll("(?is)<head\\b[^>]*>.*?</head\\s*>", "");
        String main = group(Pattern.compile("(?is)<article\\b[^>]*>(.*)</article\\s*>"), doc);
        if (main == null) main = group(Pattern.compile("(?is)<main\\b[^>]*>(.*)</main\\s*>"), doc);
        if (main == null) main = group(Pattern.compile("(?is)<body\\b[^>]*>(.*?)(</body\\s*>|$)"), doc);
        if (main == null) main = doc;
        main = main.replaceAll("(?is)<(nav|header|footer|aside|form)\\b[^>]*>.*?</\\1\\s*>", "");
        main = main.replaceAll("(?is)<(script|link|meta|input|button)\\b[^>]*>", "");
        main = main.replaceAll("(?i)\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "");
        return main.trim();
    }

    /** Tag-free, entity-decoded, whitespace-collapsed text. */
    static String text(String html) {
        String s = html.replaceAll("(?s)<[^>]*>", " ");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        return s.replaceAll("\\s+", " ").trim();
    }

    static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
