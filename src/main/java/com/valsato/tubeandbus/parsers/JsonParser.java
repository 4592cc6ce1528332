/*
 * Fetches a URL with an HTTP GET and keeps the whole response body as a string, then calls the
 * parseResult hook. The hook does nothing here; subclasses override it to build typed data from
 * jString. The fields are protected so that subclasses can fill jObject and the bus stop values
 * and return their own result from getData.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JsonParser {
	
	protected JSONObject jObject;
	protected String jString;
	protected String selectedBusStopNumber;
	protected String selectedBusStopName;
	
	public JsonParser(){
		selectedBusStopName = "";
		selectedBusStopNumber = "";
	}
	
	public void setSelectedBusStopNumber(String selectedBusStopNumber){
		this.selectedBusStopNumber = selectedBusStopNumber;
	}
	
	/**
	 * Network and read errors are passed to the caller unchanged, since each catch block only
	 * rethrows its exception. The connect timeout and the socket read timeout are both 10 seconds.
	 * The connection manager is shut down in the finally block whether or not reading succeeded,
	 * so each call uses a new client.
	 */
	public void parse(String url) throws Exception{
		url = StringUtils.checkForWhiteSpace(url, true);
		InputStream is = null;
		 
		HttpClient httpclient = new DefaultHttpClient();
	    HttpParams httpParameters = httpclient.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000); // 10 seconds
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000); // 10 seconds
		
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = null;
		try {
	        httpResponse = httpclient.execute(httpGet);
	        HttpEntity httpEntity = httpResponse.getEntity();
	        is = httpEntity.getContent();
	    } 
		catch(ClientProtocolException cpe){
	    	throw cpe;
	    }catch(SocketTimeoutException ste){
	    	throw ste;
	    }catch(ConnectTimeoutException cte){
	    	throw cte;
	    }catch (SocketException se){
	    	throw se;
	    }catch (IOException e) {
	        throw e;
	    }
		try {
	        // The body is decoded as UTF-8 regardless of the response's declared charset; each line
	        // gets a trailing newline.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	        	// Every line gets a trailing newline, so a body "a\nb" with no final newline
	        	// becomes "a\nb\n".
	        	sb.append(line + "\n");
	        }
	        jString = sb.toString();
	        
	    } catch (IOException e) {
	    	throw e;
	    } finally{
	    	if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	            }
	        }
	        httpclient.getConnectionManager().shutdown();
	    }
		// Runs only after the body has been fully read and the client shut down. Exceptions thrown
		// by a subclass's parseResult propagate out of parse.
		parseResult();
	}
	
	protected void parseResult() throws Exception{
		
	}
	
	
	/**
	 * Returns null until parse has read a body.
	 */
	public Object getData(){
		return jString;
	}
	
	/**
	 * Stays the empty string set by the constructor unless a subclass sets it.
	 */
	public String getBusStopName(){
		return selectedBusStopName;
	}
	
}
