/*
 * Keeps a home-screen widget showing which garbage to put out: today's before 08:30, tomorrow's
 * from 08:30 on. Every broadcast this provider gets, including widget updates and its own alarm,
 * starts WidgetService. The service caches one RemoteViews, attaches a tap action, and picks icon
 * and text images from the weekly schedule and per-date overrides in the database. It then pushes
 * the views to every instance and stops. Before stopping it sets an RTC alarm whose broadcast
 * returns to this provider, so each run schedules the next refresh.
 */
package com.galdalio.android.moegomi.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.activity.Splashscreen;
import com.galdalio.android.moegomi.activity.calender.CalenderParts;
import com.galdalio.android.moegomi.database.SqlDatabase;
import com.galdalio.android.moegomi.database.calender.CalenderQuery;
import com.galdalio.android.moegomi.util.DateUtil;
import com.galdalio.android.moegomi.util.StrPreFerencesUtl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MoeGomiWidget extends AppWidgetProvider {

	/**
	 * The service does all drawing for every instance, so the given ids are not used.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.v("MoeGomiWidget","onUpdate");
        Intent intent = new Intent(context, WidgetService.class);
        context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.v("MoeGomiWidget","onReceive");
        Intent serviceIntent = new Intent(context, WidgetService.class);
        context.startService(serviceIntent);
	}

	/**
	 * Started service that redraws the widget on each start; remoteViews is kept across starts
	 * while the other fields are reassigned each run.
	 */
	public static class WidgetService extends Service {
	    private RemoteViews remoteViews;
		private AppWidgetManager manager;
		private ComponentName thisWidget;
		private AlarmManager alarme;
		/**
		 * Routes to onStart; START_STICKY asks the system to restart the service if it is killed
		 * while started.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
		    onStart(intent, startId);
		    return Service.START_STICKY;
		}
	    @Override 
		public void onStart(Intent intent, int startid){
			super.onStart(intent, startid);
			Log.v("WidgetService","onStart");
			// Created once and reused, so images set in an earlier run stay until overwritten.
			if(remoteViews == null){
				remoteViews = new RemoteViews(getPackageName(), R.layout.widget_moegomi);
			}
        	if(remoteViews == null){Log.v("WidgetService","remoteViews null");}
			alarme = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        	PendingIntent callingIntent = null;
            // Request code 0 with the same target intent gives an equal PendingIntent on each run,
            // so each alarm set with it replaces the one still pending.
            callingIntent = PendingIntent.getBroadcast(this,
                        0, new Intent(this, MoeGomiWidget.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            thisWidget = new ComponentName(this, MoeGomiWidget.class);
        	manager = AppWidgetManager.getInstance(this);
            // This first push only attaches the tap action; the chosen images are pushed at the
            // end.
            manager.updateAppWidget(thisWidget, this.buildUpdate());

            Calendar thecal = Calendar.getInstance();
            Calendar thecal2 = Calendar.getInstance();
            // thecal2 becomes today at 08:30, the switch point between the today and tomorrow
            // views.
            thecal2.set(thecal.get(Calendar.YEAR), thecal.get(Calendar.MONTH), 
            		thecal.get(Calendar.DAY_OF_MONTH), 8, 30);
            // At or after 08:30, e.g. 09:00 on Monday, Tuesday's garbage is shown and the alarm is
            // set for Tuesday 00:00: the hour was set as 8, which is AM, so HOUR 0 means midnight.
            if(thecal.compareTo(thecal2)>=0){
            	remoteViews.setImageViewResource(R.id.widget_moegomi_message_image, R.drawable.txt_tomorrow);
            	thecal.add(Calendar.DAY_OF_MONTH, 1);
            	thecal2.add(Calendar.DAY_OF_MONTH, 1);
            	thecal2.set(Calendar.HOUR, 0);
            	thecal2.set(Calendar.MINUTE, 0);
            	thecal2.set(Calendar.SECOND, 0);
                alarme.set(AlarmManager.RTC,thecal2.getTimeInMillis(),callingIntent);
                Log.v("WidgetService","alarme set : "+thecal2);
            }else{
            	remoteViews.setImageViewResource(R.id.widget_moegomi_message_image, R.drawable.txt_today);
                alarme.set(AlarmManager.RTC,thecal2.getTimeInMillis(),callingIntent);
                Log.v("WidgetService","alarme set : "+thecal2);
            	thecal2.set(Calendar.SECOND, 0);
            }
            // thecal now holds the day whose garbage is shown; index 0 is the icon and 1 the text
            // image.
            int[] gomis_image = getGomiImage(thecal);
        	remoteViews.setImageViewResource(R.id.widget_moegomi_gomi_image, gomis_image[0]);
        	remoteViews.setImageViewResource(R.id.widget_moegomi_gomitxt_image, gomis_image[1]);
        	manager.updateAppWidget(thisWidget, remoteViews);
        	// The update is done; the alarm set above starts the service again.
        	stopSelf(startid);
		}
		
		/**
		 * Starts from the none images, applies the weekly rule, then a per-date override; Sundays
		 * keep none. Returns {icon, text}.
		 */
		protected int[] getGomiImage(Calendar thecal){
			int gomi_image = R.drawable.icn_gomi_nashi ;
			int gomi_txtimage = R.drawable.gomi_nashi;
			// Parallel lists indexed by garbage kind 0 to 6, so one kind selects a matching icon
			// and text.
			final ArrayList<Integer> gomis_id = new ArrayList<Integer>(){{
				add(0,R.drawable.ic_gomi_moerugomi);
				add(1,R.drawable.ic_gomi_zatugomi);
				add(2,R.drawable.ic_gomi_pet);
				add(3,R.drawable.ic_gomi_haeda);
				add(4,R.drawable.ic_gomi_youki);
				add(5,R.drawable.ic_gomi_splay);
				add(6,R.drawable.ic_gomi_moenaigomi);
			}};
			final ArrayList<Integer> gomitxts_id = new ArrayList<Integer>(){{
				add(0,R.drawable.gomi_moerugomi);
				add(1,R.drawable.gomi_zatugomi);
				add(2,R.drawable.gomi_pet);
				add(3,R.drawable.gomi_haeda);
				add(4,R.drawable.gomi_youki);
				add(5,R.drawable.gomi_splay);
				add(6,R.drawable.gomi_moenaigomi);
			}};

			SqlDatabase sqlDatabase= new SqlDatabase(this);
			ArrayList<HashMap<String, Integer>> weekList = CalenderQuery.selectAlarmtableIsAllWeek(sqlDatabase);
			SharedPreferences sp = StrPreFerencesUtl.getSharedPreferences(this);
			sp.getBoolean("alarm_overtime", false);
			//日曜日は強制「無し」
			if(thecal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
				//ゴミの日判断(曜日)
				boolean isWeekDay = false;
				// Rows match on Calendar day-of-week values, where SUNDAY is 1; if several rows
				// match, the last one in the list wins.
				for(int weekI = 0;weekI<weekList.size();weekI++){
                	//設定している曜日に該当する日にちか判断
                	if(weekList.get(weekI).get("week").intValue() == thecal.get(Calendar.DAY_OF_WEEK)){
                		//ゴミ種判断
                		int kind = weekList.get(weekI).get("kind");
                		// A kind at or above GOMI_KIND_SIZE still marks the day as a collection
                		// day but keeps the none images.
                		if(kind < CalenderParts.GOMI_KIND_SIZE){
                			gomi_image = gomis_id.get(kind);
                			gomi_txtimage = gomitxts_id.get(kind);
                		}
                		isWeekDay = true;
                	}
				}
				//日付の上書き
				int kind = CalenderQuery.selectDaykind(sqlDatabase, 
						thecal.get(Calendar.YEAR), 
						(thecal.get(Calendar.MONTH)+1), 
						thecal.get(Calendar.DAY_OF_MONTH));
				if(kind != -1){
					// A kind equal to GOMI_KIND_SIZE cancels a weekly collection; on a day without
					// one, the images are already none.
					if((kind == CalenderParts.GOMI_KIND_SIZE) && isWeekDay){
						gomi_image = R.drawable.icn_gomi_nashi;
						gomi_txtimage = R.drawable.gomi_nashi;
					}else if(kind<CalenderParts.GOMI_KIND_SIZE){
						gomi_image = gomis_id.get(kind);
						gomi_txtimage = gomitxts_id.get(kind);
					}
				}
			}
			
			// Closed only after both queries, which share this connection.
			if(sqlDatabase != null){
				sqlDatabase.clasedb();
			}
			//３ヶ月後以降は表示しない
			Calendar startcal = Calendar.getInstance();
			// A missing start_time counts from epoch 0. That day and every later one clear only the
			// icon, not the text.
			startcal.setTimeInMillis(sp.getLong("start_time", 0));
			// Calendar.add clamps the day, so a start on 30 November cuts off from 28 or 29
			// February.
			startcal.add(Calendar.MONTH, 3);
			if(DateUtil.isToday(thecal, startcal) || thecal.after(startcal)){
				gomi_image = R.color.clear;
			}
			
			return new int[]{gomi_image,gomi_txtimage};
		}
		/**
		 * Sets a tap on the widget root to open Splashscreen and returns the cached views.
		 */
		private RemoteViews buildUpdate() {
            RemoteViews views = null;
            try {
        		Intent actionIntent = new Intent(this, Splashscreen.class);
        		PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 0,actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		remoteViews.setOnClickPendingIntent(R.id.widget_moegomi_ll, actionPendingIntent);
                views = remoteViews;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return views;
        }
		/**
		 * Binding is not supported; the service is only started.
		 */
		@Override
        public IBinder onBind(Intent intent){
        	return null;
        }
	}

}
