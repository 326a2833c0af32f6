/*
 * Settings screen that shows and edits values kept in the moeGomi preferences: name, mail address,
 * comment and the alarm vibration flag, plus read-only days since start, play time and points.
 * Each edit dialog commits its value and then restarts this activity with the same BACK_TO extra,
 * so every view is read again from the preferences. A feedback button posts free text to a server
 * through onSenddata on a worker thread and reports the outcome in a toast. The return target
 * defaults to the calendar and becomes the morning-call mail screen when BACK_TO names it.
 */
package com.galdalio.android.moegomi.menu;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.activity.calender.CalenderMain;
import com.galdalio.android.moegomi.activity.mail.MailMorningCallCreation;
import com.galdalio.android.moegomi.util.HeaderMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * メニュー 設定画面
 */
public class MenuSetting extends AbstractBaseActivity {

    /**
     * Extra key whose value is the simple class name of the screen to go back to; it is passed on
     * every self-restart so the target survives the refresh.
     */
    public static final String BACK_TO = "back_to";

    /**
     * Account names offered in the mail dialog, rebuilt on each tap; the item listener indexes
     * into it, so it must line up with the mails array the dialog shows.
     */
    private ArrayList<String> maillist;

    /**
     * Private preferences file; the keys read or written here are userName, start_time, playTime,
     * gomiPoint, mail, comment and vib.
     */
    private SharedPreferences sp;

