/*
 * HTTP helpers return parsed JSON. The instance methods share one HttpPost: Create must be called
 * first to set its URL, and ServerVerification and both execute methods then reuse it. Each of
 * those builds a new DefaultHttpClient with 10-second timeouts. Several methods treat a reply with
 * a "header" whose ret is "0" as a success and turn an array inside the reply into a list through
 * ResolveBody. The static exeRequest methods use HttpURLConnection and a reply of the form status,
 * tab, data, and pass payloads through BaseCommand's Gzip helpers and a BASE64Decoder.
 * isNetworkAvailable and doGet stand alone.
 */
package com.cn.quaroro.ems.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cn.quaroro.ems.model.Head;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络
 */
public class NetHelper {
	 /**
	  * Null until Create runs, so any instance method that uses it before then fails with a
	  * NullPointerException.
	  */
	 HttpPost request = null;
	public void Create(String url) {
			request = new HttpPost(url);
			
	}

	/**
	 * Reports true whenever execute returns without throwing, whatever the HTTP status. Any
	 * exception, including a null request, is swallowed and gives false.
	 */
	public boolean ServerVerification() {
		boolean jb = false;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 10000); //设置连接超时
			client.getParams().setParameter("http.socket.timeout", 10000); //设置请求超时
			client.execute(request);
			jb = true;
		} catch (Exception e) {

		}
		return jb;
	}

	/**
	 * Posts the form and reads the top-level "traces" array. It does not check the header's ret
	 * the way the two-argument execute does.
	 */
	public List<JSONObject> executeEx(List<NameValuePair> xml) throws Exception {
		JSONObject HeadObject = execute(xml);
		List<JSONObject> xmlList = ResolveBody(HeadObject, "traces");
		return xmlList;
	}

	/**
	 * 發送表單請求，解析返回報文的header並返回body數據
	 * @param xml
	 * that 用於接收執行結果數據
	 * @return body中的JSON對象列表
	 * @throws Exception
	 */
	public List<JSONObject> execute(List<NameValuePair> xml, Head that) throws Exception {
		JSONObject returnObject = null;
		List<JSONObject> xmlList = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 10000); //设置连接超时
		client.getParams().setParameter("http.socket.timeout", 10000);//请求超时
		if (xml != null) {
			// The entity is only replaced when a list is given. With a null list, the shared
			// request still carries the entity from the previous call.
			request.setEntity(new UrlEncodedFormEntity(xml,"UTF-8"));
			Log.e("提交信息：", xml.toString());
		}
		
		HttpResponse response = client.execute(request);
		String retSrc = EntityUtils.toString(response.getEntity());
		Log.e("result", retSrc);
		JSONTokener jsonParser = new JSONTokener(retSrc);
		if (jsonParser != null) {
			// The cast throws ClassCastException if the reply's top-level JSON value is an array
			// or a plain value.
			returnObject = (JSONObject) jsonParser.nextValue();
		}
		if (returnObject != null) {
			// getJSONObject throws JSONException when the reply has no "header" key, so that case
			// reaches the caller as an exception.
			JSONObject header = returnObject.getJSONObject("header");
			if (header != null) {
				// For example, a header with ret "0" gives the "body" list. A header with ret "1"
				// leaves xmlList null, but the Head still receives ret "1" and the error message.
				if(header.getString("ret") != null && "0".equals(header.getString("ret"))) {
					xmlList = ResolveBody(returnObject, "body");
				}
				that.setErrorMsg(header.getString("errorMsg"));
				that.setRet(header.getString("ret"));
				Log.e("header.getString()", header.getString("ret"));
			}
		}
		return xmlList;
	}
	
