package com.galdalio.android.moegomi.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.mail.MailMorningCallCreation;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lists morning calls fetched as XML from a server. A worker thread started in onCreate downloads
 * the list into out. The main-thread handler then runs setHttp to build the header and fill the
 * list. Tapping a row streams that entry's voice through a MediaPlayer on another thread while a
 * dialog is shown. Long-pressing a row posts a report with that row's user_id. mHandler carries
 * toasts and view changes back to the UI thread.
 */
public class MenuOkosite extends AbstractBaseActivity {

	private static final String OKOSITE = "http://app.vendor.example/android/okosite/list_a.php";

	private ArrayAdapter<IntentItem> adapter;

	/**
	 * user_id values in document order. Index i is used as the id of adapter row i, so the two
	 * match only when each XML entry gives one user_id and one upload_time.
	 */
	private ArrayList<String> list;

	/**
	 * Response body written by the worker thread. Null means offline or failed, and setHttp then
	 * shows the network error.
	 */
	private ByteArrayOutputStream out;

	private Handler mHandler = new Handler();

	/**
	 * Created on the main thread, so handleMessage runs there. It cannot run before onCreate
	 * returns, so the views from setContentView already exist.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			setHttp();
			pdialog.dismiss();
			// Cleared so this spinner is not dismissed again.
			pdialog = null;
		}
	};
	private ProgressDialog pdialog;
	private ProgressDialog playdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		pdialog = new ProgressDialog(this);
		pdialog.setMessage("データ読み込み中");
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.show();
		Thread thread = new Thread(new Runnable() {

			public void run() {
				// 一覧の取得はこのスレッドで行い、画面の組み立てはハンドラで行う
				out = excutehttp();
				// The message only signals that loading is done; the body itself is passed through
				// the field out.
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_okosite);
	}

	/**
	 * 一覧のXMLを取得する。未接続の場合はnullを返す。
	 *
	 * @return 受信データ
	 */
	private ByteArrayOutputStream excutehttp()
	{

		// isNetwork returns true when neither mobile nor Wi-Fi is connected, so true means no
		// fetch.
		if (isNetwork()) {
			return null;
		}

		URL url;
		HttpURLConnection http;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		// The body is copied in 1024-byte chunks until read returns -1.
		byte[] line = new byte[1024];
		int size;

		try
		{
			url = new URL(OKOSITE);
			http = (HttpURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			// The 9000 ms limit covers only opening the connection.
			http.setConnectTimeout(9000);
			http.connect();

			in = http.getInputStream();
			out = new ByteArrayOutputStream();

			while ((size = in.read(line)) > 0)
			{
				out.write(line, 0, size);
			}

			in.close();
			http.disconnect();

		}
		catch (Exception e)
		{
			out = null;
		}
		// On any exception this returns null, never a partial body.
		return out;
	}

	/**
	 * ネットワーク接続をチェックするメソッド
	 * モバイル・WiFiのどちらも接続されていない場合にtrueを返す
	 *
	 * @return boolean
	 */
	private boolean isNetwork()
	{

		boolean networckstate;

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;

		try {
			// getNetworkInfo returns null for a type the device lacks; that state stays null and
			// the other type is still read.
			mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (NullPointerException e) {
		}
		try {
			wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (NullPointerException e) {
		}
		// Example: a device without a mobile radio leaves mobile null. With wifi CONNECTED the
		// result is false (online); with wifi DISCONNECTED it is true.
		if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
			networckstate = false;
		} else {
			networckstate = true;
		}
		return networckstate;
	}

	/**
	 * Builds the screen from out. It must run on the UI thread after setContentView, which the
	 * handler guarantees.
	 */
	private void setHttp()
	{
		/* バックボタンで遷移するActivityを設定 */
		backintent = new Intent(this, CalenderMain.class);

		/* HeaderMessageのオブジェクトを生成 */
		HeaderMessage.create(this);
		findViewById(R.id.title_view1).setVisibility(View.GONE);

		TextView titleTxt = (TextView) findViewById(R.id.title_txt);

		titleTxt.setText("モーニングコールを聞く");

		Button moveBtn = (Button) findViewById(R.id.move_btn);

		moveBtn.setVisibility(View.VISIBLE);

		moveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MPUtil.onDeterminationSE(MenuOkosite.this);

				Intent intent = new Intent(MenuOkosite.this, MailMorningCallCreation.class);
				startActivity(intent);
				// Finishes this screen, so Back from the creation screen does not return here.
				finish();
			}
		});

		/* 接続した結果を読み込む (out was fetched by the thread started in onCreate) */
		ByteArrayInputStream input;

		/* ListViewのオブジェクトを取得 */
		ListView listview = (ListView)findViewById(R.id.menu_okosite_list);

