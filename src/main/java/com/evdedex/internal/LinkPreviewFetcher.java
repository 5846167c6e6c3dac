/*
 * Builds a link preview for the first URL found in a message. fetchPreview starts a
 * PreviewLoadTask on a thread pool; the task downloads the page, keeps its head section, pulls
 * title, description, image and site name out of the meta tags, and reports a CachedContent to the
 * callback on the main thread. The static helpers split text into URLs, strip the scheme to get a
 * domain, parse meta tags and collapse whitespace. The callback and preview fields are instance
 * state shared with the inner task, and starting a new fetch cancels the previous task.
 */
package com.evdedex.internal;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LinkPreviewFetcher
{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors() ;
    /**
     * The core pool size is the CPU count minus one, clamped to the range 2 to 4. For example, 8
     * CPUs give min(7,4)=4, and 2 CPUs give max(2,1)=2; the maximum size for 4 CPUs is 9.
     */
    private static final int CORE_POOL_SIZE = Math.max (2 , Math.min(CPU_COUNT - 1 , 4)) ;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1 ;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS ;
    static final String TAG = "cxv";
    CachedContent preview;
    private final String httpPrefix = "http://";
    private final String httpsPrefix = "https://";
    private final String wwwPrefix = "www.";
    /**
     * The same queue instance is passed to every executor that fetchPreview creates for this
     * fetcher.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private PreviewLoadTask fetchTask;
    private ResultCallback2 callback;

    public final void fetchPreview(ResultCallback2 callback, String url)
    {
        this.callback = callback;
        preview = new CachedContent();

        // Cancelling with interruption stops an earlier fetch that is still running. A cancelled
        // AsyncTask delivers onCancelled instead of onPostExecute, so the old callback result
        // never arrives.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        fetchTask = new PreviewLoadTask();

        // A new pool is built on each call. allowCoreThreadTimeOut lets its threads exit after 2
        // idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 2L, KEEP_ALIVE_TIME_UNIT, taskQueue);
        executor.allowCoreThreadTimeOut(true);
        fetchTask.executeOnExecutor(executor, url);
    }

    static ArrayList<String> splitUrls(final String msg)
    {
        final ArrayList<String> urls = new ArrayList<>();
        // Strip zero-width characters and the byte order mark before splitting on whitespace
        final String splits[] = msg.replaceAll("\u200b","").replaceAll("\u200c","").replaceAll("\u200c", "").replaceAll("\ufeff","").split("\\s+");
        for (final String url : splits)
        {
            String urlStr = url.startsWith("www.") ? "https://" + url : url ;
            try {
                urls.add(new URL(urlStr).toString());
            } catch (final Exception e) {
                Logger.error(TAG, "ERROR: " + e);
            }
        }
        return urls;
    }

    static String extractDomain(String urlStr)
    {
        String domName ;
        if (urlStr.startsWith("http://")) {
            urlStr = urlStr.substring(7);
        } else if (urlStr.startsWith("https://")) {
            urlStr = urlStr.substring(8);
        }

        domName = "";
        int i = 0 ;
        int len = urlStr.length();
        while (i < len) {
            if (urlStr.charAt(i) == '/')
                break;
            else
                domName += urlStr.charAt(i);

            i++;
        }

        return domName;
    }

    static HashMap<String, String> parseMetaTags(String jsoup)
    {
        HashMap<String, String> metaTagData = new HashMap<>();
        metaTagData.put("url", "");
        metaTagData.put("title", "");
        metaTagData.put("description", "");
        metaTagData.put("image", "");
        metaTagData.put("site_name", "");

        // Group 1 is the text between "<meta" and the first ">" that follows, that is, the tag's
        // attributes.
        List<String> metaTags = RegexUtils.extractAllGroups(jsoup, "<meta(.*?)>");
        for (String str : metaTags) {
            String lowerStr = str.toLowerCase();

            // The resource flag is read for each tag. When it is true, plain name= tags are
            // accepted as well as og: properties.
            if (SdkCore.instance.appContext.getResources().getBoolean(AppResources.Bools.link_preview_to_use_more_than_og_tags)) {
                if (lowerStr.contains("name=\"url\"") || lowerStr.contains("name='url'")) {
                    putIfNotEmpty(metaTagData, "url", extractContent(str));
                } else if (lowerStr.contains("name=\"title\"") || lowerStr.contains("name='title'")) {
                    putIfNotEmpty(metaTagData, "title", extractContent(str));
                } else if (lowerStr.contains("name=\"description\"") || lowerStr.contains("name='description'")) {
                    putIfNotEmpty(metaTagData, "description", extractContent(str));
                } else if (lowerStr.contains("name=\"image\"") || lowerStr.contains("name='image'")) {
                    putIfNotEmpty(metaTagData, "image", extractContent(str));
                } else if (lowerStr.contains("name=\"site_name\"") || lowerStr.contains("name='site_name'")) {
                    putIfNotEmpty(metaTagData, "site_name", extractContent(str));
                }
            }

            if (lowerStr.contains("property=\"og:url\"") || lowerStr.contains("property='og:url'")) {
                putIfNotEmpty(metaTagData, "url", extractContent(str));
            } else if (lowerStr.contains("property=\"og:title\"") || lowerStr.contains("property='og:title'")) {
                putIfNotEmpty(metaTagData, "title", extractContent(str));
            } else if (lowerStr.contains("property=\"og:description\"") || lowerStr.contains("property='og:description'")) {
                putIfNotEmpty(metaTagData, "description", extractContent(str));
            } else if (lowerStr.contains("property=\"og:image\"") || lowerStr.contains("property='og:image'")) {
                putIfNotEmpty(metaTagData, "image", extractContent(str));
            } else if (lowerStr.contains("property=\"og:site_name\"") || lowerStr.contains("property='og:site_name'")) {
                putIfNotEmpty(metaTagData, "site_name", extractContent(str));
            }
        }

        return metaTagData;
    }

    private static void putIfNotEmpty(HashMap<String, String> metaTagData , String key , String value)
    {
        // Null or empty content never overwrites a value that was already found.
        if (value == null || value.length() <= 0)
            return ;

        metaTagData.put(key , value) ;
    }

    private static String extractContent(String metaTagLine)
    {
        return RegexUtils.extractGroup(metaTagLine , "content=\"(.*?)\"" , 1);
    }

    static String normalizeText(String str)
    {
        if (TextUtils.isEmpty(str))
            return "" ;
        else
            return str.replaceAll("\\s+", " ").replace("\n", " ").replace("\r", " ").trim();
    }

    /**
     * A background task: doInBackground fills a CachedContent, and onPostExecute hands it to the
     * outer callback on the main thread.
     */
    final public class PreviewLoadTask extends AsyncTask<String, String, Void> {

        /**
         * The outer preview is captured when the task is constructed. Later reassignments of the
         * outer field do not redirect this task's writes.
         */
        private CachedContent preview = LinkPreviewFetcher.this.preview;

        PreviewLoadTask() {
        }

        private Void loadPreview(String... arg)
        {
            List<String> urlList = splitUrls(arg[0]);
            if (preview == null) {
                preview = new CachedContent();
            }

            if (urlList.size() > 0)
            {
                preview.description = normalizeText(urlList.get(0));
                StringBuilder htmlCode = new StringBuilder();
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(preview.description);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is bounded, at 1.5 seconds; no read timeout is set
                    // here.
                    urlConnection.setConnectTimeout(1500);
                    urlConnection.setRequestProperty("User-Agent", "Mozilla");
                    // Lines are appended without separators, so text from adjacent lines runs
                    // together before parsing.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        htmlCode.append(line);
                    }
                    in.close();
                    // An empty body counts as a failure and is handled by the catch block below.
                    if (TextUtils.isEmpty(htmlCode)) {
                        throw new IOException("the url is empty");
                    }
                    // The search for "<head>" is case-sensitive. If the tag is found, the slice
                    // runs to the last "</head>" plus its 7 characters; if it is not found, the
                    // whole page text is parsed instead.
                    int startOfHtmlHeader = htmlCode.indexOf("<head>");
                    if (startOfHtmlHeader == -1) {
                        preview.name = normalizeText(htmlCode.toString());
                    } else {
                        int lastIndexOfHead = htmlCode.lastIndexOf("</head>") + 7;
                        preview.name = normalizeText(htmlCode.substring(startOfHtmlHeader, lastIndexOfHead));
                    }

                    preview.attributes = parseMetaTags(preview.name);
                    preview.value =  preview.attributes.get("title");
                    preview.type = preview.attributes.get("description");
                    preview.extra = preview.attributes.get("site_name");

                    // When no title meta tag had content, the title falls back to the text of the
                    // <title> element (regex group 2).
                    if (preview.value.equals(""))
                    {
                        String title = RegexUtils.extractGroup(preview.name , "<title(.*?)>(.*?)</title>" , 2) ;
                        if (!title.equals("")) {
                            preview.value = title;
                        }
                    }

                    // Removes inline script blocks from the description text.
                    preview.type = preview.type.replaceAll("<script(.*?)>(.*?)</script>", "");
                    if (!preview.attributes.get("image").equals(""))
                    {
                        preview.prefix =  preview.attributes.get("image");
                    }

                    preview.enabled = true;
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, an HTTP error or an empty body, marks
                    // the preview disabled and clears label and name. description still holds the
                    // URL, so the block after the try still sets label and tag.
                    preview.enabled = false;
                    preview.label = "";
                    preview.name = "";
                    Logger.warn(TAG, "url error: " + e);
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } else {
                // When the message has no URL, description is empty and the block below is
                // skipped.
                preview.description = "";
            }

            if (!TextUtils.isEmpty(preview.description)) {
                String[] urlParts = preview.description.split("&");
                preview.label = urlParts[0];
                preview.tag = extractDomain(preview.description);
                preview.type = preview.type;
                preview.extra = preview.extra;
            }

            return null;
        }

        @Override
        protected final Void doInBackground(String... arg) {
            return loadPreview(arg);
        }

        @Override
        protected final void onPreExecute()
        {
            if (callback != null) {

            }
            super.onPreExecute();
        }

        @Override
        protected final void onPostExecute(final Void result)
        {
            if (callback != null) {
                callback.onResult(preview, !preview.enabled && normalizeText(preview.name).equals(""));
            }
            super.onPostExecute(result);
        }

    }
}