/**
 * 以POST方式向指定URL发送数据，解析返回报文的header并返回body数据
 * @param xml
 * @throws Exception
 */
	public List<JSONObject> exeURL(String xml,String servletURL, Head that) throws Exception {
		JSONObject returnObject = null;
		List<JSONObject> xmlList = null;
		URL url = new URL(servletURL.toString());
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// These timeouts are shorter than the HttpClient ones used elsewhere: 4 seconds to connect
		// and 6 seconds to read.
		con.setConnectTimeout(4000);
		con.setReadTimeout(6000);

		con.setRequestMethod("POST");
		// The body is sent as raw UTF-8 text with a text/html content type, not as form fields.
		con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(false);
		con.addRequestProperty("authenticate", "YOUR_AUTHENTICATE_TOKEN");
		// Writing to the output stream only buffers the body. The request goes out and the reply
		// is read when getInputStream is called below.
		con.getOutputStream().write(xml.getBytes("UTF-8"));


		BufferedReader in = new BufferedReader(new InputStreamReader(
				con.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String returnBody = null;
		// readLine strips line breaks, so a multi-line reply is joined into one string with no
		// separator before it is parsed.
		while ((returnBody = in.readLine()) != null) {
			sb.append(returnBody);
		}
		in.close();
		con.disconnect();
			Log.e("result", sb.toString());
		
			JSONTokener jsonParser = new JSONTokener(sb.toString());
			if (jsonParser != null) {
				returnObject = (JSONObject) jsonParser.nextValue();
			}
			if (returnObject != null) {
				JSONObject header = returnObject.getJSONObject("header");
				if (header != null) {
					if(header.getString("ret") != null && "0".equals(header.getString("ret"))) {
					
						xmlList = ResolveBody(returnObject, "body");
					}
					that.setErrorMsg(header.getString("errorMsg"));
					that.setRet(header.getString("ret"));
					Log.e("header.getString()",header.getString("ret"));
				}
		
			}
	       
		
		return xmlList;
	}
	
	/**
	 * Posts through the shared request and returns the whole parsed object with no header check.
	 * If list is null, any earlier entity stays on the request, as in the two-argument execute.
	 */
	public JSONObject execute(List<NameValuePair> list) throws Exception {
		JSONObject returnObject = null;
      
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 10000); //设置连接超时
		client.getParams().setParameter("http.socket.timeout", 10000);//请求超时
		if (list != null) {
			request.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));

		}
		HttpResponse response = client.execute(request);
		String retSrc = EntityUtils.toString(response.getEntity());
		Log.e("result", retSrc);

		JSONTokener jsonParser = new JSONTokener(retSrc);
		if (jsonParser != null) {
			returnObject = (JSONObject) jsonParser.nextValue();
		}
		
		
	
		return returnObject;
	}

	
	
	/**
	 * get请求 返回JSON
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public JSONObject executeGet(String url) throws Exception {
		BufferedReader in = null;
		JSONObject returnObject = null;
		String body = null;
		// Any Throwable during the request is swallowed. body then stays null, and the parsing
		// below still runs with it.
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 4000);
			client.getParams().setParameter("http.socket.timeout", 4000);
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String NL = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				// Unlike the POST helpers, this keeps a line separator after each line it reads.
				sb.append(l + NL);
			}
			in.close();
			body = sb.toString();
		} catch (Throwable t) {
		}

		// Closes the reader again so that a reader left open when the loop threw is still
		// released.
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		JSONTokener jsonParser = new JSONTokener(body);
		if (jsonParser != null) {
			returnObject = (JSONObject) jsonParser.nextValue();
		}
		return returnObject;
	}

	/**
	 * Returns null when xml is null, or when Tag is missing, is not an array, or holds a
	 * non-object element, because each of these throws JSONException. An empty array gives an
	 * empty list. For example, {"body":[{"a":1},{"b":2}]} with Tag "body" gives a list of two
	 * objects.
	 */
	public static List<JSONObject> ResolveBody(JSONObject xml, String Tag) {
		List<JSONObject> rList = null;
	
		if(xml != null){
			rList = new ArrayList<JSONObject>();
			try {
				JSONArray body = xml.getJSONArray(Tag);
				for (int i = 0; i < body.length(); i++) {
					rList.add(body.getJSONObject(i));
				}
			} catch (JSONException e) {
				rList = null;
			}
		}
		return rList;
	}
	

		
	/**
	 * True when either the Wi-Fi or the mobile network is connected or connecting. Any exception,
	 * such as a null NetworkInfo on a device without that network type, leaves the result false.
	 */
	public static boolean isNetworkAvailable(Context mActivity) {
		boolean result = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean a = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			boolean b = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			result = a || b;
		} catch (Exception e) {
		}
		return result;
	}



		/**
		 * 发送请求，返回数据经Base64解码、Gzip解压后取dataList
		 * @param sendData
		 * @param servletURL
		 * @return
		 * @throws Exception
		 */
		public static List<JSONObject> exeRequest(String sendData,String servletURL) throws Exception {
			JSONObject returnObject = null;
			List<JSONObject> xmlList = null;
			URL url = new URL(servletURL.toString());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(4000);
			con.setReadTimeout(6000);

			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(false);

			// getBytes() without a charset uses the platform default, unlike the explicit UTF-8
			// used by the other senders.
			con.getOutputStream().write(sendData.getBytes());


			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String returnBody = null;
			while ((returnBody = in.readLine()) != null) {
				sb.append(returnBody);
			}
			in.close();
			con.disconnect();
	
			//返回格式：状态码\t数据，状态码为1时解析数据
			if("1".equals(sb.toString().split("\t")[0])){
				String res=sb.toString().split("\t")[1];
				BASE64Decoder decelper=new BASE64Decoder();
				byte[] bytesrc=decelper.decodeBuffer(res);
				// The data is Base64-decoded, then Gzip-decompressed, then turned into a String
				// with the platform default charset before JSON parsing.
				byte[] resu = BaseCommand.unGZip(bytesrc);
				JSONTokener jsonParser = new JSONTokener(new String(resu));
				if (jsonParser != null) {
					returnObject = (JSONObject) jsonParser.nextValue();
				}
				// Only the "dataList" array is returned. ResolveBody gives null if it is absent.
				xmlList=ResolveBody(returnObject, "dataList");

			}
			return xmlList;
		}
		
		/**
		 * 发送经Gzip压缩的请求，返回JSON数据
		 * @param sendData
		 * @param servletURL
		 * @return
		 * @throws Exception
		 */
		public static JSONObject exeRequestGzip(String sendData,String servletURL) throws Exception {
			JSONObject returnObject = null;
			URL url = new URL(servletURL.toString());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(4000);
			con.setReadTimeout(6000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(false);
		
			//对数据进行Gzip压缩
		    byte[] str = BaseCommand.gZip(sendData.getBytes("UTF-8"));
			// Only the request is Gzip-compressed. The reply's data field is parsed as JSON
			// directly, with no Base64 or Gzip step, and a status other than "1" returns null.
			con.getOutputStream().write(str);


			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String returnBody = null;
			while ((returnBody = in.readLine()) != null) {
				sb.append(returnBody);
			}
			in.close();
			con.disconnect();

			//返回格式：状态码\t数据，状态码为1时解析数据
			if("1".equals(sb.toString().split("\t")[0])){
				String res=sb.toString().split("\t")[1];
				JSONTokener jsonParser = new JSONTokener(res);
				if (jsonParser != null) {
					returnObject = (JSONObject) jsonParser.nextValue();
				}
			}
			return returnObject;
		}
		
		/**
		 * Returns the body on HTTP 200, or an empty string if a 200 reply has no entity. A non-200
		 * status, a MalformedURLException or an IOException returns the fixed failure text
		 * instead. Other exceptions, such as the IllegalArgumentException HttpGet throws for an
		 * invalid URI, are not caught.
		 */
		public static String doGet(String urlStr){
			try{
				String result = "";
				//创建httpclient对象
				HttpClient httpclient = new DefaultHttpClient();
				//设置超时时间
				HttpParams parms = httpclient.getParams();
				//连接时间
				HttpConnectionParams.setConnectionTimeout(parms, 10000);
				//socket通讯时间
				HttpConnectionParams.setSoTimeout(parms, 10000);
				
				//创建httpget.
				HttpGet httpget = new HttpGet(urlStr);
				//执行get请求.
				HttpResponse response = httpclient.execute(httpget);
				//获取响应状态
				System.out.println("status line :" + response.getStatusLine().getStatusCode());
				//获取响应消息实体
				if(response.getStatusLine().getStatusCode() == 200){
					System.out.println("访问连接成功！");
					HttpEntity entity = response.getEntity();
					
					//判断响应实体是否为空
					if(entity != null){
						result = EntityUtils.toString(entity); 
					}
				}else{
					result = "请求服务器失败";
				}
				
				return result;
				
			}catch(MalformedURLException e){
				return "请求服务器失败";
			}catch(IOException e){
				return "请求服务器失败";
			}
		}
}