		// Listviewにデータを貼り付け
		if (out != null) {

			/* 受信データからByteArrayInputStreamを生成 */
			input = new ByteArrayInputStream(out.toByteArray());

			/* データを読み込んで一次配列にいれるArrayAdapter */
			adapter = new IntentItemArrayAdapter(this, R.layout.menu_okosite_list_row);

			try
			{
				// name and comment carry over between entries. Each upload_time closes one row
				// with the latest name and comment seen. For example, name "A", comment "hi",
				// upload_time "t" gives IntentItem("A","hi","t"). An entry without a comment
				// reuses the previous entry's comment.
				String name="";
				String comment="";
				
				/* XML Pullparserインスタンスの生成 */
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(input, "UTF-8");
				list = new ArrayList<String>();

				while (true)
				{
					int eventType = xmlPullParser.getEventType();

					if (eventType == XmlPullParser.START_TAG)
					{
						if (xmlPullParser.getName().equals("user_id"))
						{
							list.add(xmlPullParser.nextText());
						}
						else if (xmlPullParser.getName().equals("name"))
						{
							name = xmlPullParser.nextText();
						}
						else if (xmlPullParser.getName().equals("comment"))
						{
							comment = xmlPullParser.nextText();
						}
						else if (xmlPullParser.getName().equals("upload_time"))
						{
							String time = xmlPullParser.nextText();
							adapter.add(new IntentItem(name,comment,time));
						}
						// nextText leaves the parser on the END_TAG, and this next moves past it.
						xmlPullParser.next();
						continue;
					}
					else if (eventType == XmlPullParser.END_DOCUMENT)
					{
						break;
					}
					xmlPullParser.next();
				}
			}
			catch (Exception e)
			{

			}
			// Runs even after a parse error, so rows parsed before the error still show.
			listview.setAdapter(adapter);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(MenuOkosite.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("通報")
							.setMessage("このモーニングコールを通報しちゃうよ？")
							.setPositiveButton("いいよ",new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

									// The report is posted off the UI thread, and its toast is shown
									// through mHandler.
									new Thread(new Runnable() {
										public void run() {
											String message;
											try
											{
												DefaultHttpClient client = new DefaultHttpClient();

												HttpPost httppost = new HttpPost("http://app.vendor.example/android/operation/user_comment.php");

												MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

												// Sends the user_id stored for the pressed position.
												entity.addPart("comment", new StringBody("Report id = "+list.get(position), Charset.forName("UTF-8")));

												httppost.setEntity(entity);

												HttpResponse res = client.execute(httppost);

												// Only status 200 counts as success; any other
												// status gives the server-error message.
												if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
													message = "送信しました、ご報告ありがとうございます。";
												} else {
													message = "サーバエラーのため送信に失敗しました。";
												}
											} catch (Exception e) {
												message = "端末エラーのため送信に失敗しました";
											}
											final String text = message;
											mHandler.post(new Runnable() {
												public void run() {
													Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}).start();

								}
							})
							.setNegativeButton("ダメ！",new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									/* 何もしない */
								}
							})
							.show();

					// true consumes the long press, so onItemClick does not also fire.
					return true;
				}
			});

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// One player is kept for this listener and released before the next playback
				// creates another.
				private MediaPlayer mp;
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

					MPUtil.onDeterminationSE(MenuOkosite.this);
					try {
						// Blocks the UI thread for 350 ms after the tap sound, before playback
						// begins.
						Thread.sleep(350);
					} catch (InterruptedException e) {
					}

					// The play image is hidden during playback, so tapping that row again does
					// nothing.
					if (adapter.getItem(position).iv1.getVisibility() == View.VISIBLE) {

						playdialog = new ProgressDialog(MenuOkosite.this);
						playdialog.setMessage("モーニングコール再生中");
						playdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						// The listener is empty because pressing a dialog button dismisses the
						// dialog, which runs the dismiss listener below.
						playdialog.setButton("停止", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});

						playdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							public void onDismiss(DialogInterface dialog) {

								// Runs on every dismiss: the stop button, the end of playback, or
								// a failed prepare. The player is stopped if needed and then
								// reset.
								if (mp.isPlaying()) {
									mp.stop();
								}
								mp.reset();

								// The image swap is posted to the UI thread after the dismiss
								// work.
								mHandler.post(new Runnable() {
									public void run() {
										adapter.getItem(position).iv1.setVisibility(View.VISIBLE);
										adapter.getItem(position).iv2.setVisibility(View.GONE);
									}
								});
							}
						});

						playdialog.show();

						adapter.getItem(position).iv1.setVisibility(View.GONE);
						adapter.getItem(position).iv2.setVisibility(View.VISIBLE);

						try {
							String addr = "http://app.vendor.example/android/voice_download/plugin_voice_dl.php";
							// The last playback's player is done with.
							if (mp != null) {
								mp.release();
							}
							mp = new MediaPlayer();
							// The query string carries the row's user_id and num=1, for example
							// user_id=42 gives "?user_id=42&num=1".
							mp.setDataSource(addr + "?" + "user_id=" + list.get(position) + "&num=" + 1);
						} catch (Exception e2) {

						}
						new Thread(new Runnable() {
							public void run() {

								try {
									// prepare blocks while the stream loads, so it runs here. If
									// setDataSource failed above, prepare throws and the failure
									// toast is shown.
									mp.prepare();
								} catch (Exception e) {
									// Toastとダイアログ操作はUIスレッドで行う
									mHandler.post(new Runnable() {
										public void run() {
											Toast.makeText(MenuOkosite.this, "音声ファイルの再生にに失敗しました", Toast.LENGTH_SHORT).show();
											playdialog.dismiss();
										}
									});
									return;
								}
								mp.start();
								// Polls until playback ends, then dismisses the dialog on the UI
								// thread.
								while (mp.isPlaying()) {
								}
								mHandler.post(new Runnable() {
									public void run() {
										playdialog.dismiss();
									}
								});
							}
						}).start();

					}
				}
			});

		}else {
			// Only the header error is shown; the list stays empty and the move button is already
			// set up.
			HeaderMessage.updateNetworkError(this);
		}
	}

}
