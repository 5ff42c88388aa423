package psl.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpConnect {

  /**
   * Each arg must be "name=value", otherwise the exception path returns null. Only the value is
   * URL-encoded, with the default charset, and every pair, including the last, ends with "&". GET
   * sends the pairs as the query, other methods as the body. The response lines are joined without
   * newlines.
   */
  public String connect(String method, String address, String ... arg) {
    String result = null;
    HttpURLConnection http = null;

    try{

      // 送信する "name=value&" の並び
      String query = "";
      for(int n = 0; n < arg.length; n++) {
          // Limit 2 keeps any '=' inside the value.
          String[] argSp = arg[n].split("=", 2);
          query += argSp[0] + "=" + URLEncoder.encode(argSp[1]) + "&";
      }
      boolean isGet = method.equals("GET");

      // HttpURLConnectionのインスタンスを生成
      URL url = new URL(isGet ? address + "?" + query : address);
      http = (HttpURLConnection) url.openConnection();

      // HttpURLConnectionへの各種設定を行う
      // メソッドを指定します。GET か POST を指定出来ます。
      http.setRequestMethod(method);
      // リクエストボディの送信を許可します。GET にボディを付けると POST になるので付けません。
      http.setDoOutput(!isGet);

      // 接続を確立します。
      http.connect();

      // リクエストボディの書き込み
      if (!isGet) {
        OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream());
        osw.write(query);
        osw.flush();
        osw.close();
      }

      // レスポンスを受け取る
      result = "";
      String line;
      BufferedReader reader =
        new BufferedReader(new InputStreamReader(http.getInputStream()));
      while((line = reader.readLine()) != null) {
        result += line;
      }
      reader.close();

    }catch(Exception e){
      result = null;
    }finally{
      // 失敗した場合も接続を閉じる
      if (http != null) {
        http.disconnect();
      }
    }
    return result;
  }
}
