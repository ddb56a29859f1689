/*
 * Collects a radiation dose rate typed on an on-screen keypad, converts it to μSv/h and sends it
 * with the latest latitude and longitude to a server as an HTTP GET. Location updates are
 * registered in onResume and removed in onPause, and onLocationChanged stores the coordinates that
 * senddata reads. Sending goes from button2 to a confirmation dialog (showalert), then senddata,
 * then getData on a worker thread, and the handler posts the result dialog back to the UI thread.
 * The keypad listener and the syousu flag share state to build the number in et1.
 */
package jp.dratador.srk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity passes itself to the LocationManager as the LocationListener, so the location
 * callbacks further down run on this object and share its fields with the UI code.
 */
public class InputActivity extends Activity implements LocationListener {
    //m_location_manager用
	LocationManager m_location_manager;  
	
    TextView tv=null;
    /**
     * Status label whose text is changed once location fixes start arriving.
     */
    TextView tv10=null;
    
    /**
     * Latitude and longitude from the last fix. senddata treats ido == 0 as "no fix yet", so a fix
     * whose latitude is exactly 0 is also treated as missing.
     */
    double ido=0,keido=0;//センサー用

    // サーバー
    final static String serverurl = "http://radiation-map.example/";
    
    /**
     * Set when "." is pressed and et1 has no dot yet. The dot is not written to et1 until the next
     * digit key, which writes "." plus the digit and clears the flag.
     */
    boolean syousu;                      // 小数点を押したか
    
    /**
     * Created in onCreate on the UI thread. The worker thread in senddata uses it to run its
     * result code back on that thread.
     */
    Handler handler;
      
	Spinner spinner;      // スピナー定義
	
	EditText et1;
	/**
	 * button2 is the send button. senddata disables it while a request is running.
	 */
	Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btndot,btnc,button2;

	
	/** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView adds content, so this call
		// must stay above setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","create");
        setContentView(R.layout.input);
        
        // Created in onCreate, which runs on the main thread, so posted runnables run there.
        handler=new Handler();
        
		m_location_manager=  
	            (LocationManager) getSystemService( Context.LOCATION_SERVICE );   

		syousu=false;

//--------------------------------------------単位表示
        // ArrayAdapterを作成
        // 第一引数はコンテキスト
        // 第二引数：簡単なレイアウトを使う場合は、
        // Androidが用意しているandroid.R.layoutのリソースを使う
        ArrayAdapter<String> adapter
           = new ArrayAdapter<String>(this, 
                        android.R.layout.simple_spinner_item);

        // ドロップダウンリストのレイアウト
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        // データの追加
        adapter.add("\u03bcSv/h");
        // senddata compares the selected item against these exact strings. Renaming a label here
        // without changing it there would make that unit be sent unconverted.
        adapter.add("nSv/h");
        adapter.add("\u03bcGv/h");
        adapter.add("nGv/h");

        // Spinnerにadapterをセットする
        spinner = (Spinner)findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        tv10=(TextView)findViewById(R.id.tv10);
//--------------------------------------------ボタン
	    btn0=(Button)findViewById(R.id.btn0);
	    btn1=(Button)findViewById(R.id.btn1);
	    btn2=(Button)findViewById(R.id.btn2);
	    btn3=(Button)findViewById(R.id.btn3);
	    
	    btn4=(Button)findViewById(R.id.btn4);
	    btn5=(Button)findViewById(R.id.btn5);
	    btn6=(Button)findViewById(R.id.btn6);
	    
	    btn7=(Button)findViewById(R.id.btn7);
	    btn8=(Button)findViewById(R.id.btn8);
	    btn9=(Button)findViewById(R.id.btn9);

	    btndot=(Button)findViewById(R.id.btndot);
	    btnc=(Button)findViewById(R.id.btnc);
	    
	    // リスナとトリガを結び付ける
	    ClickListener clickListener01 = new ClickListener();// リスナを作成
	    // All twelve keypad buttons share one listener, which tells them apart by their label text
	    // rather than by id. The layout labels must therefore be digits, "." or "C".
	    btn1.setOnClickListener(clickListener01);
	    btn2.setOnClickListener(clickListener01);
	    btn3.setOnClickListener(clickListener01);
	    btn4.setOnClickListener(clickListener01);
	    btn5.setOnClickListener(clickListener01);
	    btn6.setOnClickListener(clickListener01);
	    btn7.setOnClickListener(clickListener01);
	    btn8.setOnClickListener(clickListener01);
	    btn9.setOnClickListener(clickListener01);
	    btn0.setOnClickListener(clickListener01);
	    btndot.setOnClickListener(clickListener01);
	    btnc.setOnClickListener(clickListener01);

//--------------------------------------------入力欄と送信ボタン
	    et1=(EditText)findViewById(R.id.et1);
		
	    button2=(Button)findViewById(R.id.button2);
	    // Sending always goes through the confirmation dialog first. Only its positive button
	    // calls senddata.
	    button2.setOnClickListener(new View.OnClickListener() {
            @Override	
            public void onClick(View v) {
         	   showalert();
            }
        });
    }
        
	// 送信確認のダイアログを表示する
	public void showalert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	     alertDialogBuilder.setTitle(R.string.senryoutouroku);
	     // ダイアログメッセージの設定
	     alertDialogBuilder.setMessage(R.string.genzaichisoushin);

	     // 送信ボタンの設定 
	     alertDialogBuilder.setPositiveButton(R.string.soushin,new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	        	 
	        	 senddata();
	         }
	     });
	     
	     // Neutral ボタンの設定
	     alertDialogBuilder.setNeutralButton(R.string.shinai, new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	         }
	     });
	     // ダイアログの取り消しを可能にする設定
	     alertDialogBuilder.setCancelable(true);
	     // AlertDialogの生成
	     AlertDialog alertDialog = alertDialogBuilder.create();
	     // AlertDialogの表示
	     alertDialog.show();
	}

	/**
	 * Gathers an identifier, checks that a fix exists, parses and converts the value, then builds
	 * the request URL and sends it. No network work is done on the calling UI thread.
	 */
	public void senddata() {

        String udid = "";
        // If the MAC lookup throws for any reason, udid stays "" and the send still goes ahead.
        try {
            // UDIDを取得（WiFiのMACアドレス）
        	WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            udid = wifiInfo.getMacAddress();
            Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□",udid);
        }
        catch( Exception ex ) {
        }

	// 位置情報がまだ取得できていない場合
    if (ido==0) {
    	
 	     // アラートダイアログの設定
 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 	     // ダイアログ本体の設定
 	     alertDialogBuilder.setTitle(R.string.sokuteisoushin);
 	     alertDialogBuilder.setMessage(R.string.ichijyouhounashi);
 	     // OK ボタンの設定 
 	     alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 	         @Override
 	         public void onClick(DialogInterface dialog, int which) {
 	         }
 	     });