    /**
     * Kept so that each restart passes the same value on; stays empty when no extras arrive.
     */
    private String backToClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_setting);
        sp = getSharedPreferences("moeGomi", MODE_PRIVATE);

        // The calendar is the return target unless the extra below names the morning-call mail
        // screen.
        backintent = new Intent(this, CalenderMain.class);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            backToClass = extras.getString(BACK_TO);
            // Compared with the simple class name, so the sender must put
            // MailMorningCallCreation.class.getSimpleName() under BACK_TO to select that screen.
            if (backToClass.equals(MailMorningCallCreation.class.getSimpleName())) {
                backintent = new Intent(this, MailMorningCallCreation.class);
            }
        }
        // ヘッダ、フッタの作成
        HeaderMessage.create(this);
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText("設定");
        //  お名前の設定
        TextView nameTxt = (TextView) findViewById(R.id.menu_setting_name_txt);
        String name = sp.getString("userName", "");
        // When no name is stored, a gray prompt is shown instead.
        if (name.equals("")) {
            nameTxt.setText("タップして入力");
            nameTxt.setTextColor(getResources().getColor(R.color.gray));
        } else {
            nameTxt.setText(name);
        }
        nameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editView = new EditText(MenuSetting.this);
                // The hint shows the current name, so the box starts empty, and OK with nothing
                // typed stores an empty name, which brings back the gray prompt.
                editView.setHint(sp.getString("userName", ""));
                editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                InputFilter[] filterArray = new InputFilter[1];
                // Limits the name to 8 characters as it is typed.
                filterArray[0] = new InputFilter.LengthFilter(8);
                editView.setFilters(filterArray);
                new AlertDialog.Builder(MenuSetting.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("なまえを設定してね")
                        .setView(editView)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putString("userName", editView.getText().toString());
                                        edit.commit();
                                        // 一度View全体を更新する
                                        Intent intent = new Intent(MenuSetting.this, MenuSetting.class);
                                        intent.putExtra(BACK_TO, backToClass);
                                        startActivity(intent);
                                        // Finishing right after the restart drops this copy, so
                                        // only the refreshed screen remains.
                                        finish();
                                    }
                                }
                        )
                        .setNegativeButton("キャンセル",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }
                        ).show();
            }
        });

        //  開始からの日数
        TextView playdateTxt = (TextView) findViewById(R.id.menu_setting_playdate_txt);
        long starttime = sp.getLong("start_time", 0);
        long diff = Calendar.getInstance().getTimeInMillis() - starttime;
        // Whole days since start_time, rounded down: 3 days and 5 hours shows 3日. If no start time
        // is stored, the default 0 makes this count from the epoch.
        playdateTxt.setText(diff / 86400000L + "日");

        //  プレイ時間
        TextView playtimeTxt = (TextView) findViewById(R.id.menu_setting_playtime_txt);
        long playtime = sp.getLong("playTime", 0);
        // Milliseconds are split into whole hours and leftover minutes: 5,400,000 ms gives 1 hour
        // and 90 % 60 = 30 minutes, shown as 1時間30分, while 1,500,000 ms gives 0 hours and shows
        // only 25分.
        long playtimeH = playtime / 3600000L;
        long playtimeM = playtime / (1000 * 60) % 60;
        if (playtimeH == 0) {
            playtimeTxt.setText(playtimeM + "分");
        } else {
            playtimeTxt.setText(playtimeH + "時間" + playtimeM + "分");
        }

        //  所持ポイント
        TextView gomipTxt = (TextView) findViewById(R.id.menu_setting_gomip_txt);
        gomipTxt.setText(sp.getInt("gomiPoint", 0) + "捨Ｐ");

        //  mail address
        TextView mailTxt = (TextView) findViewById(R.id.menu_setting_mail_txt);
        String mailaddr = sp.getString("mail", "");
        // Empty when no address has been set or when 設定しない was chosen.
        if (mailaddr.equals("")) {
            mailTxt.setText("音声登録時に使用します");
        } else {
            mailTxt.setText(mailaddr);
        }
        mailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  mail address
                maillist = new ArrayList<String>();
                AccountManager accountManager = AccountManager.get(MenuSetting.this);
                Account[] accounts = accountManager.getAccounts();
                // Only the first account of type com.google is kept, so the list holds zero or one
                // address.
                for (Account account : accounts) {
                    if (account.type.equals("com.google")) {
                        maillist.add(account.name);
                        break;
                    }
                }
                // One slot more than the number of accounts, for the 設定しない entry that always comes
                // last. After the loop, i equals maillist.size(), so with one account the dialog
                // lists the address and then 設定しない, and with none it lists only 設定しない.
                String[] mails = new String[maillist.size() + 1];
                int i;
                for (i = 0; i < maillist.size(); i++) {
                    mails[i] = maillist.get(i);
                }
                mails[i] = "設定しない";

                new AlertDialog.Builder(MenuSetting.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("メールを設定してね")
                        .setItems(mails, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor edit = sp.edit();
                                // Choosing the last entry, whose index equals the account count,
                                // clears the stored mail; any lower index stores that account's
                                // name.
                                if (maillist.size() == which) {
                                    edit.putString("mail", "");
                                } else {
                                    edit.putString("mail", maillist.get(which));
                                }
                                edit.commit();
                                // 一度View全体を更新する
                                Intent intent = new Intent(MenuSetting.this, MenuSetting.class);
                                intent.putExtra(BACK_TO, backToClass);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("キャンセル",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }
                ).show();
            }
        });

        //  コメント
        TextView commentTxt = (TextView) findViewById(R.id.menu_setting_comment_txt);
        // When no comment is stored, a usage note is shown in its place.
        commentTxt.setText(sp.getString("comment", "音声登録時に使用します"));
        commentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editView = new EditText(MenuSetting.this);
                editView.setHint(sp.getString("comment", "30文字まで設定できます"));
                InputFilter[] filterArray = new InputFilter[1];
                // Limits the comment to 30 characters as it is typed, matching the hint.
                filterArray[0] = new InputFilter.LengthFilter(30);
                editView.setFilters(filterArray);
                new AlertDialog.Builder(MenuSetting.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("自己紹介コメントを設定してね")
                        .setView(editView)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putString("comment", editView.getText().toString());
                                        edit.commit();
                                        // 一度View全体を更新する
                                        Intent intent = new Intent(MenuSetting.this, MenuSetting.class);
                                        intent.putExtra(BACK_TO, backToClass);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                        )
                        .setNegativeButton("キャンセル",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }
                        ).show();
            }
        });

        //	カレンダー上でアラーム時にバイブさせるかの有無
        ToggleButton vibBtn = (ToggleButton) findViewById(R.id.menu_setting_vib_tgl);
        // Set before the listener is attached, so restoring the saved state opens no dialog.
        vibBtn.setChecked(sp.getBoolean("vib", false));
        vibBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The dialog only confirms the new state; the value is committed just below,
                // whatever the user then does with the dialog.
                AlertDialog.Builder ab = new AlertDialog.Builder(MenuSetting.this);
                if (isChecked) {
                    ab.setMessage("アラーム時にバイブレーションを使用します");
                } else {
                    ab.setMessage("アラーム時にバイブレーションを使用しません");
                }
                ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ab.show();

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("vib", isChecked);
                editor.commit();
            }
        });

        final Button sendBtn = (Button) findViewById(R.id.menu_setting_sendmail_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ボタンをタップしたときに少し縮んで戻る
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        0.9f,
                        1f,
                        0.9f,
                        1f,
                        sendBtn.getWidth() / 2,
                        sendBtn.getHeight() / 2);
                // Scales from 90% to full size over 200 ms around the button centre, given in
                // pixels from its width and height; the scaled state is not kept after the
                // animation ends.
                scaleAnimation.setDuration(200);
                scaleAnimation.setFillAfter(false);
                sendBtn.startAnimation(scaleAnimation);

                View view = LayoutInflater.from(MenuSetting.this).inflate(R.layout.menu_setting_sendmail_dialog, null);
                final EditText editText = (EditText) view.findViewById(R.id.menu_setting_sendmail_etxt);
                new AlertDialog.Builder(MenuSetting.this)
                        .setTitle("ご意見・ご要望を送ってね！")
                        .setView(view)
                        .setPositiveButton("送信", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //  データの送信 (off the UI thread; the toast is shown on it)
                                final String message = editText.getText().toString();
                                new Thread(new Runnable() {
                                    public void run() {
                                        final String result = onSenddata(message);
                                        // null means an empty message that was not sent, so no
                                        // toast is shown.
                                        if (result != null) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the feedback as a UTF-8 multipart field named comment and returns the toast's text. An
     * empty message is not sent and gives null, so no toast. The request runs on the calling
     * thread, here the sending thread started by the dialog's button.
     */
    private String onSenddata(String message) {
        if (message.equals("")) {
            return null;
        }
        try {
            HttpClient httpClient = new DefaultHttpClient();

            //POSTメソッドの定義
            HttpPost httpPost = new HttpPost("http://app.example/android/operation/user_comment.php");

            //送信パラメータの指定
            MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // BROWSER_COMPATIBLE gives the multipart body browser-style part headers, and the
            // comment field is encoded as UTF-8.
            multipartContent.addPart("comment", new StringBody(message, Charset.forName("UTF-8")));
            httpPost.setEntity(multipartContent);

            //POSTメソッドの実行と結果の取得
            HttpResponse response = httpClient.execute(httpPost);
            int stausCode = response.getStatusLine().getStatusCode();

            // Only status 200 counts as success; any other status, including other 2xx codes,
            // gives the server-error text.
            if (stausCode == HttpStatus.SC_OK) {
                return "送信しました、ご意見ありがとうございます。";
            } else {
                return "サーバエラーのため送信に失敗しました。";
            }

        } catch (Exception e) {
            // Any exception, such as no network or an unreachable host, is turned into the
            // device-error text and does not reach the sending thread.
            return "端末エラーのため送信に失敗しました";
        }
    }

}
