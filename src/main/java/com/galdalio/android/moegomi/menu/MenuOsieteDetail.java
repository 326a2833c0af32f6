/*
 * Shows the answer tally for one "教えて！お兄ちゃん" question as a pie chart. onCreate reads the question
 * id and outline from the intent, shows a spinner and starts a thread that downloads XML with
 * excutehttp. The thread stores the bytes in out and signals handler, which runs setHttp on the UI
 * thread to parse name/count pairs into list, colour the answer labels and add the chart, and then
 * closes the spinner. Background music is started in onResume and stopped in onStop unless the
 * back key has set isBack first.
 */
package com.galdalio.android.moegomi.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.service.BackGroundMusic;
import com.galdalio.android.moegomi.util.HeaderMessage;
import com.galdalio.android.moegomi.util.MPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.xmlpull.v1.XmlPullParser;

/*
 * メニュー 教えて！お兄ちゃん 統計画面
 */
public class MenuOsieteDetail extends AbstractBaseActivity {
    /**
     * Raw response bytes, written by the fetching thread before it sends the handler message and
     * read by setHttp only after that message arrives; null when no network is connected.
     */
    private ByteArrayOutputStream out;
    /**
     * One map per answer with keys name and count, in document order; set to null by setHttp when
     * parsing throws, which makes it show the network error instead of a chart.
     */
    private ArrayList<HashMap<String, String>> list;
    // 次のActivityに戻るときにBackGroundMusicをstopしないためのフラグ
    private boolean isBack = false;
    /**
     * Spinner shown from onCreate until the handler has drawn the result; the handler sets it to
     * null after dismissing it.
     */
    private ProgressDialog pdialog;
    /**
     * Question id sent to the server as mail_id; stays 0 when the intent has no extras.
     */
    private int mailId = 0;
    /**
     * Shown as the title above the chart; stays empty when the intent has no extras.
     */
    private String outline = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_osiete_detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mailId = extras.getInt("server_id");
            outline = extras.getString("outline");
        }
        pdialog = new ProgressDialog(MenuOsieteDetail.this);
        pdialog.setMessage("データ読み込み中");
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the thread starts, so the handler, which dismisses the dialog and clears
        // the field, always finds it set.
        pdialog.show();
        // スレッドの作成
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                // 統計結果の取得はこのスレッドで行う。handleMessage runs on the thread that
                // created handler, the UI thread, not on this worker.
                out = excutehttp();
                // out is assigned before this message is sent, so handleMessage sees the finished
                // result; the message itself carries no data.
                handler.sendEmptyMessage(0);
            }
        });
        // スレッドの開始
        mThread.start();
    }

    // プログレスダイアログを出すために使用
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // setHttp runs before the dismiss, so the spinner stays up until the views and chart
            // are filled in.
            setHttp();
            pdialog.dismiss();
            pdialog = null;
        }
    };

    /**
     * 通信の確立メソッド
     */
    private ByteArrayOutputStream excutehttp() {
        // サーバーへの接続
        ByteArrayOutputStream bo = null;

        // ネットワークに接続されている場合
        if (!isNetwork()) {

            // isNetwork returns true when offline, so this block runs only with a connected mobile
            // or Wi-Fi network; otherwise null is returned and setHttp shows the network error.
            byte[] line = new byte[1024];

            try {
                // mailId is appended as the query string; setHttp parses the response as XML made
                // of name and count elements.
                URL url = new URL("http://app.example/android/osiete/detail_a.php?mail_id=" + mailId);
                HttpURLConnection con =
                        (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // Only the connect step is bounded, at 9000 ms; no read timeout is set on this
                // connection.
                con.setConnectTimeout(9000);
                con.connect();
                InputStream in = con.getInputStream();
                bo = new ByteArrayOutputStream();
                // Copies the body at most 1024 bytes per read until read returns -1 at the end of
                // the stream; for example, a 2500-byte body can arrive as reads of 1024, 1024 and
                // 452.
                while (true) {
                    int size = in.read(line);
                    if (size <= 0) {
                        break;
                    }
                    bo.write(line, 0, size);
                }
                in.close();
                con.disconnect();
            } catch (Exception e) {
                // On failure the toast is the only message to the user. The caller gets null or
                // partial data. This runs on the fetching thread, so the toast is shown on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MenuOsieteDetail.this,
                                "サーバエラーのため通信に失敗しました。",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return bo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startService(new Intent(getBaseContext(), BackGroundMusic.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 次のActivityに戻るときはこのActivityを終了するため、
        // BackGroundMusicをstopさせない
        if (!isBack) {
            // Leaving by any route other than the back key, such as another app coming to the
            // front, stops the music; onResume starts it again on return.
            stopService(new Intent(getBaseContext(), BackGroundMusic.class));
        }
    }

    /**
     * 戻るボタンでも戻れるようにするメソッド
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press is consumed here: it plays the confirm sound, returns RESULT_CANCELED
        // and finishes with isBack set, so onStop leaves the music running. Back-key releases and
        // all other keys go to the default dispatch.
        boolean ret = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            MPUtil.onDeterminationSE(getApplicationContext());
            setResult(RESULT_CANCELED);
            isBack = true;
            finish();
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Returns true when neither the mobile nor the Wi-Fi network is CONNECTED, and false when
     * either one is. A null NetworkInfo for a type leaves that state null, which counts as not
     * connected.
     */
    private boolean isNetwork() {
        // true->未接続 false->接続

        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;
        try {
            mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (NullPointerException ne) {
        }
        try {
            wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (NullPointerException ne) {
        }
        return mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED ? false : true;
    }

    /**
     * 通信をするメソッド
     */
    private void setHttp() {
        // ヘッダ、フッタの作成
        HeaderMessage.create(MenuOsieteDetail.this);
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setTextSize(18.0f);
        titleTxt.setText("教えて！お兄ちゃん");

        // 統計結果 (out was fetched by the thread started in onCreate)
        if (out != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(out.toByteArray());
                XmlPullParser parser = Xml.newPullParser();
                // XMLファイルの指定
                parser.setInput(bais, "UTF-8");
                // Pull loop that advances one event at a time until END_DOCUMENT. After nextText
                // the parser sits on the end tag, so the following next() moves past it.
                Boolean isLoop = true;
                HashMap<String, String> rowmap = null;
                list = new ArrayList<HashMap<String, String>>();
                while (isLoop) {
                    int e_t = parser.getEventType();
                    if (e_t == XmlPullParser.START_TAG) {
                        // 開始タグ検出
                        if (parser.getName().equals("name")) {
                            rowmap = new HashMap<String, String>();
                            rowmap.put("name", parser.nextText());
                        } else if (parser.getName().equals("count")) {
                            rowmap.put("count", parser.nextText());
                            list.add(rowmap);
                        }
                        parser.next();
                    } else if (e_t == XmlPullParser.END_DOCUMENT) {
                        // ドキュメントタグ検出
                        isLoop = false;
                    } else {
                        // タグ以外は単純に繰り返し
                        parser.next();
                    }
                }
            } catch (Exception e) {
                // Malformed data is not charted; the header shows the error below.
                list = null;
            }

        } else {
            HeaderMessage.updateNetworkError(MenuOsieteDetail.this);
        }
        if (list != null) {
            TextView title = (TextView) findViewById(R.id.menu_osiete_detail_title);
            title.setText(outline);
            TextView question[] = new TextView[3];
            question[0] = (TextView) findViewById(R.id.menu_osiete_detail_q1);
            question[1] = (TextView) findViewById(R.id.menu_osiete_detail_q2);
            question[2] = (TextView) findViewById(R.id.menu_osiete_detail_q3);
            // 取得した情報をセットします
            CategorySeries series = new CategorySeries(null);
            DefaultRenderer renderer = new DefaultRenderer();
            // 配列に選択肢の数分をセットします
            int[] colors;
            // Exactly three answers get three colours and all three labels. Any other count gets
            // only the first two colours and labels, so a two-answer question shows two slices
            // with matching label colours.
            if (list.size() == 3) {
                colors = new int[]{0xff4684ee, 0xffdc3912, 0xffff9900};
                question[0].setTextColor(0xff4684ee);
                question[1].setTextColor(0xffdc3912);
                question[2].setTextColor(0xffff9900);
            } else {
                colors = new int[]{0xff4684ee, 0xffdc3912};
                question[0].setTextColor(0xff4684ee);
                question[1].setTextColor(0xffdc3912);
            }
            for (int i = 0; i < list.size(); i++) {
                // データをもとにパーセント割合を作成(パイチャートの設定）
                series.add(list.get(i).get("name"), new Integer(list.get(i).get("count")));
                // Label i shares its index with series entry i and colour i, which ties each text
                // colour to its slice.
                question[i].setText("・" + list.get(i).get("name"));
            }
            // 凡例(各アンケート選択肢の色と回答数の表示)を非表示にする
            renderer.setLabelsColor(getResources().getColor(R.color.black));
            renderer.setPanEnabled(false);
            renderer.setShowLabels(false);
            renderer.setShowLegend(false);
            // Renderers are matched to series entries by position, one renderer per colour.
            for (int color : colors) {
                SimpleSeriesRenderer r = new SimpleSeriesRenderer();
                r.setColor(color);
                renderer.addSeriesRenderer(r);
            }
            LinearLayout chart_area = (LinearLayout) findViewById(R.id.menu_osiete_detail_chart);
            GraphicalView pie_chart = null;

            try {
                pie_chart = ChartFactory.getPieChartView(this, series, renderer);
                chart_area.addView(pie_chart);
            } catch (IllegalArgumentException e) {
                // As many answers as colours are needed; otherwise the answers show without a chart.
                e.printStackTrace();
            }
        } else {
            HeaderMessage.updateNetworkError(MenuOsieteDetail.this);
        }
    }

}