 	     // ダイアログの取り消しを可能にする設定
 	     alertDialogBuilder.setCancelable(true);
 	     // AlertDialogの生成
 	     AlertDialog alertDialog = alertDialogBuilder.create();
 	     // AlertDialogの表示
 	     alertDialog.show();    	
     	
     	// Returns before et1 is read, so nothing is sent and button2 stays enabled.
     	return;
     }		
		
    // 値取得
	String strsenryou=et1.getText().toString();
	// Keypad text such as "12.5" parses to 12.5. Double.parseDouble throws NumberFormatException
	// for text that is not a number, such as an empty field.
	double senryou=Double.parseDouble(strsenryou);

    String sstr = (String)spinner.getSelectedItem();

    // 0以外なら単位をμSv/hに換算する
 	if (senryou!=0) {
 		
 		// μSv/h is left as it is. The "n" units divide by 1000 and the "Gv" units multiply by 0.8.
 		// For example, 50 nSv/h becomes 0.05, 2 μGv/h becomes 1.6 and 250 nGv/h becomes
 		// 250*0.8/1000 = 0.2. A value of 0 skips all of this and is sent as 0.0.
 		if(sstr.equals("nSv/h")==true) {
 			senryou=senryou/1000;
 		}
 		else if (sstr.equals("\u03bcGv/h")==true) {
 			senryou=senryou*0.8;
 		}
 		else if (sstr.equals("nGv/h")==true) {
 			senryou=senryou*0.8/1000;
 		}
 	}

 	// Disabled so a second tap cannot start another request while this one runs. The posted
 	// runnable enables it again.
 	button2.setEnabled(false);

    // Values are concatenated without URL encoding. String.valueOf(double) switches to exponent
    // form below 0.001, so 0.1 nSv/h becomes 1.0E-4 and is sent as "senryou=1.0E-4".
    String url=serverurl+"map/inputdatasenryou"+"?udid="+udid+"&ido="+String.valueOf(ido)+"&keido="+String.valueOf(keido)+"&senryou="+String.valueOf(senryou);

    // The request runs on its own thread, and its reply is shown on the UI thread through handler.
    new Thread(new Runnable() {
     @Override
     public void run() {
    // getData blocks for up to the connect and read timeouts, which is why it runs on this worker
    // thread.
    String getjson=getData(url);
    Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□",getjson);
    
    // Dialogs and the button must be touched on the UI thread, so the result handling is posted
    // through handler.
    handler.post(new Runnable() {
     @Override
     public void run() {
     // The screen may have been left while the request ran.
     if (isFinishing()) return;
 	button2.setEnabled(true);
     // アラートダイアログの設定
     if (getjson.equals("")) { 
    		
     		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InputActivity.this);
     	     // ダイアログ本体の設定
     	     alertDialogBuilder.setTitle(R.string.sokuteisoushin);
     	     alertDialogBuilder.setMessage(R.string.soushindekinai);
     	     // OK ボタンの設定 
     	     alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
     	         @Override
     	         public void onClick(DialogInterface dialog, int which) {
     	         }
     	     });

     	     // ダイアログの取り消しを可能にする設定
     	     alertDialogBuilder.setCancelable(true);
     	     // AlertDialogの生成
     	     AlertDialog alertDialog = alertDialogBuilder.create();
     	     // AlertDialogの表示
     	     alertDialog.show();    	
         }
     else {

 	     // ダイアログの設定
 		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InputActivity.this);
 	     // ダイアログ本体の設定
 	     alertDialogBuilder.setTitle(R.string.sokuteisoushin);
 	     alertDialogBuilder.setMessage(R.string.soushindekita);
 	     // OK ボタンの設定 
 	     alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 	         @Override
 	         public void onClick(DialogInterface dialog, int which) {
 	         }
 	     });

 	     // ダイアログの取り消しを可能にする設定
 	     alertDialogBuilder.setCancelable(true);
 	     // AlertDialogの生成
 	     AlertDialog alertDialog = alertDialogBuilder.create();
 	     // AlertDialogの表示
 	     alertDialog.show();    	
     }
     }
    });
     }
    }).start();
 	}       

	/**
	 * サーバのjsonファイルを取得する
	 * @param sUrl jsonファイルのURL
	 * @return ファイルがあればjsonが、エラーが発生すれば空文字を戻す
	 *
	 */
	public String getData(String sUrl) {
        // Fetches the URL with a new client for each call, and shuts the client's connection
        // manager down in the finally block after each attempt.
        Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□",sUrl);
		
		//インスタンス化
		HttpClient objHttp = new DefaultHttpClient();
		HttpParams objParams = objHttp.getParams();
		//接続のタイムアウト
		HttpConnectionParams.setConnectionTimeout(objParams, 1000);
		//データ取得のタイムアウト
		HttpConnectionParams.setSoTimeout(objParams, 1000);
		//結果を入れる変数の初期化
		String sReturn = "";


		try {
			HttpGet objGet = new HttpGet(sUrl);
			//接続
			HttpResponse objResponse = objHttp.execute(objGet);
			//結果を取得
			StatusLine objStatus = objResponse.getStatusLine();
			//エラー判定
			if(objStatus.getStatusCode() < 400){
				//内容を取得
				HttpEntity objEntity = objResponse.getEntity();
				//ストリーム
				InputStream objStream = objEntity.getContent();
				//文字列に変換
				InputStreamReader objReader = new InputStreamReader(objStream);
				//バッファ
				BufferedReader objBuf = new BufferedReader(objReader);
				//バッファの内容を格納する変数
				StringBuilder objJson = new StringBuilder();
				String sLine = "";
				//一行ずつバッファから変数に読み込む
				while((sLine = objBuf.readLine()) != null){
					// readLine drops line terminators, so a multi-line reply comes back joined
					// into one line with no newlines.
					objJson.append(sLine);
				}
				//結果を文字列に変換
				sReturn = objJson.toString();
				//ストリームを閉じておく
				objStream.close();
			}
		} catch (IOException e) {
		} finally {
			// 接続を閉じる
			objHttp.getConnectionManager().shutdown();
		}
		
		// Returns the body, or "" if an IOException occurred or the status was 400 or above.
		return sReturn;
		
	}
	
	// キーを押したときの処理
	   @Override
	     public boolean onKeyDown(int keyCode, KeyEvent myKeyEvent) {
	 	  Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","event on key back");


	      // The back key only adds a log line. Default handling is kept through super.
	      return super.onKeyDown(keyCode, myKeyEvent);
	     }

	   @Override
	   protected void onResume() {
	      super.onResume();
	 	  Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","Resume");
	       //GPSの初期化
	        Criteria criteria = new Criteria();
	        // Coarse accuracy with any cost allowed widens the set of providers getBestProvider
	        // may choose.
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
	        criteria.setAltitudeRequired(false);
	        criteria.setBearingRequired(false);
	        criteria.setCostAllowed(true);
	        /*最適なプロバイダを取得
	         * 「true」を指定すると、有効になっているプロバイダのみを参照します。
	         */
	        String bestProvider = m_location_manager.getBestProvider(criteria, true);
	 
	        // A minimum time of 0 ms and distance of 0 m means every update is delivered. Updates
	        // are registered here and removed in onPause, so they only arrive while the screen is
	        // in the foreground. With every provider off there is none to register with.
	        if (bestProvider != null) m_location_manager.requestLocationUpdates(
	                bestProvider,
	                0,               //通知のための最小時間間隔
	                (float) 0.0,     //通知のための最小距離間隔
	                this      //位置情報通知先
	        );
	   }

	   @Override
	   protected void onPause() {
	      // Removing updates here pairs with their registration in onResume, so the listener is
	      // never left registered while paused.
	      super.onPause();
	       Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","Pause");
	       // 後片付け（位置情報の通知を止める）
	        m_location_manager.removeUpdates(this);
	   }

	   @Override
	   protected void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	       Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","save");
	   }

	   @Override
	   protected void onRestoreInstanceState(Bundle savedInstanceState) {
	      super.onRestoreInstanceState(savedInstanceState);
	       Log.i("■□■□■□■□■□■□■□■□■□■□■□■□■□■□","restore");
	   }

	   //位置情報の変化を受け取る
	    @Override
	    public void onLocationChanged(Location location) {
	        // Runs on every update. Setting the label again each time is harmless.
	        tv10.setText(R.string.genzaichisoushin);
	        // Each update overwrites the previous one, so senddata sends whichever fix arrived
	        // last.
	        ido=location.getLatitude();
	        keido=location.getLongitude();
	    }

	    /* 以下、必須
	     * これらのメソッドはプロバイダの状態が変化した際に呼ばれます   
	     */
	    @Override
	    public void onProviderDisabled(String provider) {
	    	// Shows the "no location" dialog each time any provider is disabled, even one that is
	    	// not the provider in use.
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	// ダイアログ本体の設定
	    	alertDialogBuilder.setTitle(R.string.sokuteisoushin);
	    	alertDialogBuilder.setMessage(R.string.ichijyouhounashi);
	    	// OK ボタンの設定 
	    	alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    		}
	    	});

	    	// ダイアログの取り消しを可能にする設定
	    	alertDialogBuilder.setCancelable(true);
	    	// AlertDialogの生成
	    	AlertDialog alertDialog = alertDialogBuilder.create();
	    	// AlertDialogの表示
	    	alertDialog.show();
	    }

	    @Override
	    public void onProviderEnabled(String provider) {
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    } 
	    
	//--------------------------------------------数字のボタンは下記のクリックリスナーが呼ばれる
		class ClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				Button b;
				int numdat;
				b=(Button)v;
				// Maps the label to a key code: 11 for "C", 10 for "." and otherwise the digit
				// value. A label that is not a digit would make parseInt throw.
				if(b.getText().toString().equals("C")==true) numdat=11;
				else if(b.getText().toString().equals(".")==true) numdat=10;
				else numdat=Integer.parseInt(b.getText().toString());
				
				
		        if(numdat==11) {
		        	// Clearing leaves "0" rather than an empty field, which keeps et1 parseable in
		        	// senddata.
		        	et1.setText("0");
		        	syousu=false;
		        }
		        else if(et1.getText().length()<15){
					switch (numdat) {
					case 10:          // 小数点の場合だけは特殊な処理
						// A second "." (or a "." when the text already has one) changes nothing.
						// Nothing shows on screen until a digit follows.
						if(et1.getText().toString().indexOf(".")==-1) syousu=true;
						break;
					// When the text is "0" and no dot is pending, pressing 0 does nothing, so "00"
					// never appears. With a pending dot it becomes "0.0".
					case 0:
					     // 0の場合でも「0.」の場合が続きそうなので対処
					     if(et1.getText().toString().equals("0")==true) {
					    	 if(syousu==true) {   
					    	        et1.setText("0."+String.valueOf(numdat));
					        	    syousu=false;                           // 初期化
				             }
					     }
					     else {
					    	 if(syousu==true) {
								et1.setText(et1.getText().toString()+"."+String.valueOf(numdat));
							    syousu=false;                           // 初期化
					    	 }
					    	 else {
									et1.setText(et1.getText().toString()+String.valueOf(numdat));
					    	 }
					     }
					     break;
					default:
					     // A first digit replaces the initial "0". For example, "0" then "." then
					     // "5" gives "0.5", and "12" then "." then "3" gives "12.3".
					     if(et1.getText().toString().equals("0")==true) {
					    	 if(syousu==true) {   
					    	        et1.setText("0."+String.valueOf(numdat));
					        	    syousu=false;                           // 初期化
				             }
							 else {
					    	        et1.setText(String.valueOf(numdat));
							 }						        	
					     }
					     else {
					    	 if(syousu==true) {
								et1.setText(et1.getText().toString()+"."+String.valueOf(numdat));
							    syousu=false;                           // 初期化
					    	 }
					    	 else {
									et1.setText(et1.getText().toString()+String.valueOf(numdat));
					    	 }
					     }
						 break;
					}	

		        }

		    }
		}
	
}
