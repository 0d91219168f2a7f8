package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * The static get and post calls block the caller; an instance keeps only its newest download's
 * connection so that cancel() can close it.
 */
public class HttpHelper {
    private static final String TAG = "HttpRequest";
    private final static String GET_KEY_TYPE = "eGetKey";
    private final static String POST_KEY_TYPE = "ePostKey";
    private final static String DOWNLOAD_KEY_TYPE = "eDownloadKey";

    private HttpURLConnection connection = null;

    public static String getWithTimeout(String url, int timeout) {
        return doGet(url, timeout);
    }

    public static String get(String url) {
        return getUntimed(url);
    }

    public static String post(String url, String param) {
        return doPost(url, param);
    }

    public static String downloadTo(HttpHelper instance, String url, String filePath, Object tag, ProgressListener listener) {
        return instance.doDownload(url, filePath, tag, listener);
    }

    /**
     * Returns "0" when done, "-1" if the response code is not 200 or can't be read, and "-2" on
     * any other exception, including a malformed URL. The listener gets state 0 with the received
     * fraction after each read (0 when the server sends no length), 1 with pos 1 at the end, or
     * -1/-2 with pos 0.
     */
    private String doDownload(String urlStr, String filePath, Object tag, ProgressListener onProgress) {
        InputStream in = null;
        FileOutputStream fos = null;
        String rtnDownLoad = "-1";
        int totalLen = 0;
        int contentLen = 0;
        String temporaryFilePath = null;
        // This download's own connection; the field holds the newest one, for cancel().
        HttpURLConnection connection = null;

        try {
            // 创建连接
            URL url = new URL(urlStr);
            this.connection = connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

            try {
                // getResponseCode sends the request, so a 3000 ms connect timeout or a refused
                // connection also ends here with "-1". No read timeout is set.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("文件读取失败:" + responseCode);
                }
            } catch (Exception e1) {
                rtnDownLoad = "-1";
                if (onProgress != null)
                    onProgress.onProgress(tag, -1, 0);
                return rtnDownLoad;
            }

            byte[] data = new byte[128 * 1024];
            contentLen = connection.getContentLength();
            in = connection.getInputStream();
            int readLen = 0;
            File file;
            file = new File(filePath);
            // The old file is deleted before any data arrives, so after a failure nothing is left
            // at filePath.
            if (file.exists()) {
                file.delete();
            }

            // Data is written to filePath + ".tmp" and renamed only after the stream ends, so
            // filePath never holds a partial download.
            temporaryFilePath = filePath + ".tmp";
            File file1 = new File(temporaryFilePath);
            if (file1.exists()) {
                file1.delete();
            }
            fos = new FileOutputStream(file1);

            while ((readLen = in.read(data)) != -1) {
                fos.write(data, 0, readLen);
                totalLen += readLen;
                double progress = contentLen > 0 ? totalLen * 1.0 / contentLen : 0;
                if (onProgress != null)
                    onProgress.onProgress(tag, 0, progress);
            }
            fos.close();
            in.close();
            file1.renameTo(new File(filePath));
            connection.disconnect();
            rtnDownLoad = "0";
            if (onProgress != null)
                onProgress.onProgress(tag, 1, 1);
            return rtnDownLoad;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) {
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
                FileUtils.deleteFile(temporaryFilePath);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Disconnected on every exit, and the field cleared while it still holds this
            // download's connection, so cancel() after the download has returned does nothing.
            if (connection != null) {
                connection.disconnect();
                if (this.connection == connection) {
                    this.connection = null;
                }
            }
        }

