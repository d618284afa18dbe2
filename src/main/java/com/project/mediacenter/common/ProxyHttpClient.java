/*
 * Opens HTTP GET response streams with timeouts, routed through the platform's default proxy when
 * one is set. buildHttpClient makes a new DefaultHttpClient on each call. getContentStream uses
 * such a client with REQUEST_TIME_OUT and returns the body stream only for status 200 with a
 * non-HTML content type; otherwise it returns null. The caller owns and must close the returned
 * stream.
 */
package com.project.mediacenter.common;

import android.net.Proxy;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ProxyHttpClient {

	/**
	 * Both values are in seconds and are read on each buildHttpClient call, so a change applies
	 * only to clients built afterwards.
	 */
	public static int REQUEST_TIME_OUT = 7;
	public static int DOWNLOAD_TIME_OUT = 7;
	
	public static HttpClient buildHttpClient(int timeouts){
		
		HttpParams httpParams = new BasicHttpParams();
		// Connect and socket-read timeouts are set in milliseconds, so 7 seconds becomes 7000 ms
		// for each.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeouts*1000);
		HttpConnectionParams.setSoTimeout(httpParams, timeouts*1000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		
        // Proxy for Http
        final String host = Proxy.getDefaultHost();
        // A null default host means no proxy is configured, and the client connects directly. The
        // key string is the HttpClient default-proxy route parameter.
        if (host != null){
        	HttpHost proxy = new HttpHost(host, Proxy.getDefaultPort());
        	httpClient.getParams().setParameter("http.route.default-proxy", proxy);
        }       

		return httpClient;
	}
	
	public static InputStream getContentStream(String path){
		InputStream is_return = null;
		
		// Each call builds its own client, so no connection state is shared between calls.
		HttpClient httpClient = buildHttpClient(ProxyHttpClient.REQUEST_TIME_OUT);
		HttpGet httpGet = new HttpGet(path);
		
		try {
			// Create Internet query. 
			HttpResponse response = httpClient.execute(httpGet);
			// Get status.
			int status = response.getStatusLine().getStatusCode();
			// Status code is 200(ok) .
		   	if (status == 200) {
	    		// Get Content-Type value from HTTP-header .
		   		Header head = response.getEntity().getContentType();
	        	// A missing header or an empty value skips the HTML check, and the body stream is
	        	// returned unchecked.
	        	String sRC = head != null ? head.getValue() : null;
	        	if((sRC!=null)&&(sRC.length()>0)){
	        		sRC=sRC.toLowerCase();
	        		
	        		// Any html type, e.g. "text/html; charset=utf-8" after lowercasing, is rejected
	        		// and null returned.
	        		if(sRC.contains("/html")){
	        			Log.d("TAG","response was error ->"+status+" Content iype is ->"+sRC);
		        	}else{
			            // Get content of HTTP-stream .
			       	 	is_return = response.getEntity().getContent();
		        	}
	        	}else{
	       	 		is_return = response.getEntity().getContent();
	        	}
	    	}else{	    		
	    		// Any status other than 200, including redirects left unfollowed by the client,
	    		// leaves the result null.
	    		Log.d("TAG","status code was error ->"+status);
	    	}
		}catch(IOException ex){
			// I/O failures, timeouts included, are only logged, and the caller receives null.
			Log.d("TAG",ex.toString());
		}
		return is_return;	
	}
}
