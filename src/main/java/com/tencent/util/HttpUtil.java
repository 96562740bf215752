/*
 * Sends HTTP POST requests and returns the response body as trimmed text. It returns "" on a
 * non-200 status, an exception or an Error. The four methods share the same steps: open an
 * HttpURLConnection with 20-second connect and read timeouts, write the body if it is non-empty,
 * and read the reply only on HTTP 200. They differ in how the URL and body are prepared. postToUrl
 * and postToUrlAlt append the SDK version and may encrypt the body, postEmpty sends the URL as
 * given with no body, and postWithGameId appends the game id. A static Apache DefaultHttpClient
 * with its own settings is also built at class load.
 */
package com.tencent.util;

import android.content.Context;
import android.util.Log;

import com.tencent.ads.AdController;
import com.tencent.a.util.DesCipherUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpUtil{
	/**
	 * Configured once in the static block: HTTP/1.1, UTF-8 content, 20-second connect and socket
	 * timeouts, plain http on port 80 and https on 443. It is pooled through a
	 * ThreadSafeClientConnManager so it can be shared across threads.
	 */
	public static final DefaultHttpClient client;
	
	static{
		HttpParams params=new BasicHttpParams();
	    params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	    params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
	    params.setParameter(CoreProtocolPNames.USER_AGENT, "Apache-HttpClient/Android");
	    params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
	    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

	    // With the stale check off, pooled connections are not probed before reuse. This saves a
	    // round trip, but a connection the server has already closed can fail on first use.
	    params.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);

	    SchemeRegistry schemeRegistry=new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    
	    ClientConnectionManager cm=new ThreadSafeClientConnManager(params,schemeRegistry);
		
		client=new DefaultHttpClient(cm,params);
	}
	/**
	 * @Description: HttpPost
	 * @param gameServerUrl
	 * @param postParams
	 * @return String
	 */
	public static String postToUrl(String gameServerUrl,String postParams)
	{
		String response="";
		try{
			StringBuffer resultBuf = new StringBuffer();
			
			if (!gameServerUrl.contains("?")) {
				gameServerUrl+="?";
			}
			gameServerUrl += "&adversion=" + AdController.sdkVersion;
			
			// The body is passed through DesCipherUtil.encrypt only while AdController.encryptRequests
			// is set; otherwise it is sent as is.
			if(AdController.encryptRequests)
				postParams=DesCipherUtil.encrypt(postParams);
			
			HttpURLConnection urlCon=(HttpURLConnection)(new URL(gameServerUrl)).openConnection();
			urlCon.setRequestMethod("POST");
			urlCon.setConnectTimeout(20000);
			urlCon.setReadTimeout(20000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.connect();
			
			// A null or empty body writes nothing, yet the request is still a POST. The writer
			// uses the platform default charset, which on Android is UTF-8.
			if(postParams!=null && !"".equals(postParams)){
				OutputStream outstream=urlCon.getOutputStream();

		        OutputStreamWriter out=new OutputStreamWriter(outstream);
		        BufferedWriter writer=new BufferedWriter(out);
		
		        writer.write(postParams);
		        writer.flush();
		
		
		        writer.close();
		        out.close();
				outstream.close();
			}
			
	        // getResponseCode completes the request and waits for the reply. Any status other than
	        // 200 leaves resultBuf empty, so callers get "" without learning the status.
	        if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlCon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					// Each line gets the system line separator back, and the final trim removes
					// the last one, so a body of "a\nb\n" returns "a\nb".
					resultBuf.append(line).append(System.getProperty("line.separator"));
				}
				br.close();
				isr.close();
				is.close();
			}

			urlCon.disconnect();
			
			response = resultBuf.toString().trim();
		}catch(Exception e){
			response="";
			e.printStackTrace();
		}catch (Error e) {
			response="";
		}
		return response;
	}
	
	/**
	 * @Description: HttpPost
	 * @param gameServerUrl
	 * @param postParams
	 * @return String
	 */
	public static String postToUrlAlt(String gameServerUrl,String postParams)
	{
		// Follows the same steps as postToUrl, including the version parameter and the optional
		// encryption.
		String response="";
		try{
			StringBuffer resultBuf = new StringBuffer();
			
			if (!gameServerUrl.contains("?")) {
				gameServerUrl+="?";
			}
			gameServerUrl += "&adversion=" + AdController.sdkVersion;
			
			if(AdController.encryptRequests)
				postParams=DesCipherUtil.encrypt(postParams);
			
			HttpURLConnection urlCon=(HttpURLConnection)(new URL(gameServerUrl)).openConnection();
			urlCon.setRequestMethod("POST");
			urlCon.setConnectTimeout(20000);
			urlCon.setReadTimeout(20000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.connect();
			
			if(postParams!=null && !"".equals(postParams)){
				OutputStream outstream=urlCon.getOutputStream();

		        OutputStreamWriter out=new OutputStreamWriter(outstream);
		        BufferedWriter writer=new BufferedWriter(out);
		
		        writer.write(postParams);
		        writer.flush();
		
		
		        writer.close();
		        out.close();
				outstream.close();
			}
			
	        if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlCon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					resultBuf.append(line).append(System.getProperty("line.separator"));
				}
				br.close();
				isr.close();
				is.close();
			}

			urlCon.disconnect();
			
			response = resultBuf.toString().trim();
		}catch(Exception e){
			response="";
			e.printStackTrace();
		}catch (Error e) {
			response="";
		}
		return response;
	}
	
	/**
	 * @Description: HttpPost  without params
	 * @param gameServerUrl
	 * @return String
	 */
	public static String postEmpty(String gameServerUrl)
	{
		String response="";
		try{ 	
			StringBuffer resultBuf = new StringBuffer();

			// The URL is used exactly as given: no "?", version or game id is added, and nothing
			// is written as a body.
			HttpURLConnection urlCon=(HttpURLConnection)(new URL(gameServerUrl)).openConnection();
			urlCon.setRequestMethod("POST");
			urlCon.setConnectTimeout(20000);
			urlCon.setReadTimeout(20000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.connect();
			
	        if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlCon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					resultBuf.append(line).append(System.getProperty("line.separator"));
				}
				br.close();
				isr.close();
				is.close();
			}

			urlCon.disconnect();
			
			response = resultBuf.toString().trim();
		}catch(Exception e){
			response="";
			e.printStackTrace();
		}catch (Error e) {
			response="";
		}
		return response;
	}
	
	public static String postWithGameId(Context context,String gameServerUrl,String postParams)
	{
		String response="";
		try{ 	
			StringBuffer resultBuf = new StringBuffer();
			
			if (!gameServerUrl.contains("?")) {
				gameServerUrl += "?";
			}
			
			// The cgId here comes from DesCipherUtil.getCgId, not from DeviceInfo.getCgId.
			String cgId=DesCipherUtil.getCgId(context);
			String gameId = "";
			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				// For "12_345", split gives ["12","345"], so gameId is "345". A trailing "_" leaves
				// only one part, so [1] throws and the method returns "".
				gameId = cgId.split("_")[1];
				Log.i("Logger", gameId);
			}else{
				Log.i("Logger", "manifesr中c_gId为空");
			}
			// The parameter is appended even when gameId is empty, giving "...?&gameId=". Unlike
			// postToUrl, no version is added and the body is never encrypted.
			gameServerUrl += "&gameId=" + gameId;
			HttpURLConnection urlCon=(HttpURLConnection)(new URL(gameServerUrl)).openConnection();
			urlCon.setRequestMethod("POST");
			urlCon.setConnectTimeout(20000);
			urlCon.setReadTimeout(20000);
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.connect();
			
			if(postParams!=null && !"".equals(postParams)){
				OutputStream outstream=urlCon.getOutputStream();

		        OutputStreamWriter out=new OutputStreamWriter(outstream);
		        BufferedWriter writer=new BufferedWriter(out);
		
		        writer.write(postParams);
		        writer.flush();
		
		
		        writer.close();
		        out.close();
				outstream.close();
			}
			
	        if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlCon.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					resultBuf.append(line).append(System.getProperty("line.separator"));
				}
				br.close();
				isr.close();
				is.close();
			}

			urlCon.disconnect();
			
			response = resultBuf.toString().trim();
		}catch(Exception e){
			response="";
			e.printStackTrace();
		}catch (Error e) {
			response="";
		}
		return response;
	}
}