        rtnDownLoad = "-2";
        if (onProgress != null)
            onProgress.onProgress(tag, -2, 0);
        return rtnDownLoad;
    }

    /**
     * 向指定 URL 发送GET方法的请求(不带超时)
     */
    private static String getUntimed(String url) {
        return doGet(url, -1);
    }

    /**
     * @param timeout <=0为不设置
     * @return 所代表远程资源的响应结果
     */
    private static String doGet(String url, int timeout) {
        // The timeout applies only to connecting, and reading has no limit. Lines are joined
        // without separators and decoded with the platform default charset. On any exception, the
        // method returns what was read so far, or "" if nothing was.
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();

            // 设置通用的请求属性
            if (timeout > 0) connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Every response header is printed to standard output on each call.
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     */
    private static String doPost(String url, String param) {
        // There is no timeout. param is written as given, with no URL encoding, in the platform
        // default charset. setDoOutput(true) makes an HTTP request a POST. On any exception, the
        // method returns "" or the text read so far.
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

    /**
     * Runs on a new thread bound to this instance, so cancel() here closes its connection. A
     * second download on the same instance replaces the stored connection, so cancel() then
     * closes the second one; each download still reads its own.
     */
    public void downloadAsync(final String url, final String path, final Object obj, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper.downloadTo(HttpHelper.this, url, path, obj, listener);
            }
        }).start();
    }

    /**
     * 如果一个 HttpRequest 正在等待返回，可以调用该方法直接将请求执行终止。
     * 如果没有尚未结束的请求，则该方法不执行任何操作。
     */
    public void cancel() {
        // Only downloads store a connection, so get and post requests are not affected. The field
        // is read once, as the download's thread clears it when it ends.
        HttpURLConnection c = connection;
        if (null == c) {
            return;
        }

        c.disconnect();
        connection = null;
    }

    /**
     * onResult runs on the new thread, not the caller's, and gets "" if the request failed.
     */
    public void getWithTimeoutAsync(final String url, final Object obj, final int timeout, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getWithTimeout(url, timeout);
                listener.onResult(obj, result);
            }
        }).start();
    }

    public void getAsync(final String url, final Object obj, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.get(url);
                listener.onResult(obj, result);
            }
        }).start();
    }

    public void postAsync(final String url, final String param, final Object obj, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.post(url, param);
                listener.onResult(obj, result);
            }
        }).start();
    }

    /**
     * This class is non-static, so downloads store their connection in the enclosing instance's
     * field, which cancel() closes.
     */
    public class RequestTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private Callback listener = null;
        private Object userData;

        public RequestTask(Object userData, Callback listener) {
            this.userData = userData;
            this.listener = listener;
        }

        // params[0]: request type; params[1]: URL; params[2]: POST body or download path
        @Override
        public Boolean doInBackground(String... params) {
            // POST and download read params[2], so they need three values. If params is null or
            // shorter than two, result stays null and a ResultListener still gets null. An empty
            // or unknown type returns before any callback. This method always returns null.
            String result = null;
            if (null != params && params.length > 1) {
                String httpKey = params[0];
                if (TextUtils.isEmpty(httpKey)) {
                    return null;
                }

                if (httpKey.equals(GET_KEY_TYPE)) {
                    result = HttpHelper.get(params[1]);
                } else if (httpKey.equals(POST_KEY_TYPE)) {
                    result = HttpHelper.post(params[1], params[2]);
                } else if (httpKey.equals(DOWNLOAD_KEY_TYPE)) {
                    ProgressListener progressListener = null;
                    if (listener instanceof ProgressListener)
                        progressListener = (ProgressListener) listener;
                    // A ResultListener receives the code "0", "-1" or "-2" here, not a body.
                    result = HttpHelper.downloadTo(HttpHelper.this, params[1], params[2], this.userData, progressListener);
                } else {
                    return null;
                }
            }

            //GET请求 POST请求数据异步回调
            // A listener implementing both interfaces gets progress and the result. Both callbacks
            // run on the AsyncTask worker thread.
            if (listener instanceof ResultListener) {
                ((ResultListener) listener).onResult(userData, result);
            }
            return null;
        }
    }

    /**
     * RequestTask chooses the callback by instanceof on its subinterfaces.
     */
    public interface Callback {
    }

    public interface ResultListener extends Callback {
        void onResult(Object tag, String data);
    }

    public interface ProgressListener extends Callback {
        /**
         * state is -1 for a bad response, 0 while reading (pos is the fraction received, 0 when the
         * length is unknown), 1 when done (pos 1), and -2 for any other failure.
         */
        void onProgress(Object tag, int state, double pos);
    }
}
