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
   * URL-encoded, with the default charset, and every pair, including the last, ends with "&". The
   * response lines are joined without newlines.
   */
  public String connect(String method, String address, String ... arg) {
    String result = null;

    try{

      // HttpURLConnectionのインスタンスを生成
      URL url = new URL(address);
      HttpURLConnection http = (HttpURLConnection) url.openConnection();

      // HttpURLConnectionへの各種設定を行う
      // メソッドを指定します。GET か POST を指定出来ます。
      http.setRequestMethod(method);
      // リクエストボディの送信を許可します。
      http.setDoOutput(true);

      // 接続を確立します。
      http.connect();

      // リクエストボディの書き込み
      OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream());
      for(int n = 0; n < arg.length; n++) {
          // Limit 2 keeps any '=' inside the value.
          String[] argSp = arg[n].split("=", 2);
          osw.write(argSp[0] + "=" + URLEncoder.encode(argSp[1]) + "&");
      }

      osw.flush();
      osw.close();

      // レスポンスを受け取る
      result = new String();
      String line;
      BufferedReader reader =
        new BufferedReader(new InputStreamReader(http.getInputStream()));
      while((line = reader.readLine()) != null) {
        if(line != null){
          result += line;
        }
      }
      // 接続が確立された場合のみ来る
      http.disconnect();

    }catch(Exception e){
      result = null;
    }
    return result;
  }
}
