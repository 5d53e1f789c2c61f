/*
 * Fetches broadcast lists and single items from a remote JSON service, sends feedback and a device
 * token, and checks whether the service answers. Each request method builds its own HttpClient
 * with the shared timeouts and issues a blocking GET. It then joins the body lines into one
 * string, parses that as a JSON object and branches on its errorCode field. Every exception is
 * caught and printed, so callers see a failure only as an empty map or false. Each request is
 * aborted in finally to release its connection. The reachability check uses HttpURLConnection
 * through a private helper instead.
 */
package com.weldenia.babyshow.util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.weldenia.babyshow.model.BroadcastBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtil {
	
	/**
	 * Connect timeout in milliseconds, shared by the four HttpClient-based methods; timeoutSocket
	 * is the matching read timeout.
	 */
	private final static  int timeoutConnection = 3000;  
	private final static int timeoutSocket = 5000; 
	
	/**
	 * Returns "count" (Integer) and "list" (List of BroadcastBean) when errorCode is 0,
	 * "errorMessage" with the server's info string otherwise, and an empty map when the body is
	 * empty or any step throws. "count" is stored before the array is read, so a failure inside
	 * the loop leaves "count" without "list". The call blocks until the response arrives or a
	 * timeout fires.
	 */
	public static Map<String,Object> getBroadcastBeanList(Activity context,String type ,int p,int pageSize) {
	
		Map<String,Object> result = new HashMap<String, Object>();
		List<BroadcastBean> list = new ArrayList<BroadcastBean>();
			 
		// p and pageSize go into the query as given, and type is added as catid, so the server
		// does the paging and category filtering.
		String urlString = "http://service.example/muru.php?act=list&p=" + p + "&pageSize=" + pageSize;
		urlString = urlString + "&catid="+type;
		
		Log.e("tag", "urlString = " + urlString);
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
		HttpClient   httpClient = new DefaultHttpClient(httpParameters);  
		
		HttpGet   request = new HttpGet(urlString);  

		try {  
		    HttpResponse   httpResponse = httpClient.execute(request);  
	        HttpEntity   httpEntity = httpResponse.getEntity();  
	        // readLine drops the line breaks, so the joined body is the JSON without newlines,
	        // which JSONObject parses the same way.
	        BufferedReader   buffReader=new BufferedReader(new InputStreamReader(httpEntity.getContent()));  
	        StringBuffer   strBuff = new StringBuffer();  
	        String result_istr = null;  
	        while ((result_istr = buffReader.readLine()) != null) 
	        {  
	            strBuff.append(result_istr);  
	        }  
	        
	        String resultString = strBuff.toString();
	        System.out.println(resultString);
	        // An empty body skips parsing and returns the empty map; toString never returns null,
	        // so only the length test matters.
	        if (resultString!=null&&resultString.length()>0) {
	        	
	        	JSONObject jsonObject = new JSONObject(resultString);
	        	// getInt throws when errorCode is missing or not numeric; that lands in the catch
	        	// and yields the empty map.
	        	int errorCode = jsonObject.getInt("errorCode");
	        	if (errorCode==0) {
					int count = jsonObject.getInt("count");
					result.put("count", count);
					JSONArray jsonArray = jsonObject.getJSONArray("info");
					// Each element must carry all seven string fields, because getString throws on
					// a missing key and abandons the rest of the list.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						
						BroadcastBean broadcastBean = new BroadcastBean();
						broadcastBean.setId(object.getString("id"));
						broadcastBean.setCatid(object.getString("catid"));
						broadcastBean.setTittle(object.getString("title"));
						broadcastBean.setTime(object.getString("pubtime"));
						broadcastBean.setMessage(object.getString("content"));
						broadcastBean.setSmallImageUrl(object.getString("thumb"));
						broadcastBean.setImageUrl(object.getString("pic"));
						
						list.add(broadcastBean);
					}
					
					result.put("list", list);
					
				 }else {
					
					 // On a nonzero errorCode the same "info" key holds a message string instead
					 // of the array.
					 String info = jsonObject.getString("info");
					 result.put("errorMessage", info);
				 }
	            
	            
	        }  
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    }
	    finally {  
	        // abort runs on success and on failure alike, including after an exception thrown
	        // before the body was read.
	        request.abort();  
	    }  
	    
		return result;
	}
	
	/**
	 * Loads one broadcast by id and returns "bean" on errorCode 0, "errorMessage" otherwise, or an
	 * empty map on an empty body or any exception.
	 */
	public static Map<String,Object> getOneBroadcastBean(Activity context,String id) {
		Map<String,Object> result = new HashMap<String, Object>();
	
			 
		String urlString = "http://service.example/muru.php?act=one&id="+id;
		
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
		HttpClient   httpClient = new DefaultHttpClient(httpParameters);  
		
		HttpGet   request = new HttpGet(urlString);  

		try {  
		    HttpResponse   httpResponse = httpClient.execute(request);  
	        HttpEntity   httpEntity = httpResponse.getEntity();  
	        BufferedReader   buffReader=new BufferedReader(new InputStreamReader(httpEntity.getContent()));  
	        StringBuffer   strBuff = new StringBuffer();  
	        String result_istr = null;  
	        while ((result_istr = buffReader.readLine()) != null) 
	        {  
	            strBuff.append(result_istr);  
	        }  
	        
	        String resultString = strBuff.toString();
	        System.out.println(resultString);
	        if (resultString!=null&&resultString.length()>0) {
	        	
	        	JSONObject jsonObject = new JSONObject(resultString);
	        	int errorCode = jsonObject.getInt("errorCode");
	        	if (errorCode==0) {
					
	        		BroadcastBean broadcastBean = new BroadcastBean();
					// previd and nextid come from the top-level object, not from "info", and let
					// the caller step to neighbouring items.
					broadcastBean.setPrevid(jsonObject.getString("previd"));
					broadcastBean.setNextid(jsonObject.getString("nextid"));
					
	        		JSONObject jsonObj = jsonObject.getJSONObject("info");
	        		
					broadcastBean.setId(jsonObj.getString("id"));
					broadcastBean.setCatid(jsonObj.getString("catid"));
					broadcastBean.setTittle(jsonObj.getString("title"));
					// The server's "from" field fills the source, which the list call never sets.
					broadcastBean.setSource(jsonObj.getString("from"));
					broadcastBean.setTime(jsonObj.getString("pubtime"));
					broadcastBean.setMessage(jsonObj.getString("content"));
					broadcastBean.setImageUrl(jsonObj.getString("pic"));
					broadcastBean.setSmallImageUrl(jsonObj.getString("thumb"));
					result.put("bean", broadcastBean);
					
				 }else {
					
					 String info = jsonObject.getString("info");
					 result.put("errorMessage", info);
				 }
	            
	            
	        }  
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    }
	    finally {  
	        request.abort();  
	    }  
	    
		return result;
	}
	
	/**
	 * True only when the server answers errorCode 0; a timeout, an empty body or unparsable JSON
	 * all give false. The message goes into the query string encoded, with an empty title.
	 */
	public static boolean sendFeedback(String message) {
		
		// Uri.encode percent-escapes the message, so spaces, ampersands and non-ASCII text stay
		// inside a single query value.
		String urlString = "http://service.example/feedback.php?title=&content="+Uri.encode(message);
		
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
		HttpClient   httpClient = new DefaultHttpClient(httpParameters);  
		
		HttpGet   request = new HttpGet(urlString);  

		try {  
		    HttpResponse   httpResponse = httpClient.execute(request);  
	        HttpEntity   httpEntity = httpResponse.getEntity();  
	        BufferedReader   buffReader=new BufferedReader(new InputStreamReader(httpEntity.getContent()));  
	        StringBuffer   strBuff = new StringBuffer();  
	        String result_istr = null;  
	        while ((result_istr = buffReader.readLine()) != null) 
	        {  
	            strBuff.append(result_istr);  
	        }  
	        
	        String resultString = strBuff.toString();
	        System.out.println(resultString);
	        if (resultString!=null&&resultString.length()>0) {
	        	
	        	JSONObject jsonObject = new JSONObject(resultString);
	        	int errorCode = jsonObject.getInt("errorCode");
	        	
	        	if (errorCode==0) {
	        		return true;
				}
	        }
	    } 
	    catch (Exception e) {
	    	
	    	e.printStackTrace();
	    }
	    finally {
	    	request.abort();
	    }
		return false;
	}
	
	/**
	 * Registers a device token with the server. It returns true only on errorCode 0, and false on
	 * an empty body, a nonzero code, bad JSON or any network error.
	 */
	public static boolean sendDeviceID(String deviceID) {
		
		String urlString = "http://service.example/token.php?token="+ deviceID +"&type=2";
		Log.e("tag", "urlString = " + urlString);
		
		HttpParams httpParameters = new BasicHttpParams();  
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
		HttpClient   httpClient = new DefaultHttpClient(httpParameters);  
		
		HttpGet   request = new HttpGet(urlString);  

		try {  
		    HttpResponse   httpResponse = httpClient.execute(request);  
	        HttpEntity   httpEntity = httpResponse.getEntity();  
	        BufferedReader   buffReader=new BufferedReader(new InputStreamReader(httpEntity.getContent()));  
	        StringBuffer   strBuff = new StringBuffer();  
	        String result_istr = null;  
	        while ((result_istr = buffReader.readLine()) != null) 
	        {  
	            strBuff.append(result_istr);  
	        }  
	        
	        String resultString = strBuff.toString();
	        System.out.println(resultString);
	        if (resultString!=null&&resultString.length()>0) {
	        	
	        	JSONObject jsonObject = new JSONObject(resultString);
	        	int errorCode = jsonObject.getInt("errorCode");
	        	
	        	if (errorCode==0) {
	        		return true;
				}
	        }
	    } 
	    catch (Exception e) {
	    	
	    	e.printStackTrace();
	    }
	    finally {
	    	request.abort();
	    }
		return false;
	}
	
	/**
	 * Treats the service as reachable only when it answers HTTP 200 within the helper's one-second
	 * timeouts. Any other status, or any exception such as a timeout or no route, leaves readState
	 * false.
	 */
	public static boolean checkNetwork(){
		boolean readState = false;
		try  
        {  
			HttpURLConnection con = getHttpconnect("http://service.example/muru.php");
			// getResponseCode reads the status line, so the read timeout applies here; the
			// connection is closed right after, before the code is checked.
			int rescode = con.getResponseCode();
			con.disconnect();
			Log.e("checkNetwork", "rescode = " + rescode);
			if(HttpURLConnection.HTTP_OK == rescode){
	            readState = true;  
			}else{  
				readState = false;  
	        }  

        }catch(Exception e)  
        {  
            Log.v("checkNetwork", "" + e.getMessage());
        }  
        return readState;
	}
	
	/**
	 * Opens and connects a POST connection, and the caller owns the returned connection and must
	 * disconnect it. Any failure, including a malformed URL or a connect timeout, is thrown to the
	 * caller.
	 */
	private static HttpURLConnection getHttpconnect(String httpurl) throws Exception {
		URL url = new URL(httpurl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);// 联网输出的意思
		con.setDoInput(true);// 联网输入的意思
		con.setUseCaches(false);// 不使用缓存
		con.setRequestMethod("POST");// 传递方式

		con.setRequestProperty("Charset", "UTF-8");

		con.setRequestProperty("Content-type", "application/json");
		// These one-second limits are much shorter than the 3 s and 5 s used by the HttpClient
		// methods, so the check gives up sooner.
		con.setConnectTimeout(1000);
		con.setReadTimeout(1000);
		con.connect();
		return con;
	}
	 
}
