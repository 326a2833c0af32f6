/*
 * Static builders for the calendar screen draw the month header, the weekday row, six weeks of day
 * buttons, and the mail and answering-machine buttons, then attach their click handlers. Each
 * handler that changes a setting goes through update. update writes with a short-lived SqlDatabase
 * and then redraws only the day buttons with createDayRow, so those buttons are reused and every
 * pass must reset their listeners. A day's kind follows a fixed precedence: Sunday is none,
 * otherwise a weekday rule applies and a date rule overrides it. open finishes the calendar
 * whenever it starts another screen.
 */
package com.galdalio.android.moegomi.activity.calender;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.EndingMovie;
import com.galdalio.android.moegomi.activity.answeringmachine.AnsmachineList;
import com.galdalio.android.moegomi.activity.mail.ResMailList;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.ansmachine.AnsmachineQuery;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.database.mail.MailQuery;
import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.MPUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * カレンダー画面の部品
 */
public class CalenderParts {

	/** ゴミ種(ウィジェットの画像と同じ順)、最後は「なし」 */
	public static final String[] GOMI_KIND = {"燃えるゴミ", "雑ゴミ", "ペットボトル", "葉・枝", "容器", "スプレー缶", "燃えないゴミ", "なし"};
	/** 「なし」の番号 */
	public static final int GOMI_KIND_SIZE = 7;

	/** ゴミ種ごとの日付画像、最後は「なし」 */
	private static final int[] KIND_IMAGE = {R.drawable.ic_cal_moerugomi, R.drawable.ic_cal_zatugomi, R.drawable.ic_cal_pet,
			R.drawable.ic_cal_haeda, R.drawable.ic_cal_youki, R.drawable.ic_cal_splay, R.drawable.ic_cal_moenaigomi, R.drawable.ic_cal_normal};
	/**
	 * Same index order as KIND_IMAGE, used for today's cell; both arrays have eight entries, so
	 * any kind from 0 to 7 is a valid index.
	 */
	private static final int[] TODAY_IMAGE = {R.drawable.ic_cal_moerugomi_today, R.drawable.ic_cal_zatugomi_today, R.drawable.ic_cal_pet_today,
			R.drawable.ic_cal_haeda_today, R.drawable.ic_cal_youki_today, R.drawable.ic_cal_splay_today, R.drawable.ic_cal_moenaigomi_today,
			R.drawable.ic_cal_normal_today};
	/**
	 * Indexed by month - 1, so month must run from 1 to 12 (month 12 uses index 11).
	 */
	private static final int[] MONTH_IMAGE = {R.drawable.ic_cal_month_01, R.drawable.ic_cal_month_02, R.drawable.ic_cal_month_03,
			R.drawable.ic_cal_month_04, R.drawable.ic_cal_month_05, R.drawable.ic_cal_month_06, R.drawable.ic_cal_month_07,
			R.drawable.ic_cal_month_08, R.drawable.ic_cal_month_09, R.drawable.ic_cal_month_10, R.drawable.ic_cal_month_11,
			R.drawable.ic_cal_month_12};
	/**
	 * Index 0 is Sunday, matching Calendar.SUNDAY - 1 and the loop index in createOneWeekRow.
	 */
	private static final int[] WEEK_IMAGE = {R.drawable.ic_cal_waku_sun, R.drawable.ic_cal_waku_mon, R.drawable.ic_cal_waku_tue,
			R.drawable.ic_cal_waku_wed, R.drawable.ic_cal_waku_thu, R.drawable.ic_cal_waku_fri, R.drawable.ic_cal_waku_sat};
	/** 0は曜日の行、1〜6は日付の行(どれも日曜日から7つのボタン) */
	private static final int[] ROW = {R.id.cal_week_row_0, R.id.cal_week_row_1, R.id.cal_week_row_2, R.id.cal_week_row_3,
			R.id.cal_week_row_4, R.id.cal_week_row_5, R.id.cal_week_row_6};

	/** 6:30〜9:00(両端を含む)ならtrue */
	static boolean isAlerm(int hourOfDay, int minute) {
		// Compares minutes since midnight against the start and end constants converted the same
		// way; 7:15, for example, becomes 435.
		int time = hourOfDay * 60 + minute;
		return Integer.valueOf(DateUtil.DEFALT_ALERM_START_H) * 60 + Integer.valueOf(DateUtil.DEFALT_ALERM_START_M) <= time
				&& time <= Integer.valueOf(DateUtil.DEFALT_ALERM_END_H) * 60 + Integer.valueOf(DateUtil.DEFALT_ALERM_END_M);
	}

	/** 月の画像と年 */
	static void createHeaderRow(CalenderMain activity, int year, int month) {
		((ImageView) activity.findViewById(R.id.calheader_month)).setImageResource(MONTH_IMAGE[month - 1]);
		((TextView) activity.findViewById(R.id.calheader)).setText(String.valueOf(year));
	}

