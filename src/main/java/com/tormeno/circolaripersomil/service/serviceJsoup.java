/*
 * Performs HTTP requests with jsoup on the calling thread and reports the outcome as one string.
 * getFile sends a plain GET, a bodyless POST or a POST with a JSON body, and saves the response
 * into the app's external downloads folder; postContentPlus posts form data and returns the body.
 * Both methods write the shared static response and toReturn, and callers must tell a file path or
 * body apart from status words such as "notFound" or "Exception".
 */
package com.tormeno.circolaripersomil.service;

import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.function.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class serviceJsoup {

    private static final int CONNECTION_TIMEOUT = 25000;
    private static Connection.Response response = null;
    private static String toReturn;

    public static String getFile(final Context mContext, String tipo, String data, String url, String referer, String nomefile, String Directory){
        // Allowing everything in the thread policy lets network and disk work run even on the main
        // thread without StrictMode stopping it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
        	// A null tipo throws here and ends as "Exception"; any value other than "post" or
        	// "payload" gives a GET.
        	switch (tipo) {
        		case "post":
        			// A maxBodySize of 0 reads the whole body with no size limit, and
        			// ignoreHttpErrors returns 4xx and 5xx responses instead of throwing.
        			response = Jsoup
        	                .connect(url)
        	                .timeout(CONNECTION_TIMEOUT)
        	                .maxBodySize(0)
        	                .method(Connection.Method.POST)
        	                .userAgent(mContext.getString(R.string.user_agent))
        	                .referrer(referer)
        	                .ignoreContentType(true)
        	                .header("Accept","*/*")
        	                .header("Accept-Encoding", "gzip, deflate, br")
        	                .header("Accept-Language", mContext.getString(R.string.accept_language))
        	                .followRedirects(false)
        	                .ignoreHttpErrors(true)
        		            .execute();
        		    break;
                case "payload":
                    // A string that is not a JSON object throws JSONException, which ends as
                    // "Exception"; the body sent is the parsed object printed again.
                    JSONObject json_data = new JSONObject(data);
                    response = Jsoup
                        .connect(url)
                        .timeout(CONNECTION_TIMEOUT)
                        .maxBodySize(0)
                        .method(Connection.Method.POST)
                        .userAgent(mContext.getString(R.string.user_agent))
                        .referrer(referer)
                        .requestBody(json_data.toString())
                        .ignoreContentType(true)
                        .header("Accept","*/*")
                        .header("Accept-Encoding", "gzip, deflate, br")
                        .header("Accept-Language", mContext.getString(R.string.accept_language))
                        .followRedirects(false)
                        .execute();
        		    break;
        		default:
        			// With no method set jsoup sends GET, and with ignoreHttpErrors off a non-2xx
        			// status throws HttpStatusException, an IOException, so the result is
        			// "IOException " plus the error text rather than "notFound".
        			response = Jsoup
                        .connect(url)
                        .timeout(CONNECTION_TIMEOUT)
                        .maxBodySize(0)
                        .userAgent(mContext.getString(R.string.user_agent))
                        .referrer(referer)
                        .ignoreContentType(true)
                        .header("Accept","*/*")
                        .header("Accept-Encoding", "gzip, deflate, br")
                        .header("Accept-Language", mContext.getString(R.string.accept_language))
                        .followRedirects(true)
                        .execute();
                    break;
		    }

	        if (response != null) {
                // Only the "post" branch reaches this with a 404; there a 500 skips this check, so
                // its body is saved and its path returned.
                if (response.statusCode() == 404) {
                	toReturn = "notFound";
                } else {
                    String locFile = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator+ nomefile;
                    File resolvedFile = new File(locFile);
                    try (FileOutputStream output = new FileOutputStream(resolvedFile)) {
                        output.write(response.bodyAsBytes());
                        toReturn = locFile;
                    } catch (IOException e) {
                        toReturn = "noFile";
                    }
                }
            } else {
            	toReturn = "noResponse";
            }
        } catch (SocketTimeoutException e) {
        	// SocketTimeoutException is an IOException, so it is caught before the general
        	// IOException clause to get its own value.
        	toReturn = "SocketTimeoutException";
        } catch (IOException e) {
        	toReturn = "IOException "+e;
        } catch (Exception e) {
        	toReturn = "Exception";
        }
        return toReturn;
    }

    public static String postContentPlus(final Context mContext, String url, Map<String, String> dataPassing){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // Form fields from dataPassing go as the POST body; the referrer is the app_home
            // string, a slash and the trimmed result of other.printhashkey.
            response = Jsoup
                    .connect(url) //Ulr
                    .timeout(CONNECTION_TIMEOUT)
                    .maxBodySize(0)
                    .method(Connection.Method.POST)
                    .userAgent(mContext.getString(R.string.user_agent_app))
                    .referrer(mContext.getString(R.string.app_home) + "/" + other.printhashkey(mContext).trim())
                    .ignoreContentType(true)
                    .followRedirects(false)
                    .ignoreHttpErrors(true)
                    .data(dataPassing)
                    .execute();
            if (response != null) {
                // Any status but 200 gives "notFound"; since redirects are not followed, a 302
                // also ends here.
                if (response.statusCode() == 200) {
                    toReturn = response.body();
                } else {
                    toReturn = "notFound";
                }
            } else {
                toReturn = "noResponse";
            }
        } catch (SocketTimeoutException e) {
            toReturn="SocketTimeoutException";
        } catch (IOException e) {
            // Unlike getFile, the exception text is not appended.
            toReturn = "IOException";
        } catch (Exception e) {
            toReturn = "Exception";
        }
        return toReturn;
    }

}
