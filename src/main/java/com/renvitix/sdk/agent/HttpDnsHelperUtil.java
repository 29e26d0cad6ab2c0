/*
 * Fetches a URL body as a string with a GET request. For HTTPS it first resolves the host to an
 * IPv4 address through the Alibaba pdns DNSResolver, then connects to that IP while keeping the
 * original name for the Host header and the certificate check. privacyByDns is the entry point. It
 * falls back to privacyDefault, which uses normal system DNS, for plain HTTP URLs and when the
 * resolver gives no address, and it follows 3xx redirects by calling itself. Both methods return
 * the body on HTTP 200 and an empty string on any other status or caught exception.
 */
package com.renvitix.sdk.agent;

import android.util.Log;

import com.alibaba.pdns.DNSResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpDnsHelperUtil {
    /**
     * Assigned once, inside the locked block of getInstance; privacyByDns asks
     * DNSResolver.getInstance() directly rather than reading this field.
     */
    public static DNSResolver dnsResolver;
    /**
     * Global switch read by LogEnable; the Log.w calls in the catch blocks are written whatever
     * its value.
     */
    public static boolean isOpenLog = false;
    /**
     * Instance state held by the singleton; it decides whether the five x-game headers are added
     * to a request.
     */
    boolean isPrivacyV2 = false;
    int timeOut = 5000;
    final String TAG = "HttpDnsUtil";
    private static final String HTTP_SCHEMA = "http://";
    private static final String HTTPS_SCHEMA = "https://";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static HttpDnsHelperUtil instance;
    private static Object lock = new Object();

    private HttpDnsHelperUtil() { }

    /**
     * The unlocked null test skips the lock once the instance exists; the second test inside the
     * lock stops two racing threads from each creating one.
     */
    public static HttpDnsHelperUtil getInstance(){
        if (instance == null) {
            synchronized (lock) {
                if(instance == null) {
                    dnsResolver = DNSResolver.getInstance();
                    instance = new HttpDnsHelperUtil();
                }
            }
        }
        return instance;
    }

    /**
     * When params is non-empty, at least seven values are expected: indices 0 and 1 are only
     * logged, and 2 to 6 become headers. With fewer, the array read throws, the generic catch
     * takes it and the result is empty.
     */
    public String privacyByDns(String urlString, String... params) {
        // 检验 params 值 用于 privacy 2.0 版本
        // Set from this call's own params, so that a call without params after one with them
        // reads no params[2..6].
        isPrivacyV2 = params.length > 0;
        if (isPrivacyV2) {
            List<String> paramsList = new ArrayList<>();
            for (String param : params) {
                paramsList.add(param);
            }
            this.LogEnable("params的参数为：" + paramsList);
        }
        this.LogEnable("执行DnsUrl: " + urlString);
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            // The URL is parsed first, so a malformed string lands in the MalformedURLException
            // catch. Anything starting with "http" but not "https" goes to privacyDefault
            // unchanged, and any other scheme gives an empty string.
            if (urlString.startsWith("https") == false) {
                if (urlString.startsWith("http") == false) {
                    return "";
                }
                return privacyDefault(urlString, params);
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            // With no resolved address the system DNS path is used instead, and params are
            // forwarded only when some were given.
            String ip = DNSResolver.getInstance().getIPV4ByHost(url.getHost());
            if (ip == null) {
                if (isPrivacyV2 == false) {
                    return privacyDefault(urlString);
                }
                return privacyDefault(urlString, params);
            }

            this.LogEnable("get IP: " + ip + " for host: " + url.getHost()+"from pdns resolver success!");

            // Swaps the first occurrence of the host name, which is in the authority, for the IP;
            // the original name then goes in the Host header so the server still sees which site
            // was asked for.
            URL newUrl = new URL(urlString.replaceFirst(url.getHost(), ip));
            connection = (HttpsURLConnection) newUrl.openConnection();
            connection.setRequestProperty("Host", url.getHost());
            TlsSniSocketFactory sslSocketFactory = new TlsSniSocketFactory(connection);
            connection.setSSLSocketFactory(sslSocketFactory);

            if (connection == null) {
                return "";
            }
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            // 添加 privacy 2.0 header
            if (isPrivacyV2) {
                connection.setRequestProperty("x-game-id", params[2]);
                connection.setRequestProperty("x-distro-id", params[3]);
                connection.setRequestProperty("x-locale", params[4]);
                connection.setRequestProperty("x-game-lang", params[5]);
                connection.setRequestProperty("x-game-version", params[6]);
            }
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // Redirects are handled by the 3xx branch below so the new host is looked up through
            // the resolver again.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);

            final HttpsURLConnection finalConn = connection;
            // The hostname handed to verify is the IP from the rewritten URL. The Host request
            // property is checked instead, falling back to the URL host only when it is absent.
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {

                    String host = finalConn.getRequestProperty("Host");
                    if(null == host) {
                        host = finalConn.getURL().getHost();
                    }

                    return new HostNameVerifier().verify(host, session);
                }
            });
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuffer buffer = new StringBuffer();
                String l = null;
                // Lines are joined without their terminators, so a multi-line body comes back as
                // one line.
                while ((l = br.readLine()) != null) {
                    buffer.append(l);
                }
                isr.close();
                br.close();
                this.LogEnable("返回的数据为: " + buffer);
                return buffer.toString();
            }
            else if (needRedirect(responseCode)) {
                // Location is looked up under both capitalisations. A path-only value is joined to
                // the original protocol and authority, e.g. /boo/my_path on an https request to
                // host:8443 becomes https, host:8443 and that path.
                this.LogEnable("重定向执行: " + urlString);
                String location = connection.getHeaderField("Location");
                if (location == null) {
                    location = connection.getHeaderField("location");
                }
                if (!(location.startsWith("http://") || location.startsWith("https://"))) {
                    //some cases the 'location' is redirect url likes '/boo/my_path'
                    URL originUrl = new URL(urlString);
                    location = originUrl.getProtocol() + "://" + originUrl.getAuthority() + location;
                }
                return privacyByDns(location, params);
            }
            else {
                // none redirect
                return "";
            }
        }
        catch (MalformedURLException e) {
            Log.w(TAG, "recursiveRequest MalformedURLException", e);
        }
        catch (IOException e) {
            Log.w(TAG, "recursiveRequest IOException");
        }
        catch (Exception e) {
            Log.w(TAG, "unknow exception");
        }finally {
            // Runs on every exit after the connection is opened, including the redirect return;
            // the recursive call closes its own connection in its own finally.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    /**
     * Plain GET without the resolver: https gets a fresh TLS context, http a normal connection,
     * and any other scheme returns an empty string. The seven-value params rule is the same as in
     * privacyByDns, and exceptions are printed and give an empty string.
     */
    public String privacyDefault(String urlString, String... params) {
        this.LogEnable("执行了默认逻辑");
        isPrivacyV2 = params.length > 0;
        try {
            HttpURLConnection connection = null;
            if (urlString.startsWith("https")) {
                URL url = new URL(urlString);
                SSLContext sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, null, null);

                // This sets the default socket factory for every HttpsURLConnection created
                // afterwards in the process, not only this one; it is set before openConnection so
                // this connection picks it up.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                connection = (HttpsURLConnection) url.openConnection();

                if (connection != null) {
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json; utf-8");
                    // 添加 privacy 2.0 header
                    if (isPrivacyV2) {
                        connection.setRequestProperty("x-game-id", params[2]);
                        connection.setRequestProperty("x-distro-id", params[3]);
                        connection.setRequestProperty("x-locale", params[4]);
                        connection.setRequestProperty("x-game-lang", params[5]);
                        connection.setRequestProperty("x-game-version", params[6]);
                    }
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    connection.setUseCaches(false);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        StringBuffer buffer = new StringBuffer();
                        String l = null;
                        while ((l = br.readLine()) != null) {
                            buffer.append(l);
                        }
                        isr.close();
                        br.close();
                        connection.disconnect();
                        return buffer.toString();
                    } else {
                        return "";
                    }
                }
            } else if (urlString.startsWith("http")) {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                if (connection != null) {
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json; utf-8");
                    // 添加 privacy 2.0 header
                    if (isPrivacyV2) {
                        connection.setRequestProperty("x-game-id", params[2]);
                        connection.setRequestProperty("x-distro-id", params[3]);
                        connection.setRequestProperty("x-locale", params[4]);
                        connection.setRequestProperty("x-game-lang", params[5]);
                        connection.setRequestProperty("x-game-version", params[6]);
                    }
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    connection.setUseCaches(false);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                        BufferedReader br = new BufferedReader(isr);
                        StringBuffer buffer = new StringBuffer();
                        String l = null;
                        while ((l = br.readLine()) != null) {
                            buffer.append(l);
                        }
                        isr.close();
                        br.close();
                        connection.disconnect();
                        this.LogEnable("返回的数据为: " + buffer);
                        return buffer.toString();
                    } else {
                        return "";
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void LogEnable(String message) {
        if (isOpenLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * True for any status from 300 through 399 inclusive.
     */
    private boolean needRedirect(int httpResponseCode) {
        return httpResponseCode >= 300 && httpResponseCode < 400;
    }
}