	/** 曜日の行: 月〜土はその曜日のゴミ種を設定、日曜日は確認のうえ設定を全部クリア */
	static void createOneWeekRow(final CalenderMain activity) {
		ViewGroup row = (ViewGroup) activity.findViewById(ROW[0]);
		for (int i = 0; i < 7; i++) {
			// Calendar.SUNDAY(1)〜SATURDAY(7)、文字列にして曜日の設定のキーにする
			final String week = String.valueOf(i + 1);
			Button btn = (Button) row.getChildAt(i);
			btn.setBackgroundResource(WEEK_IMAGE[i]);
			btn.setText(DateUtil.getStrweek(week));
			// Only the first button, Sunday, gets the clear-all confirmation; the other six open
			// the kind picker.
			if (i + 1 == Calendar.SUNDAY) {
				btn.setOnClickListener(new OnClickListener() {

					public void onClick(final View v) {
						new AlertDialog.Builder(activity)
						.setMessage("ゴミ情報の設定を全部クリアするよ？")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int which) {
								// The reset sound plays first, and update then deletes every rule
								// and redraws the day buttons.
								MPUtil.onResetSE(activity);
								update(activity, new Query() {

									public void run(final SqlDatabase db) {
										CalenderQuery.deleteAllAlarmTable(db);
									}
								});
							}
						})
						.setNegativeButton("キャンセル", null)
						.show();
					}
				});
			} else {
				btn.setOnClickListener(new OnClickListener() {

					public void onClick(final View v) {
						new AlertDialog.Builder(activity)
						.setTitle(DateUtil.getStrweek(week))
						.setItems(GOMI_KIND, new DialogInterface.OnClickListener() {

							// which is the picked index into GOMI_KIND, so picking the last item
							// stores GOMI_KIND_SIZE, the none kind, for this weekday.
							public void onClick(final DialogInterface dialog, final int which) {
								update(activity, new Query() {

									public void run(final SqlDatabase db) {
										CalenderQuery.updateAlarmTableIsWeek(db, which, week);
									}
								});
							}
						})
						.show();
					}
				});
			}
		}
	}

	/**
	 * CalenderMainの年月の日付(1日を含む週の日曜日から6週)。月の外は空白で何もしない。
	 * ゴミ種はウィジェットと同じ: 日曜日は「なし」、ほかは曜日の設定を日付の設定が上書きする(GOMI_KIND_SIZEで「なし」)。
	 */
	static void createDayRow(final CalenderMain activity) {
		final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(activity);
		final int year = activity.year;
		final int month = activity.month;
		Calendar now = Calendar.getInstance();
		Calendar cal = DateUtil.getDefaltCalender(year, month, sp);
		// Steps cal back to the Sunday of its week: from a Wednesday (4) it adds 1 - 4 = -3 days.
		cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));

		// One connection serves all 42 cells and is closed after the loop; click handlers open
		// their own connection through update.
		SqlDatabase sqlDatabase = new SqlDatabase(activity);
		ArrayList<HashMap<String, Integer>> weekList = CalenderQuery.selectAlarmtableIsAllWeek(sqlDatabase);
		// コイン: ゴミの日の今日、アラーム時刻から3時間だけ出て、1日1回もらえる。
		// ポイントは遅いほど少ない: 1時間目は3、2時間目は2、3時間目は1。
		long past = now.getTimeInMillis() - DateUtil.getAlarmCal(now, sp).getTimeInMillis();
		// Worked example: 90 minutes after the alarm, 90 / 60 = 1, so point is 2; from three hours
		// on, point is 0 or below and no coin shows. point is also 0 once today's date is in
		// selectShapoint.
		final int point = past < 0 || CalenderQuery.selectShapoint(sqlDatabase).contains(Integer.valueOf(DateUtil.getStrDate(now)))
				? 0 : 3 - (int) (past / DateUtil.getHourmils(1));

		// 42 cells make six weeks of seven days; cal advances one day per cell, blank cells
		// included.
		for (int i = 0; i < 42; i++, cal.add(Calendar.DATE, 1)) {
			// Cell i sits in row i / 7 + 1, because row 0 is the weekday header, at column i % 7,
			// so i = 9 is the Tuesday of the second week.
			Button btn = (Button) ((ViewGroup) activity.findViewById(ROW[i / 7 + 1])).getChildAt(i % 7);
			// ボタンの上のフリックでも月を送る
			btn.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(final View v, final MotionEvent event) {
					// Returning false leaves the touch to the button, so taps still reach its
					// click listener while the gesture detector sees flings.
					activity.gd.onTouchEvent(event);
					return false;
				}
			});
			// Cells outside the month are blanked and lose their listener; without this, a reused
			// button would keep a previous pass's handler.
			if (cal.get(Calendar.MONTH) + 1 != month) {
				btn.setBackgroundResource(R.color.clear);
				btn.setText("");
				btn.setOnClickListener(null);
				continue;
			}
			final int day = cal.get(Calendar.DATE);
			final int week = cal.get(Calendar.DAY_OF_WEEK);
			int kind = GOMI_KIND_SIZE;
			if (week != Calendar.SUNDAY) {
				// If several rules match the weekday, the last one in weekList wins.
				for (HashMap<String, Integer> rule : weekList) {
					if (rule.get("week") == week) {
						kind = rule.get("kind");
					}
				}
				// -1 means no rule exists for this date, so the weekday kind stays.
				int daykind = CalenderQuery.selectDaykind(sqlDatabase, year, month, day);
				kind = daykind == -1 ? kind : daykind;
			}
			boolean isToday = DateUtil.isToday(cal, now);
			btn.setText(String.valueOf(day));
			// The coin replaces today's image only on a collection day with points still
			// available.
			if (isToday && kind < GOMI_KIND_SIZE && point > 0) {
				btn.setBackgroundResource(R.drawable.ic_cal_coin_today);
				btn.setOnClickListener(new OnClickListener() {

					public void onClick(final View v) {
						MPUtil.onCoinSE(activity);
						// The points are added to gomiPoint before the table row is written; the
						// redraw that update triggers then recomputes point.
						sp.edit().putInt("gomiPoint", sp.getInt("gomiPoint", 0) + point).commit();
						update(activity, new Query() {

							public void run(final SqlDatabase db) {
								CalenderQuery.insertGomiTable(db, point);
							}
						});
					}
				});
			} else {
				// kind is 0 to 7 here, within both eight-entry image arrays.
				btn.setBackgroundResource((isToday ? TODAY_IMAGE : KIND_IMAGE)[kind]);
				btn.setOnClickListener(new OnClickListener() {

					public void onClick(final View v) {
						new AlertDialog.Builder(activity)
						.setTitle(month + "月" + day + "日")
						.setItems(GOMI_KIND, new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int which) {
								update(activity, new Query() {

									public void run(final SqlDatabase db) {
										// The weekday is stored with the date rule as a string,
										// the same 1 to 7 key the weekday row uses.
										CalenderQuery.updateAlarmTableIsDay(db, which, year, month, day, String.valueOf(week));
									}
								});
							}
						})
						.show();
					}
				});
			}
		}
		sqlDatabase.clasedb();
	}

	/** 未読メール数つきのメールボタン、初めてタップするまではic_cal_mail_first */
	static void createMailButton(final CalenderMain activity) {
		final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(activity);
		View btn = activity.findViewById(R.id.mail_btn);
		// is_mail_open defaults to true, so the first-time image shows until the first tap writes
		// false.
		btn.setBackgroundResource(sp.getBoolean("is_mail_open", true) ? R.drawable.ic_cal_mail_first : R.drawable.ic_cal_mail);
		showCount(activity, R.id.mail_count_txt, MailQuery.selectMailcount(activity));
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				sp.edit().putBoolean("is_mail_open", false).commit();
				MPUtil.onMailSE(activity);
				open(activity, ResMailList.class);
			}
		});
	}

	/** 留守電の件数つきの留守電ボタン */
	static void createAnsmachineButton(final CalenderMain activity) {
		// The count is the number of rows selectAll returns, read fresh each time the button is
		// built.
		showCount(activity, R.id.answeringmachine_count_txt, new AnsmachineQuery(activity).selectAll().size());
		activity.findViewById(R.id.answeringmachine_btn).setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				MPUtil.onAnsmachine(activity);
				open(activity, AnsmachineList.class);
			}
		});
	}

	/** start_timeから3か月たったらエンディングへ */
	static void goToEnding(CalenderMain activity) {
		Calendar end = Calendar.getInstance();
		// With no start_time, the default 0 makes the end three months after the epoch, which has
		// already passed, so the ending opens at once.
		end.setTimeInMillis(StrPreFerencesUtl.getSharedPreferences(activity).getLong("start_time", 0));
		end.add(Calendar.MONTH, 3);
		// The test is "not before", so the ending also opens at exactly three months.
		if (!Calendar.getInstance().before(end)) {
			open(activity, EndingMovie.class);
		}
	}

	/** updateで設定を書き込むクエリ */
	private interface Query {
		void run(SqlDatabase db);
	}

	/** 設定を更新して日付を描き直す */
	private static void update(CalenderMain activity, Query query) {
		// The query gets its own connection, closed before createDayRow opens another for the
		// redraw.
		SqlDatabase sqlDatabase = new SqlDatabase(activity);
		query.run(sqlDatabase);
		sqlDatabase.clasedb();
		// Only the day buttons are redrawn; the header, weekday row and counts stay as they were.
		createDayRow(activity);
	}

	/** 件数、0件なら隠す */
	private static void showCount(CalenderMain activity, int id, int count) {
		TextView txt = (TextView) activity.findViewById(id);
		txt.setText(String.valueOf(count));
		// INVISIBLE keeps the badge's space in the layout, unlike GONE.
		txt.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/** 開いた画面は新しいカレンダーで戻るので、このカレンダーは閉じる */
	private static void open(CalenderMain activity, Class<?> next) {
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}
}
