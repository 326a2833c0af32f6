/*
 * Shows a monthly calendar that the user pages through with horizontal flings, next to mail, alarm
 * and answering-machine buttons built mostly by CalenderParts. The year and month fields hold the
 * month on display. onCreate sets them from the current date, and the fling handler moves them
 * before it rebuilds the header and day rows. The alarm button keeps its time and on/off state in
 * SharedPreferences, edits them through a 24-hour TimePickerDialog, and schedules the alarm
 * through ReceiverUtil. onStop broadcasts to the MoeGomiWidget receiver, and each options-menu
 * item opens another activity and finishes this one.
 */
package com.galdalio.android.moegomi.activity.calender;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.AbstractBaseActivity;
import com.galdalio.android.moegomi.menu.MenuOkosite;
import com.galdalio.android.moegomi.menu.MenuOsiete;
import com.galdalio.android.moegomi.menu.MenuSetting;
import com.galdalio.android.moegomi.menu.MenuThisApplication;
import com.galdalio.android.moegomi.receiver.call.ReceiverUtil;
import com.galdalio.android.moegomi.util.AnimetionUtil;
import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.MPUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;
import com.galdalio.android.moegomi.widget.MoeGomiWidget;

import java.util.Calendar;

public class CalenderMain extends AbstractBaseActivity {

	/**
	 * Month is 1-based (1 to 12). A value of 0 means unset, and onCreate replaces 0 with today's
	 * year or month.
	 */
	protected int year = 0;
	protected int month = 0;

	/**
	 * Holds the most recent alarm picker. A new dialog is created on every click.
	 */
	private TimePickerDialog tp = null;
	/**
	 * Assigned after the touch listener is attached, which works because the listener reads this
	 * field only when a touch arrives.
	 */
	protected GestureDetector gd;

	private ViewFlipper viewflipper;

	@Override
	protected void onStop() {
		super.onStop();
		// Sent on every stop, including after the alarm button has changed the stored alarm
		// settings.
		Intent intent = new Intent(this,MoeGomiWidget.class);
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_main);

