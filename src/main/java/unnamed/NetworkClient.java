/*
 * Sends HTTP requests to the billing server and returns the results either as strings or as a map
 * with "rsponseCode" and "rsponseStr". SendHttpPost and postJson build form bodies that postForm
 * posts with HttpURLConnection. postJson first AES-encrypts the JSON and encodes it with
 * Base64Codec, and sendHttpEncodeMsg gives it a URL decrypted at call time. httpGet uses the
 * Apache HTTP client, and getUnicomNum turns its response into one line. Network errors are caught
 * and become empty strings or status codes instead of being thrown.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class NetworkClient
{
    protected static final String ENCODED_VALUE = "bcuarkFBSz5peMpjorrhzpOKF8RaO284KBuGJcDLt3edD.pK98nT8.9VmfWK3TXpCXuG4HyH67MaQHt3SXNl0w==";
    //计费服务器地址：系统属性 woopen.server，默认 http://203.0.113.10:11220
    public static final String WOOPEN_SERVER = System.getProperty("woopen.server", "http://203.0.113.10:11220");
    /**
     * Built once at class load, so later changes to the woopen.server property do not affect it.
     */
    public static final String NET_NUMBER_URL = WOOPEN_SERVER + "/paysdk/netNumber.jsp";

    private NetworkClient()
    {
    }

    /**
     * Parameters are joined as given without escaping. cpTradeId is left out only when it equals
     * "", so a null value is sent as "cpTradeId=null"; access_token is always appended.
     */
    public static Map SendHttpPost(String url, String tradeType,String data,String signature,String cpTradeId,String accessToken)
    {

    	String str;
        if ("".equals(cpTradeId)) {
        	str="tradeType=" + tradeType + "&data=" + data + "&signature=" + signature;
        } else {
        	str="tradeType=" + tradeType + "&data=" + data + "&signature=" + signature  + "&cpTradeId=" + cpTradeId;
        }
            str+="&access_token="+accessToken;
        return  postForm(url, str);
    }

    /**
     * Connect and socket timeouts are 4 seconds each, and any failure returns "". The response
     * status is not checked, so the body of an error response is returned as is.
     */
    protected static String httpGet(String url){
        String result="";
        HttpGet hg=new HttpGet(url);
        HttpClient hc=new DefaultHttpClient();
        hc.getParams().setParameter("http.connection.timeout", 4000);
        hc.getParams().setParameter("http.socket.timeout", 4000);
        try{
          HttpResponse hp=hc.execute(hg);
          result= EntityUtils.toString(hp.getEntity());
          
        }catch(Exception e){
          
          e.printStackTrace();
        }finally{
           // Shutting down the connection manager releases the client's connections whether or not
           // the request succeeded.
           hc.getConnectionManager().shutdown(); 
        }
         return result;
    }

    private static Map postForm(String urlString, String body)
    {
    	Map map = new HashMap();



        String httpResponseMsg = "";
        // Stays "0000" after any exchange that completes and becomes "0001" only when writing the
        // body or reading the reply throws. Only a 200 response fills the body, so any other
        // status gives "0000" with an empty string.
        String rsponseCode="0000";
        HttpURLConnection httpURLConnection = null;
        OutputStream out = null; // 写，输出流

        BufferedReader reader = null; // 读，读取流

        byte[] mydata;



        URL url = null;
        try {
            url = new URL(urlString);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setDoOutput(true); // 需要输出
            httpURLConnection.setUseCaches(false); // 不允许缓存
            httpURLConnection.setRequestMethod("POST"); // 设置POST方式连接

            // Content-Length:请求正文的长度
            // Content-Type：application/x-www-form-urlencoded ， 属于表单序列化的一种
            mydata = body.getBytes("UTF-8");

            // 设置请求属性
            httpURLConnection.setRequestProperty("Content-length", "" + mydata.length);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Version", "1.0");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Connection", "Close");// 发送完数据后，关闭本次连接
            // Connecting may take up to 6 seconds, and each read up to 15.
            httpURLConnection.setConnectTimeout(6 * 1000);
            httpURLConnection.setReadTimeout(15 * 1000);

            out =httpURLConnection.getOutputStream();
        }
        catch (ProtocolException e) {
            e.printStackTrace();
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
            map.put("rsponseCode", "0000");
            map.put("rsponseStr", "");
            return map;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
            map.put("rsponseCode", "0000");
            map.put("rsponseStr", "");
            return map;
        }catch (IOException e) {
            // failures before the request body is sent are reported as "0000"
            e.printStackTrace();
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
            map.put("rsponseCode", "0000");
            map.put("rsponseStr", "");
            return map;
        }

        try {
            // 开始输出
            out.write(mydata);
            out.close();

            // 判断返回状态是否为200
            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode())
            {
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(
                        new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));

                String responseStr = null;
                while ((responseStr = reader.readLine()) != null) {
                    // Each line is re-terminated with "\n", so the body always ends with a newline
                    // and CRLF line endings become LF.
                    buffer.append(responseStr).append("\n");
                }
                reader.close();
                httpResponseMsg = buffer.toString();
            }

        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            httpResponseMsg="";
            rsponseCode="0001";
        }
        catch (IOException e) {
            e.printStackTrace();
            httpResponseMsg="";
            rsponseCode="0001";
        }
        finally
        {
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }





        map.put("rsponseCode", rsponseCode);
        map.put("rsponseStr", httpResponseMsg);
		return  map;
    }

    /**
     * Returns null if encryption or encoding throws. The body is "p=1003" followed directly by the
     * Base64 text with no separator, and encFM.getBytes uses the platform default charset.
     */
    private static Map postJson(String paramString1, JSONObject paramJSONObject){
      
      String prsJSON = paramJSONObject.toString();
      Map map=null;
      try{
        String encFM = AesUtil.encrypt("<post-data-key>", prsJSON);
        String encodeStr = Base64Codec.encodeBase64(encFM.getBytes());
       
          map= postForm(paramString1,"p=1003"+new String(encodeStr));
      }catch(Exception e){
        e.printStackTrace();
        
      }
      return map;
    }

    public static String getUnicomNum(Context context, String url)
    {
     String resp="";
     resp=httpGet(url);

      // An empty reply, or one containing "<html>" such as an error page, becomes ""; line breaks
      // are then removed so the result is a single line.
      if (resp.length() == 0 || resp.contains("<html>"))
          resp = "";

        resp = resp.replace("\r", "");
        resp = resp.replace("\n", "");
        return resp;

    }


    public static Map sendHttpEncodeMsg(JSONObject jsonobj)
    {
        String postUrl = "";
        try {
            // The URL is decrypted on every call. If decryption throws, postUrl stays "" and the
            // URL constructor in postForm fails with an IOException, so the map comes back with
            // "0000" and an empty body.
            postUrl = AesUtil.decrypt("<url-key>",
                    "DojfqBuBBSg2XTJVzI4K6FgxmWcViTWN1T8kxczJqSuypUYSqB4E/sjMIhlCcywP");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map map = postJson(postUrl, jsonobj);
        return  map;
    }
}