		viewflipper = (ViewFlipper)findViewById(R.id.calender_main_vf);
		// Forwards each touch to the gesture detector and returns false, so the flipper's own
		// touch handling still runs.
		viewflipper.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				return false;
			}
		});
		gd = new GestureDetector(this, new OnGestureListener() {

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
			    // Only a mostly horizontal fling faster than 150 in absolute X velocity changes
			    // the month. For example, velocityX -400 and velocityY 100 give x=400 > y=100 and
			    // x > 150, so it counts; any other fling returns false.
			    boolean ret = true;
				System.gc();
		        float x = Math.abs(velocityX);
		        float y = Math.abs(velocityY);

		        if (x > y) {
		        	if (x > 150) {
			            // X軸分速度が上回ったら左右上フリック発動
			            if (e1.getX() < e2.getX()) {
			                // 左方向
			            	if (month == 1) {
			            		year--;
			            		month = 12;
			            	} else {
			            		month--;
			            	}
			            } else if (e2.getX() < e1.getX()) {
			            	// 右方向

			            	if (month == 12) {
			            		year++;
			            		month = 1;
			            	} else {
			            		month++;
			            	}
			            }
			            // Both directions use the same left_in animation and showNext. The rows
			            // are rebuilt for the new year and month after the flip, and this also
			            // happens when the start and end X are equal and the month is left
			            // unchanged.
			            viewflipper.setInAnimation(AnimationUtils.loadAnimation(CalenderMain.this, R.anim.left_in));
			            viewflipper.showNext();

						CalenderParts.createHeaderRow(CalenderMain.this, year, month);
						CalenderParts.createDayRow(CalenderMain.this);
						
						MPUtil.onSyuSE(CalenderMain.this);

		            } else {
		                ret = false;
		            }
		        } else {
		        	ret = false;
		        }

		        return ret;
			}

			public boolean onDown(MotionEvent e) {
				return false;
			}
		});


		Calendar cal = Calendar.getInstance();
		year = year == 0 ? cal.get(Calendar.YEAR) : year;
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based month used here.
		month = month == 0 ? cal.get(Calendar.MONTH) + 1 : month;

		CalenderParts.createMailButton(this);
		createAlarmButton(this);
		CalenderParts.createAnsmachineButton(this);
		// Runs after year and month are resolved, because the header row is drawn from them.
		CalenderParts.createHeaderRow(this, year, month);
		CalenderParts.createOneWeekRow(this);
		CalenderParts.createDayRow(this);

		CalenderParts.goToEnding(this);

	}

    @Override
    public boolean dispatchKeyEvent(final KeyEvent pEvent) {
            boolean isBack = pEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
            boolean isActDown = pEvent.getAction() == KeyEvent.ACTION_DOWN;

            // Back is handled on key-down and consumed, so the activity finishes before any key-up
            // reaches the default handling.
            if (isBack && isActDown) {
                    finish();
                    return true;
                    // イベントの移譲をしない
            } else {
                    // イベントの移譲をする
                    return super.dispatchKeyEvent(pEvent);
            }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cal_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Maps each menu id to the activity class it opens. Unknown ids fall through to super
		// without starting anything.
		Class<?> next;
		switch (item.getItemId()) {
		case R.id.menu_dialog1:
			next = MenuOkosite.class;
			break;
		case R.id.menu_dialog2:
			next = MenuOsiete.class;
			break;
		case R.id.menu_dialog3:
			next = MenuSetting.class;
			break;
		case R.id.menu_dialog4:
			next = MenuThisApplication.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, next));
		finish();
		return true;
	}

    /**
     * Sets up the alarm button's label, its first-run help dialog, its click-to-pick-time action
     * and, after the first run, its long-press ON/OFF switch.
     */
    protected void createAlarmButton(final CalenderMain calenderMain) {

		final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(calenderMain);
		final Button alarmBtn = (Button)calenderMain.findViewById(R.id.alarm_btn);
		alarmBtn.setEnabled(true);
		// The label is shown only while "alarm" is on, which is the default. Because the hour uses
		// %2d and the minute %02d, 6 and 5 display as " 6:05", and the defaults read " 6:30".
		if (sp.getBoolean("alarm", true)) {
			alarmBtn.setText(
					new StringBuilder(
							String.format("%2d", sp.getInt("alarm_time_h", 6)))
							.append(":")
							.append(String.format("%02d", sp.getInt("alarm_time_m", 30)))
							.toString());
		}

		final OnClickListener alarmOnClickListener = new OnClickListener() {

			public void onClick(final View arg0) {

				alarmBtn.startAnimation(AnimetionUtil.getAnimetionPush(alarmBtn));
				// The button stays disabled while the picker is open, so repeated taps cannot
				// stack dialogs. Setting a time or dismissing the dialog re-enables it.
				alarmBtn.setEnabled(false);

				MPUtil.onAlarmSE(calenderMain);

				// The picker opens at the stored time, falls back to the DateUtil defaults, and
				// uses a 24-hour view.
				tp = new TimePickerDialog(calenderMain, new OnTimeSetListener() {
					public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {

						MPUtil.onSetendSE(calenderMain);

						// Both branches store the chosen time, turn the alarm on, schedule it and
						// relabel the button. They differ only in alarm_overtime, which is true
						// when CalenderParts.isAlerm accepts the time.
						if (CalenderParts.isAlerm(hourOfDay, minute)) {
							final Editor editor = sp.edit();
							editor.putInt("alarm_time_h", hourOfDay);
							editor.putInt("alarm_time_m", minute);
							editor.putBoolean("alarm_overtime", true);
							editor.putBoolean("alarm", true);
							editor.commit();
							ReceiverUtil.setAlarmManager(calenderMain, hourOfDay, minute);
							alarmBtn.setEnabled(true);
							alarmBtn.setText(
									new StringBuilder(
											String.format("%2d", hourOfDay))
											.append(":")
											.append(String.format("%02d", minute))
											.toString());
						} else {
							final Editor editor = sp.edit();
							editor.putInt("alarm_time_h", hourOfDay);
							editor.putInt("alarm_time_m", minute);
							editor.putBoolean("alarm_overtime", false);
							editor.putBoolean("alarm", true);
							editor.commit();
							ReceiverUtil.setAlarmManager(calenderMain, hourOfDay, minute);
							alarmBtn.setEnabled(true);
							alarmBtn.setText(
									new StringBuilder(
											String.format("%2d", hourOfDay))
											.append(":")
											.append(String.format("%02d", minute))
											.toString());
						}
					}
				}
				, sp.getInt("alarm_time_h", Integer.valueOf(DateUtil.DEFALT_ALERM_START_H))
				, sp.getInt("alarm_time_m", Integer.valueOf(DateUtil.DEFALT_ALERM_START_M))
				, true);
				// The title tells the user that times between 6:30 and 9:00 also bring garbage
				// information.
				tp.setTitle("6:30-9:00の間で設定するとゴミ情報を教えるよっ");

				tp.setOnDismissListener(new OnDismissListener() {

					public void onDismiss(final DialogInterface arg0) {
						alarmBtn.setEnabled(true);
					}
				});
				tp.show();
			}
		};

		// On first use ("is_alarm_open" missing or true), the first click shows a help dialog,
		// clears the flag, and swaps in alarmOnClickListener, so the picker opens only from the
		// second click. The long-press handler is attached only when this method runs again with
		// the flag cleared.
		if (sp.getBoolean("is_alarm_open", true)) {

			alarmBtn.setBackgroundResource(R.drawable.ic_cal_alarm_first);
			alarmBtn.setOnClickListener(new OnClickListener() {

				public void onClick(final View v) {
					alarmBtn.setBackgroundResource(R.drawable.ic_cal_alarm);

					final Editor editor = sp.edit();
					editor.putBoolean("is_alarm_open", false);
					editor.commit();

					new AlertDialog.Builder(calenderMain)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(false)
					.setMessage("アラームの設定だよー\n起こして欲しい時間を設定してね。\n止めたい時は長押しで\nアラームのON/OFFが出来るよ！\nゴミの設定も忘れないよーにっ！\nカレンダーをたっち\n(　＾_＾)σ ﾂﾝﾂﾝｯ")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int whichButton) {
						}
					})
					.show();
					alarmBtn.setOnClickListener(alarmOnClickListener);
				}
			});

		} else {

			alarmBtn.setOnClickListener(alarmOnClickListener);
			// Long press offers OFF or ON. Each choice updates "alarm" and the button's background
			// and label.
			alarmBtn.setOnLongClickListener(new OnLongClickListener() {

				public boolean onLongClick(final View v) {

					final SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(calenderMain);

					new AlertDialog.Builder(calenderMain)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setCancelable(false)
						.setMessage("アラーム設定")
						.setNegativeButton("OFF",new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int which) {
								final Editor editor = sp.edit();
								editor.putBoolean("alarm", false);
								editor.commit();
								v.setBackgroundResource(R.drawable.ic_cal_alarm_off);
								alarmBtn.setText("");
							}
						})
						.setPositiveButton("ON", new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int whichButton) {
								final Editor editor = sp.edit();
								editor.putBoolean("alarm", true);
								editor.commit();
								v.setBackgroundResource(R.drawable.ic_cal_alarm);
								// Re-reads the stored time with 6:30 defaults, relabels the button
								// and reschedules the alarm for that time.
								final int alarmH = sp.getInt("alarm_time_h", 6);
								final int alarmM = sp.getInt("alarm_time_m", 30);
								alarmBtn.setText(
										new StringBuilder(
												String.format("%2d", alarmH))
												.append(":")
												.append(String.format("%02d", alarmM))
												.toString());
								ReceiverUtil.setAlarmManager(calenderMain, alarmH, alarmM);
							}
					}).show();
					// Returning true consumes the long press, so the click listener does not also
					// open the time picker.
					return true;
				}
			});
		}
    }

}
