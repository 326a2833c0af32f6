/*
 * Chooses which raw audio clips the app plays: a three-clip reply (opening clip, garbage-kind
 * clip, closing clip), a single random greeting, and a three-clip answering-machine message. The
 * reply checks conditions in a fixed order. First come milestone days counted from the stored
 * start time, then a pending cold flag, then the current month, and last a random mood clip pair.
 * Each milestone, cold and month-specific pick is recorded through PlayFileQuery, and playjudge
 * skips any number already recorded. Shared state lives in SharedPreferences under start_time,
 * is_kaze and ansmachineCount. Every clip pair carries a voicetype tension number that getGomikind
 * uses to choose the matching garbage-kind clip.
 */
package com.galdalio.android.moegomi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdalio.android.moegomi.R;
import com.galdalio.android.moegomi.database.playfile.PlayFileQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Holds no fields; every call rebuilds its clip tables and reads state fresh from
 * SharedPreferences and the played-clip records, so separate instances behave the same.
 */
public class VoiceSetting {
	/**
	 * 応答で出力する音声ファイルのリストを取得するメソッド
	 *
	 */
	public ArrayList<Integer> getVoiceFile(Context context, int gomikind){
		
		//各特殊日こえリストを準備
		ArrayList<ArrayList<Integer>> norSpecialDaysList = this.createnorSpecialDaysList(); //特殊日ボイス
		
		//各気分に合わせたボイスリストを準備
		ArrayList<ArrayList<Integer>> badList = this.createBadList(); //気分悪い音声
		
        // Each table entry is a three-element list: index 0 the opening clip, index 1 the closing
        // clip, index 2 the voicetype number later passed to getGomikind as the tension.
        ArrayList<ArrayList<Integer>> norMonth06List = this.createNorMonth06List();
        
        ArrayList<ArrayList<Integer>> norMonth07List = this.createNorMonth07List();
		
        // August clips are split by tension: the Low table carries voicetype.low and the Hi table
        // voicetype.normal, so the garbage-kind clip matches the mood of each pair.
        ArrayList<ArrayList<Integer>> norMonth08ListLow = this.createNorMonth08ListLow();
        
        ArrayList<ArrayList<Integer>> norMonth08ListHi = this.createNorMonth08ListHi();
        
        this.createNorNormalList();
		
		//応答時に再生する音声を格納するリスト　0:前半の音声 1:ゴミの種類の音声 2:後半の音声
		ArrayList<Integer> result = new ArrayList<Integer>(3);

		SharedPreferences sharedPre = StrPreFerencesUtl.getSharedPreferences(context);
		// A missing start_time reads as 0, the epoch, which makes diff thousands of days, so none
		// of the 7, 30 or 90 milestones can match.
		Date startdate =new Date(sharedPre.getLong("start_time", 0));
		Date nowdate = new Date(System.currentTimeMillis());
		// Counts whole 24-hour periods since start; for example 7 days 23 hours elapsed gives 7,
		// so the day-7 milestone stays eligible for a full day.
		int diff = diffdate(startdate, nowdate);
		
		PlayFileQuery playfileQuery = new PlayFileQuery(context);
		// Numbers already played. Each branch below tests one number with playjudge and records it
		// with insert after use, so the number acts as a play-once key; it matches the digits of
		// the clip name, e.g. 26 for v_01026.
		ArrayList<Integer> selectList = playfileQuery.selectAll();
		
		// Number 1 has no day condition, so the very first reply (nothing recorded yet) takes this
		// pair, and later calls skip it once 1 is recorded. Milestone replies use tension 0, the
		// normal garbage-kind clips.
		if(playjudge(selectList, 1)){
			// Adding at 0, 1 and 2 in sequence appends, because each index equals the list's
			// current size at that moment.
			result.add(0, norSpecialDaysList.get(0).get(0));
			result.add(1, getGomikind(gomikind,0));
			result.add(2, norSpecialDaysList.get(0).get(1));
			playfileQuery.insert(1);
		} else if (diff == 7 && playjudge(selectList,3)){
			result.add(0, norSpecialDaysList.get(1).get(0));
			result.add(1, getGomikind(gomikind,0));
			result.add(2, norSpecialDaysList.get(1).get(1));
			playfileQuery.insert(3);			
		}else if(diff == 30 && playjudge(selectList,5)){
			result.add(0, norSpecialDaysList.get(2).get(0));
			result.add(1, getGomikind(gomikind,0));
			result.add(2, norSpecialDaysList.get(2).get(1));
			playfileQuery.insert(5);
		}else if(diff == 90 && playjudge(selectList, 60)){
			result.add(0, norSpecialDaysList.get(3).get(0));
			result.add(1, getGomikind(gomikind,0));
			result.add(2, norSpecialDaysList.get(3).get(1));
			playfileQuery.insert(60);
		}else{

			// is_kaze is raised by getBadStatus on an earlier call; while it is set, the four cold
			// pairs play in the fixed order 15, 16, 17, 18, one per reply.
			boolean isKaze = sharedPre.getBoolean("is_kaze", false);

			if(isKaze){
				if (playjudge(selectList,15)){
					result.add(0, badList.get(0).get(0));
					// The tension is read from index 2 of the entry, voicetype.kaze (2), so the
					// garbage-kind clip comes from g01201 to g01207.
					result.add(1, getGomikind(gomikind,badList.get(0).get(2)));
					result.add(2, badList.get(0).get(1));
					playfileQuery.insert(15);
				}else if(playjudge(selectList,16)){
					result.add(0, badList.get(1).get(0));
					result.add(1, getGomikind(gomikind,badList.get(1).get(2)));
					result.add(2, badList.get(1).get(1));
					playfileQuery.insert(16);
				}else if(playjudge(selectList,17)){
					result.add(0, badList.get(2).get(0));
					result.add(1, getGomikind(gomikind,badList.get(2).get(2)));
					result.add(2, badList.get(2).get(1));
					playfileQuery.insert(17);
				}else if(playjudge(selectList, 18)){
					result.add(0, badList.get(3).get(0));
					result.add(1, getGomikind(gomikind,badList.get(3).get(2)));
					result.add(2, badList.get(3).get(1));
					playfileQuery.insert(18);
				}else{
					// ひかれたボイスがコンプリートのため風邪フラグを元に戻します。
					SharedPreferences.Editor e = sharedPre.edit();
					// Once all four cold numbers are recorded the flag is cleared. result is still
					// empty, so this same call continues into the month selection below.
					e.putBoolean("is_kaze", false);
					e.commit();
				}
			}

       	   // A month voice is picked only when no kaze voice was, so a call holds three clips.
       	   if(result.isEmpty()){
       	   // Date.getMonth is zero-based, hence the +1, so this branch is June. Months 1 to 5
       	   // match none of the month branches and leave result empty.
       	   if(nowdate.getMonth()+1 == 6){
              Calendar cal = Calendar.getInstance();

              // WEEK_OF_MONTH depends on the default locale's
              // first day of the week, so the date this matches can differ by locale.
              if(cal.get(Calendar.WEEK_OF_MONTH) == 3 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && playjudge(selectList,26)){
           	   // Index 2 of the June table is the v_01026 pair, recorded as 26. It can play only
           	   // on the matching Sunday, and only once.
           	   result.add(0, norMonth06List.get(2).get(0));
    			result.add(1, getGomikind(gomikind,norMonth06List.get(2).get(2)));
    			result.add(2, norMonth06List.get(2).get(1));
    			playfileQuery.insert(26);
              }else{
        	   Random rnd = new Random();
        	     // Five draw outcomes map to four June entries. A pick that is already recorded
        	     // falls back to defaltvoice, so as June numbers accumulate, the chance of a June
        	     // voice shrinks.
        	     switch(rnd.nextInt(5)){
        	     case 0:
        	    	 if(playjudge(selectList, 24)){
        	    	 result.add(0, norMonth06List.get(0).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth06List.get(0).get(2)));
        			 result.add(2, norMonth06List.get(0).get(1));
        			 playfileQuery.insert(24);
              }          else{
           	   // The fallback pair is not recorded, so it may repeat on any later reply.
           	   ArrayList<Integer> list = defaltvoice();
       			result.add(0, list.get(0));
       			result.add(1, getGomikind(gomikind,list.get(2)));
       			result.add(2, list.get(1));
       		
              }
        	     break;
        	     case 1:
        	    	 if(playjudge(selectList, 25)){
        	    	result.add(0, norMonth06List.get(1).get(0));
           			result.add(1, getGomikind(gomikind,norMonth06List.get(1).get(2)));
           			result.add(2, norMonth06List.get(1).get(1));
           			playfileQuery.insert(25);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 2:
        	     // Cases 2 and 3 both lead to voice 27, so it is picked on two of five draws.
        	     case 3:
        	    	 if(playjudge(selectList, 27)){
        	    	result.add(0, norMonth06List.get(3).get(0));
           			result.add(1, getGomikind(gomikind,norMonth06List.get(3).get(2)));
           			result.add(2, norMonth06List.get(3).get(1));
           			playfileQuery.insert(27);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 4:
        	    	 if(playjudge(selectList, 29)){
           	     result.add(0, norMonth06List.get(4).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth06List.get(4).get(2)));
        			 result.add(2, norMonth06List.get(4).get(1));
        			 playfileQuery.insert(29);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     }	  
              }        
       	   }else if(nowdate.getMonth()+1 == 7){
       		   Random rnd = new Random();
       		   // July draws uniformly from six outcomes, one per July table entry (numbers 30 to
       		   // 35), with the same recorded-or-fallback rule as June.
       		   switch(rnd.nextInt(6)){
        	     case 0:
        	    	 if(playjudge(selectList, 30)){
           	     result.add(0, norMonth07List.get(0).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth07List.get(0).get(2)));
        			 result.add(2, norMonth07List.get(0).get(1));
        			 playfileQuery.insert(30);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 1:
        	    	 if(playjudge(selectList, 31)){
        	    	result.add(0, norMonth07List.get(1).get(0));
           			result.add(1, getGomikind(gomikind,norMonth07List.get(1).get(2)));
           			result.add(2, norMonth07List.get(1).get(1));
           			playfileQuery.insert(31);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 2:
        	    	 if(playjudge(selectList, 32)){
        	    	result.add(0, norMonth07List.get(2).get(0));
           			result.add(1, getGomikind(gomikind,norMonth07List.get(2).get(2)));
           			result.add(2, norMonth07List.get(2).get(1));
           			playfileQuery.insert(32);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 3:
        	    	 if(playjudge(selectList, 33)){
           	     result.add(0, norMonth07List.get(3).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth07List.get(3).get(2)));
        			 result.add(2, norMonth07List.get(3).get(1));
        			 playfileQuery.insert(33);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 4:
        	    	 if(playjudge(selectList, 34)){
           	     result.add(0, norMonth07List.get(4).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth07List.get(4).get(2)));
        			 result.add(2, norMonth07List.get(4).get(1));
        			 playfileQuery.insert(34);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 5:
        	    	 if(playjudge(selectList, 35)){
           	     result.add(0, norMonth07List.get(5).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth07List.get(5).get(2)));
        			 result.add(2, norMonth07List.get(5).get(1));
        			 playfileQuery.insert(35);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     }	 
       	   }else if(nowdate.getMonth()+1 == 8){
       		   Random rnd = new Random();
       		   // August's four outcomes alternate between the two tables: draws 0 and 2 take Low
       		   // (37, 40), draws 1 and 3 take Hi (38, 41).
       		   switch(rnd.nextInt(4)){
        	     case 0:
        	    	 if(playjudge(selectList, 37)){
           	     result.add(0, norMonth08ListLow.get(0).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth08ListLow.get(0).get(2)));
        			 result.add(2, norMonth08ListLow.get(0).get(1));
        			 playfileQuery.insert(37);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 1:
        	    	 if(playjudge(selectList, 38)){
        	    	result.add(0, norMonth08ListHi.get(0).get(0));
           			result.add(1, getGomikind(gomikind,norMonth08ListHi.get(0).get(2)));
           			result.add(2, norMonth08ListHi.get(0).get(1));
           			playfileQuery.insert(38);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 2:
        	    	 if(playjudge(selectList, 40)){
        	    	result.add(0, norMonth08ListLow.get(1).get(0));
           			result.add(1, getGomikind(gomikind,norMonth08ListLow.get(1).get(2)));
           			result.add(2, norMonth08ListLow.get(1).get(1));
           			playfileQuery.insert(40);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     case 3:
        	    	 if(playjudge(selectList, 41)){
           	     result.add(0, norMonth08ListHi.get(1).get(0));
        			 result.add(1, getGomikind(gomikind,norMonth08ListHi.get(1).get(2)));
        			 result.add(2, norMonth08ListHi.get(1).get(1));
        			 playfileQuery.insert(41);
                 }          else{
              	   ArrayList<Integer> list = defaltvoice();
          			result.add(0, list.get(0));
          			result.add(1, getGomikind(gomikind,list.get(2)));
          			result.add(2, list.get(1));
          		
                 }
        	     break;
        	     }	   	   
       	   }else if(nowdate.getMonth()+1 > 8){
       		   // September to December have no month voices, so a random default pair is used
       		   // directly.
       		   ArrayList<Integer> list = defaltvoice();
   			result.add(0, list.get(0));
   			result.add(1, getGomikind(gomikind,list.get(2)));
   			result.add(2, list.get(1));
   		
       	   }
       	   }
         
		   // Still empty only when no month branch ran, that is January to May, since every June,
		   // July, August and later path adds three clips. This is the only call site of
		   // getBadStatus, so the cold flag is raised only in those months.
		   if(result.isEmpty()){
			   // A raised flag affects the next reply, not this one; this call still goes on to a
			   // default pair.
			   this.getBadStatus(context);
              	   ArrayList<Integer> list = defaltvoice();
     			result.add(0, list.get(0));
     			result.add(1, getGomikind(gomikind,list.get(2)));
     			result.add(2, list.get(1));
     		
		   }
		}
		if(result.get(0) == null){
     	   ArrayList<Integer> list = defaltvoice();
			result.add(0, list.get(0));
			result.add(1, getGomikind(gomikind,list.get(2)));
			result.add(2, list.get(1));
		
		}
		// Closed only after whichever insert the chosen branch made.
		playfileQuery.clasedb();
		// Holds the opening clip, garbage-kind clip and closing clip at indices 0, 1 and 2.
		return result;
	}

	
	/**
	 * 気まぐれにあいさつを返すメソッド
	 *
	 */
    public int getVoiceFile(Context context){
    	
		int result = 0; 

		Calendar cal = Calendar.getInstance();        
        // Hour in the range 0 to 23 from Calendar in the device's default time zone.
        int hh = cal.get(Calendar.HOUR_OF_DAY);           

        Random rnd = new Random();
		// A coin flip. On 0 the greeting depends on the hour; on 1 it is one of the eighteen
		// general greetings a_01001_0 to a_01018_0, each with chance 1/18.
		switch(rnd.nextInt(2)){

		case 0:
			//時間帯判定を作成する
			if (19 < hh || hh < 5) {
				// Night hours 20 to 23 and 0 to 4 pick one of four clips; the default arm catches
				// draw 3.
				switch (rnd.nextInt(4)) {
				case 0:
					result = R.raw.a_01019_0; //a_01019_0
					break;

				case 1:
					result = R.raw.a_01020_0; //a_01020_0
					break;

				case 2:
					result = R.raw.a_01021_0; //a_01021_0
					break;
				default:
					result = R.raw.a_01022_0; //a_01022_0
				}
			} else if (11 < hh && hh < 20) {
				// Hours 12 to 19; both outcomes of nextInt(2) are covered, so result is always
				// assigned here.
				switch (rnd.nextInt(2)) {
				case 0:
					result = R.raw.a_01023_0; //a_01023_0
					break;
				case 1:
					result = R.raw.a_01024_0; //a_01024_0
					break;
				}
			} else if (3 < hh && hh < 12){
				// The condition admits 4 to 11, but hour 4 already went to the night branch, so
				// this clip plays from hour 5 to 11.
				result = R.raw.a_01025_0; //a_01025_0
			} else {

			switch (rnd.nextInt(18)) {
			case 0:
				result = R.raw.a_01001_0; //a_01001_0
				break;

			case 1:
				result = R.raw.a_01002_0; //a_01002_0
				break;

			case 2:
				result = R.raw.a_01003_0; //a_01003_0
				break;

			case 3:
				result = R.raw.a_01004_0; //a_01004_0
				break;

			case 4:
				result = R.raw.a_01005_0; //a_01005_0
				break;
			case 5:
				result = R.raw.a_01006_0; //a_01006_0
				break;
			case 6:
				result = R.raw.a_01007_0; //a_01007_0
				break;
			case 7:
				result = R.raw.a_01008_0; //a_01008_0
				break;
			case 8:
				result = R.raw.a_01009_0; //a_01009_0
				break;
			case 9:
				result = R.raw.a_01010_0; //a_01010_0
				break;
			case 10:
				result = R.raw.a_01011_0; //a_01011_0
				break;
			case 11:
				result = R.raw.a_01012_0; //a_01012_0
				break;
			case 12:
				result = R.raw.a_01013_0; //a_01013_0
				break;
			case 13:
				result = R.raw.a_01014_0; //a_01014_0
				break;
			case 14:
				result = R.raw.a_01015_0; //a_01015_0
				break;
			case 15:
				result = R.raw.a_01016_0; //a_01016_0
				break;
			case 16:
				result = R.raw.a_01017_0; //a_01017_0
				break;
			default:
				result = R.raw.a_01018_0; //a_01018_0
			}
			}
			break;
			
		case 1:
			// Uses the same eighteen-clip table as the last arm of case 0. Across the coin flip,
			// each general greeting has probability 1/36 per call.
			switch (rnd.nextInt(18)) {
			case 0:
				result = R.raw.a_01001_0; //a_01001_0
				break;

			case 1:
				result = R.raw.a_01002_0; //a_01002_0
				break;

			case 2:
				result = R.raw.a_01003_0; //a_01003_0
				break;

			case 3:
				result = R.raw.a_01004_0; //a_01004_0
				break;

			case 4:
				result = R.raw.a_01005_0; //a_01005_0
				break;
			case 5:
				result = R.raw.a_01006_0; //a_01006_0
				break;
			case 6:
				result = R.raw.a_01007_0; //a_01007_0
				break;
			case 7:
				result = R.raw.a_01008_0; //a_01008_0
				break;
			case 8:
				result = R.raw.a_01009_0; //a_01009_0
				break;
			case 9:
				result = R.raw.a_01010_0; //a_01010_0
				break;
			case 10:
				result = R.raw.a_01011_0; //a_01011_0
				break;
			case 11:
				result = R.raw.a_01012_0; //a_01012_0
				break;
			case 12:
				result = R.raw.a_01013_0; //a_01013_0
				break;
			case 13:
				result = R.raw.a_01014_0; //a_01014_0
				break;
			case 14:
				result = R.raw.a_01015_0; //a_01015_0
				break;
			case 15:
				result = R.raw.a_01016_0; //a_01016_0
				break;
			case 16:
				result = R.raw.a_01017_0; //a_01017_0
				break;
			default:
				result = R.raw.a_01018_0; //a_01018_0
			}

			break;
		}
		return result;
	}
    
    /**
     * 各気分のボイスリストからランダムに1件選ぶメソッド
     *
     */
    private ArrayList<Integer> defaltvoice(){
    	// Filled with three values, opening clip, closing clip and tension, in the same layout as
    	// the table entries, so callers read the tension from index 2.
    	ArrayList<Integer> result = new ArrayList<Integer>(2);
    	// Eight mood tables, one drawn uniformly. Seven hold a single pair and the normal table
    	// holds 22, so a given normal pair has chance 1/8 × 1/22 = 1/176, while each single-pair
    	// table's pair has 1/8.
    	ArrayList<ArrayList<ArrayList<Integer>>> list = new ArrayList<ArrayList<ArrayList<Integer>>>(8);
        list.add(0, this.createAngSpecialList());
        list.add(1, this.createNorNormalList());
        list.add(2, this.createLowNormalList());
        list.add(3, this.createSlpNormalList());
        list.add(4, this.createBsyNormalList());
        // The whisper and hoarse tables share the v_01013 clip pair and differ only in tension, 5
        // versus 8, which leads getGomikind to different garbage-kind clips.
        list.add(5, this.createWspNormalList());
        list.add(6, this.createHskNormalList());
        list.add(7, this.createOtrNormalList());
    	Random rnd = new Random();
    	ArrayList<ArrayList<Integer>> voicelist = list.get(rnd.nextInt(list.size()));
    	int i;
    	// Single-entry lists, which is every mood list here except the normal one, take index 0
    	// directly; the others draw any index, the last included.
    	if(voicelist.size()-1 == 0){
    		i = 0;
    	}else{
    	    i = rnd.nextInt(voicelist.size());
    	}
    	
    	result.add(0, voicelist.get(i).get(0));
    	result.add(1, voicelist.get(i).get(1));
    	result.add(2, voicelist.get(i).get(2));
    	
    	return result;   	
    }

    // 再生済みリストに番号が無ければtrue
    private boolean playjudge(ArrayList<Integer> selectList, int i){
    	
    	// Linear scan over the records. An empty list gives true for every number, and duplicate
    	// records change nothing.
    	for(int no :selectList){
    		if(no == i){
    			return false;
    		}
    	}
    	
    	return true;
    	
    }
	
	/**
	 * 低い確率で風邪フラグを立てるメソッド
	 *
	 */
	private boolean getBadStatus(Context context){
		
		
		boolean result = false;
		Random rnd = new Random();
		// Draws 0, 1 and 3 set the flag, 3 outcomes of 100, a 3% chance per call; draw 2 and all
		// others leave the preference untouched.
		switch(rnd.nextInt(100)){
		case 0:
		case 1:
		case 3:
			result =true;
			SharedPreferences sharedPre = StrPreFerencesUtl.getSharedPreferences(context);
		   	SharedPreferences.Editor e = sharedPre.edit();
		   	// Only ever writes true; getVoiceFile clears the flag after all four cold pairs have
		   	// been recorded.
		   	e.putBoolean("is_kaze",result);
		   	e.commit();
			
			break;
		default:
		}
		
		
		
		// True exactly when the flag was written on this call.
		return result;
	}
	
	
	/**
	 * 特殊日のボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createnorSpecialDaysList(){
		
		//普通の特殊日ボイスリスト
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    // Entry order matters: getVoiceFile reads index 0 for the first reply, 1 for day 7, 2 for
	    // day 30 and 3 for day 90.
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01001_0);
	    list01.add(1,R.raw.v_01001_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01003_0);
	    list02.add(1,R.raw.v_01003_1);
	    list02.add(2,voicetype.normal.Number());
	    result.add(1,list02);
	    
	    ArrayList<Integer> list03 = new ArrayList<Integer>(2);
	    list03.add(0,R.raw.v_01005_0);
	    list03.add(1,R.raw.v_01005_1);
	    list03.add(2,voicetype.normal.Number());
	    result.add(2,list03);
	    
	    ArrayList<Integer> list04 = new ArrayList<Integer>(2);
	    list04.add(0,R.raw.v_01060_0);
	    list04.add(1,R.raw.v_01060_1);
	    list04.add(2,voicetype.normal.Number());
	    result.add(3,list04);
	    
	    return result;
	}
	
    /**
	 * 8月のボイスリスト(ノーマル)の作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createNorMonth08ListHi(){
		
	    // Index 0 is the v_01038 pair, recorded as 38, and index 1 the v_01041 pair, recorded as
	    // 41, both with normal tension.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01038_0);
	    list01.add(1,R.raw.v_01038_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01041_0);
	    list02.add(1,R.raw.v_01041_1);
	    list02.add(2,voicetype.normal.Number());
	    result.add(1,list02);
	    
	    return result;
	}
    /**
	 * 8月のボイスリスト(落ち込み)の作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createNorMonth08ListLow(){
		
	    // Index 0 is the v_01037 pair (37) and index 1 the v_01040 pair (40), both with low
	    // tension, so their garbage-kind clips come from g01101 to g01107.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01037_0);
	    list01.add(1,R.raw.v_01037_1);
	    list01.add(2,voicetype.low.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01040_0);
	    list02.add(1,R.raw.v_01040_1);
	    list02.add(2,voicetype.low.Number());
	    result.add(1,list02);
	    
	    return result;
	}
    /**
	 * 7月のボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createNorMonth07List(){
		
	    // Indices 0 to 5 correspond to July draw outcomes 0 to 5 and to recorded numbers 30 to 35.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01030_0);
	    list01.add(1,R.raw.v_01030_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01031_0);
	    list02.add(1,R.raw.v_01031_1);
	    list02.add(2,voicetype.normal.Number());
	    result.add(1,list02);
	    
	    ArrayList<Integer> list03 = new ArrayList<Integer>(2);
	    list03.add(0,R.raw.v_01032_0);
	    list03.add(1,R.raw.v_01032_1);
	    list03.add(2,voicetype.normal.Number());
	    result.add(2,list03);
	    
	    ArrayList<Integer> list04 = new ArrayList<Integer>(2);
	    list04.add(0,R.raw.v_01033_0);
	    list04.add(1,R.raw.v_01033_1);
	    list04.add(2,voicetype.normal.Number());
	    result.add(3,list04);
	    
	    ArrayList<Integer> list05 = new ArrayList<Integer>(2);
	    list05.add(0,R.raw.v_01034_0);
	    list05.add(1,R.raw.v_01034_1);
	    list05.add(2,voicetype.normal.Number());
	    result.add(4,list05);
	    
	    ArrayList<Integer> list06 = new ArrayList<Integer>(2);
	    list06.add(0,R.raw.v_01035_0);
	    list06.add(1,R.raw.v_01035_1);
	    list06.add(2,voicetype.normal.Number());
	    result.add(5,list06);
	    
	    
	    return result;
	}
    /**
	 * 6月のボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createNorMonth06List(){
		
	    // Index order is tied to getVoiceFile: index 0 is recorded as 24, 1 as 25, 2 as 26 for the
	    // third-Sunday pair, 3 as 27 and 4 as 29.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01024_0);
	    list01.add(1,R.raw.v_01024_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01025_0);
	    list02.add(1,R.raw.v_01025_1);
	    list02.add(2,voicetype.normal.Number());
	    result.add(1,list02);
	    
	    ArrayList<Integer> list03 = new ArrayList<Integer>(2);
	    list03.add(0,R.raw.v_01026_0);
	    list03.add(1,R.raw.v_01026_1);
	    list03.add(2,voicetype.normal.Number());
	    result.add(2,list03);
	    
	    ArrayList<Integer> list04 = new ArrayList<Integer>(2);
	    list04.add(0,R.raw.v_01027_0);
	    list04.add(1,R.raw.v_01027_1);
	    list04.add(2,voicetype.normal.Number());
	    result.add(3,list04);
	    
	    ArrayList<Integer> list05 = new ArrayList<Integer>(2);
	    list05.add(0,R.raw.v_01029_0);
	    list05.add(1,R.raw.v_01029_1);
	    list05.add(2,voicetype.normal.Number());
	    result.add(4,list05);
	    
	    
	    return result;
	}
	
	/**
	 * その他のボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createOtrNormalList(){
		
	    // A single pair, so defaltvoice takes index 0 without a second draw.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01020_0);
	    list01.add(1,R.raw.v_01020_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    
	    return result;
	}


	//////////////////////////////////////////////////////////////////////////////////////////  hsk

	
	/**
	 * 枯れ声なゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createHskNormalList(){
		
	    // Uses the same clips as the whisper table; only the karegoe tension (8) differs, which
	    // selects g01801 to g01807.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01013_0);
	    list01.add(1,R.raw.v_01013_1);
	    list01.add(2,voicetype.karegoe.Number());
	    result.add(0,list01);   
	    
	    return result;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////wsp
	

	/**
	 * 囁き声なゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createWspNormalList(){
		
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01013_0);
	    list01.add(1,R.raw.v_01013_1);
	    // hisohiso tension 5 makes getGomikind return a clip from g01501 to g01507.
	    list01.add(2,voicetype.hisohiso.Number());
	    result.add(0,list01);   
	    
	    return result;
	}
	
	
	////////////////////////////////////////////////////////////////////busy
	
	
	/**
	 * 忙しいゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createBsyNormalList(){
		
	    // busy tension 4 selects garbage-kind clips g01401 to g01407.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01042_0);
	    list01.add(1,R.raw.v_01042_1);
	    list01.add(2,voicetype.busy.Number());
	    result.add(0,list01);   
	    
	    return result;
	}
	
	////////////////////////////////////////////////////////////////////sleep
	
	
	/**
	 * 眠いゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createSlpNormalList(){
		
	    // sleep tension 3 selects garbage-kind clips g01301 to g01307.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01014_0);
	    list01.add(1,R.raw.v_01014_1);
	    list01.add(2,voicetype.sleep.Number());
	    result.add(0,list01);   
	    
	    return result;
	}
	
	
	////////////////////////////////////////////////////////////////////low
	
	
	/**
	 * 落ち込んでいるゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createLowNormalList(){
		
	    // low tension 1 selects garbage-kind clips g01101 to g01107.
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(1);
	    
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01021_0);
	    list01.add(1,R.raw.v_01021_1);
	    list01.add(2,voicetype.low.Number());
	    result.add(0,list01);   
	    
	    return result;
	}
	
	////////////////////////////////////////////////////////////////////normal
	/**
	 * 普通なゴミのボイスリストの作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createNorNormalList(){
		
		//普通のノーマルボイスリスト
	    ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>(22);
	    
	    // The only multi-entry table defaltvoice draws from, so its size of 22 sets the per-pair
	    // odds there. Entries at indices 6 and 7 both come from v_01050, using its _0/_1 and _2/_3
	    // clips.
	    ArrayList<Integer> list01 = new ArrayList<Integer>(2);
	    list01.add(0,R.raw.v_01022_0);
	    list01.add(1,R.raw.v_01022_1);
	    list01.add(2,voicetype.normal.Number());
	    result.add(0,list01);
	    
	    ArrayList<Integer> list02 = new ArrayList<Integer>(2);
	    list02.add(0,R.raw.v_01023_0);
	    list02.add(1,R.raw.v_01023_1);
	    list02.add(2,voicetype.normal.Number());
	    result.add(1,list02);
	    
	    ArrayList<Integer> list03 = new ArrayList<Integer>(2);
	    list03.add(0,R.raw.v_01043_0);
	    list03.add(1,R.raw.v_01043_1);
	    list03.add(2,voicetype.normal.Number());
	    result.add(2,list03);
	    
	    ArrayList<Integer> list04 = new ArrayList<Integer>(2);
	    list04.add(0,R.raw.v_01045_0);
	    list04.add(1,R.raw.v_01045_1);
	    list04.add(2,voicetype.normal.Number());
	    result.add(3,list04);
	    
	    ArrayList<Integer> list05 = new ArrayList<Integer>(2);
	    list05.add(0,R.raw.v_01046_0);
	    list05.add(1,R.raw.v_01046_1);
	    list05.add(2,voicetype.normal.Number());
	    result.add(4,list05);
	    
	    ArrayList<Integer> list06 = new ArrayList<Integer>(2);
	    list06.add(0,R.raw.v_01048_0);
	    list06.add(1,R.raw.v_01048_1);
	    list06.add(2,voicetype.normal.Number());
	    result.add(5,list06);
	    
	    ArrayList<Integer> list07 = new ArrayList<Integer>(2);
	    list07.add(0,R.raw.v_01050_0);
	    list07.add(1,R.raw.v_01050_1);
	    list07.add(2,voicetype.normal.Number());
	    result.add(6,list07);
	    
	    ArrayList<Integer> list08 = new ArrayList<Integer>(2);
	    list08.add(0,R.raw.v_01050_2);
	    list08.add(1,R.raw.v_01050_3);
	    list08.add(2,voicetype.normal.Number());
	    result.add(7,list08);
	    
	    ArrayList<Integer> list09 = new ArrayList<Integer>(2);
	    list09.add(0,R.raw.v_01051_0);
	    list09.add(1,R.raw.v_01051_1);
	    list09.add(2,voicetype.normal.Number());
	    result.add(8,list09);
	    
	    ArrayList<Integer> list10 = new ArrayList<Integer>(2);
	    list10.add(0,R.raw.v_01052_0);
	    list10.add(1,R.raw.v_01052_1);
	    list10.add(2,voicetype.normal.Number());
	    result.add(9,list10);
	    
	    ArrayList<Integer> list11 = new ArrayList<Integer>(2);
	    list11.add(0,R.raw.v_01053_0);
	    list11.add(1,R.raw.v_01053_1);
	    list11.add(2,voicetype.normal.Number());
	    result.add(10,list11);
	    
	    ArrayList<Integer> list12 = new ArrayList<Integer>(2);
	    list12.add(0,R.raw.v_01055_0);
	    list12.add(1,R.raw.v_01055_1);
	    list12.add(2,voicetype.normal.Number());
	    result.add(11,list12);
	    
	    ArrayList<Integer> list13 = new ArrayList<Integer>(2);
	    list13.add(0,R.raw.v_01057_0);
	    list13.add(1,R.raw.v_01057_1);
	    list13.add(2,voicetype.normal.Number());
	    result.add(12,list13);
	    
	    ArrayList<Integer> list14 = new ArrayList<Integer>(2);
	    list14.add(0,R.raw.v_01058_0);
	    list14.add(1,R.raw.v_01058_1);
	    list14.add(2,voicetype.normal.Number());
	    result.add(13,list14);
	    
	    ArrayList<Integer> list15 = new ArrayList<Integer>(2);
	    list15.add(0,R.raw.v_01059_0);
	    list15.add(1,R.raw.v_01059_1);
	    list15.add(2,voicetype.normal.Number());
	    result.add(14,list15);
	    
	    ArrayList<Integer> list16 = new ArrayList<Integer>(2);
	    list16.add(0,R.raw.v_01061_0);
	    list16.add(1,R.raw.v_01061_1);
	    list16.add(2,voicetype.normal.Number());
	    result.add(15,list16);
	    
	    ArrayList<Integer> list17 = new ArrayList<Integer>(2);
	    list17.add(0,R.raw.v_01064_0);
	    list17.add(1,R.raw.v_01064_1);
	    list17.add(2,voicetype.normal.Number());
	    result.add(16,list17);
	    
	    ArrayList<Integer> list18 = new ArrayList<Integer>(2);
	    list18.add(0,R.raw.v_01065_0);
	    list18.add(1,R.raw.v_01065_1);
	    list18.add(2,voicetype.normal.Number());
	    result.add(17,list18);
	    
	    ArrayList<Integer> list19 = new ArrayList<Integer>(2);
	    list19.add(0,R.raw.v_01067_0);
	    list19.add(1,R.raw.v_01067_1);
	    list19.add(2,voicetype.normal.Number());
	    result.add(18,list19);
	    
	    ArrayList<Integer> list20 = new ArrayList<Integer>(2);
	    list20.add(0,R.raw.v_01068_0);
	    list20.add(1,R.raw.v_01068_1);
	    list20.add(2,voicetype.normal.Number());
	    result.add(19,list20);
	    
	    ArrayList<Integer> list21 = new ArrayList<Integer>(2);
	    list21.add(0,R.raw.v_01077_0);
	    list21.add(1,R.raw.v_01077_1);
	    list21.add(2,voicetype.normal.Number());
	    result.add(20,list21);
	    
	    ArrayList<Integer> list22 = new ArrayList<Integer>(2);
	    list22.add(0,R.raw.v_01080_0);
	    list22.add(1,R.raw.v_01080_1);
	    list22.add(2,voicetype.normal.Number());
	    result.add(21,list22);
	    
	    return result;
	}
	////////////////////////////////////////////////////////////////////bad	
	
	/**
	 * ご機嫌が悪い時のボイスリスト作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createBadList(){
		
		//風邪をひいた時のボイスリストを作成
		ArrayList<ArrayList<Integer>> badList = new ArrayList<ArrayList<Integer>>(4);
		// Index order fixes the play order of cold pairs 15 to 18 in getVoiceFile; each entry
		// carries kaze tension 2.
		ArrayList<Integer> list01 = new ArrayList<Integer>(2);
		list01.add(0,R.raw.v_01015_0);
		list01.add(1,R.raw.v_01015_1);
		list01.add(2,voicetype.kaze.Number());
		badList.add(0, list01);
		
		ArrayList<Integer> list02 = new ArrayList<Integer>(2);
		list02.add(0,R.raw.v_01016_0);
		list02.add(1,R.raw.v_01016_1);
	    list02.add(2,voicetype.kaze.Number());
		badList.add(1, list02);
		
		ArrayList<Integer> list03 = new ArrayList<Integer>(2);
		list03.add(0,R.raw.v_01017_0);
		list03.add(1,R.raw.v_01017_1);
		list03.add(2,voicetype.kaze.Number());
		badList.add(2, list03);
		
		ArrayList<Integer> list04 = new ArrayList<Integer>(2);
		list04.add(0,R.raw.v_01018_0);
		list04.add(1,R.raw.v_01018_1);
		list04.add(2,voicetype.kaze.Number());
		badList.add(3, list04);
		
		return badList;
		
	}
	
	/**
	 * 怒っている時のボイスリスト作成メソッド
	 *
	 */
	private ArrayList<ArrayList<Integer>> createAngSpecialList(){
		
		//怒っているときのボイスリスト
		ArrayList<ArrayList<Integer>> angSpecialList = new ArrayList<ArrayList<Integer>>(1);
		// Added with add(list) rather than at an index, which is the same for an empty list. The
		// okori tension 7 selects g01701 to g01707.
		ArrayList<Integer> list = new ArrayList<Integer>(2);
		list.add(0,R.raw.v_01012_0);
		list.add(1,R.raw.v_01012_1);
		list.add(2,voicetype.okori.Number());
		angSpecialList.add(list);
		
		return angSpecialList;
		
	}
	
    /**
     * 通話時に留守番機能から出力する音声を取得するメソッド
     *
     */
    public ArrayList<Integer> getOutVoice(Context context, int gomikind){
        
    	//0:前半の音声 1:ゴミの種類の音声 2:後半の音声
    	ArrayList<Integer> result = new ArrayList<Integer>(3);
    	
    	SharedPreferences sharedPre = StrPreFerencesUtl.getSharedPreferences(context);
    	// Counts answering-machine messages on ordinary days; a missing key reads as 0, so the
    	// first message is the random pick.
    	int ansmachinecount = sharedPre.getInt("ansmachineCount", 0);
    	Date startdate =new Date(sharedPre.getLong("start_time", 0));
		Date nowdate = new Date(System.currentTimeMillis());
		int diff = diffdate(startdate, nowdate);
		// On days 1, 7 and 30 after start, the angry-tension message plays on every call that day
		// and the count does not advance, because the increment sits only in the else branch.
		if(diff == 1){
		result.add(0,R.raw.v_01002_0);
		result.add(1,getGomikind(gomikind,voicetype.okori.Number()));
		result.add(2,R.raw.v_01002_1);
		}else if(diff == 7){
		result.add(0,R.raw.v_01004_0);
		result.add(1,getGomikind(gomikind,voicetype.okori.Number()));
		result.add(2,R.raw.v_01004_1);
		}else if(diff == 30){
		result.add(0,R.raw.v_01006_0);
		result.add(1,getGomikind(gomikind,voicetype.okori.Number()));
		result.add(2,R.raw.v_01006_1);
		}else{
		// Count 0 picks one of two messages, 1 a fixed second message, and 2 or more, or a
		// negative value, the default message.
		switch(ansmachinecount){
    
    	case 0:
    		Random rnd = new Random();
    		// Each pair's tension matches its clips: v_01007 uses normal and v_01008 uses low.
    		switch(rnd.nextInt(2)){
    		case 0:
    			result.add(0,R.raw.v_01007_0);
    			result.add(1,getGomikind(gomikind,voicetype.normal.Number()));
    			result.add(2,R.raw.v_01007_1);
    			break;

    		case 1:
    			result.add(0,R.raw.v_01008_0);
    			result.add(1,getGomikind(gomikind,voicetype.low.Number()));
    			result.add(2,R.raw.v_01008_1);
    			break;
    		}
    		break;
    	case 1:
    		result.add(0,R.raw.v_01009_0);
		    result.add(1,getGomikind(gomikind,voicetype.normal.Number()));
			result.add(2,R.raw.v_01009_1);
    		break;
    	default:
    		result.add(0,R.raw.v_01010_0);
		    result.add(1,getGomikind(gomikind,voicetype.low.Number()));
			result.add(2,R.raw.v_01010_1);
    	}
		SharedPreferences.Editor e = sharedPre.edit();
		// Reads the stored count again rather than reusing ansmachinecount. Both reads give the
		// same value, so a stored 1 becomes 2 and later calls use the default message.
		e.putInt("ansmachineCount", sharedPre.getInt("ansmachineCount", 0) +1);
		e.commit();
		}
		
    	return result;
    }
	
	/**
	 * playするゴミの種類を選択する
	 *
	 */
	public int getGomikind(int gomikind, int tension){

		///tension 0 normal, 1 low, 2 kaze, 3 sleep, 4 busy, 5 hisohiso, 6 frend, 7 okori, 8 karegoe
		
		int result = 0;
		// Two-level lookup: tension picks the clip family, and gomikind 0 to 6 picks the clip
		// within it. A gomikind outside 0 to 6 or a tension outside 0 to 8 leaves result at 0.
		switch(tension){
		case 0:
		// frend (6) has no set of its own and shares the normal clips g01001 to g01007.
		case 6:
		switch(gomikind){
		case 0:
			result = R.raw.g01001;
			break;
		case 1:
			result = R.raw.g01002;
			break;
		case 2:
			result = R.raw.g01003;
			break;
		case 3:
			result = R.raw.g01004;
			break;
		case 4:
			result = R.raw.g01005;
			break;
		case 5:
			result = R.raw.g01006;
			break;
		case 6:
			result = R.raw.g01007;
			break;
		}
		break;
		
		case 1:
			switch(gomikind){
			case 0:
				result = R.raw.g01101;
				break;
			case 1:
				result = R.raw.g01102;
				break;
			case 2:
				result = R.raw.g01103;
				break;
			case 3:
				result = R.raw.g01104;
				break;
			case 4:
				result = R.raw.g01105;
				break;
			case 5:
				result = R.raw.g01106;
				break;
			case 6:
				result = R.raw.g01107;
				break;
			}
			break;
			
		// Kaze tension; for instance gomikind 3 gives g01204.
		case 2:
			switch(gomikind){
			case 0:
				result = R.raw.g01201;
				break;
			case 1:
				result = R.raw.g01202;
				break;
			case 2:
				result = R.raw.g01203;
				break;
			case 3:
				result = R.raw.g01204;
				break;
			case 4:
				result = R.raw.g01205;
				break;
			case 5:
				result = R.raw.g01206;
				break;
			case 6:
				result = R.raw.g01207;
				break;
			}
			break;
			
		case 3:
			switch(gomikind){
			case 0:
				result = R.raw.g01301;
				break;
			case 1:
				result = R.raw.g01302;
				break;
			case 2:
				result = R.raw.g01303;
				break;
			case 3:
				result = R.raw.g01304;
				break;
			case 4:
				result = R.raw.g01305;
				break;
			case 5:
				result = R.raw.g01306;
				break;
			case 6:
				result = R.raw.g01307;
				break;
			}
			break;
		
		case 4:
			switch(gomikind){
			case 0:
				result = R.raw.g01401;
				break;
			case 1:
				result = R.raw.g01402;
				break;
			case 2:
				result = R.raw.g01403;
				break;
			case 3:
				result = R.raw.g01404;
				break;
			case 4:
				result = R.raw.g01405;
				break;
			case 5:
				result = R.raw.g01406;
				break;
			case 6:
				result = R.raw.g01407;
				break;
			}
			break;
			
		case 5:
			switch(gomikind){
			case 0:
				result = R.raw.g01501;
				break;
			case 1:
				result = R.raw.g01502;
				break;
			case 2:
				result = R.raw.g01503;
				break;
			case 3:
				result = R.raw.g01504;
				break;
			case 4:
				result = R.raw.g01505;
				break;
			case 5:
				result = R.raw.g01506;
				break;
			case 6:
				result = R.raw.g01507;
				break;
			}
			break;
			
		case 7:
			switch(gomikind){
			case 0:
				result = R.raw.g01701;
				break;
			case 1:
				result = R.raw.g01702;
				break;
			case 2:
				result = R.raw.g01703;
				break;
			case 3:
				result = R.raw.g01704;
				break;
			case 4:
				result = R.raw.g01705;
				break;
			case 5:
				result = R.raw.g01706;
				break;
			case 6:
				result = R.raw.g01707;
				break;
			}
			break;
			
		case 8:
			switch(gomikind){
			case 0:
				result = R.raw.g01801;
				break;
			case 1:
				result = R.raw.g01802;
				break;
			case 2:
				result = R.raw.g01803;
				break;
			case 3:
				result = R.raw.g01804;
				break;
			case 4:
				result = R.raw.g01805;
				break;
			case 5:
				result = R.raw.g01806;
				break;
			case 6:
				result = R.raw.g01807;
				break;
			}
			break;
		}
		return result;
	}


	
	/**
	 * True when nowdate is at most seven days after lastdate, including when nowdate is earlier.
	 */
	private boolean isOneweek(Date lastdate, Date nowdate){
		
		long diff_date = nowdate.getTime() - lastdate.getTime();
		boolean result =true;
		// 7*24*60*60*1000 = 604,800,000 fits in an int, so the product evaluated in int arithmetic
		// does not overflow before it widens to long.
		long a_week = 7* 24 *60 *60 *1000;
		// Strictly greater, so exactly seven days still counts as within a week.
		if (a_week < diff_date){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the zero-based month index when it is 6, 7 or 8, that is July, August or September,
	 * and 0 otherwise; 0 is also January's index.
	 */
	private int isOnemonth(){
		  int[] gyou = {6,7,8};
		int result = 0;
		Date date = new Date(System.currentTimeMillis());
		 for(int a : gyou){
			 // Compares against Date.getMonth directly, without the +1 used in getVoiceFile.
			 if(date.getMonth() == a){
				 result = a;
			 }
		 }
         return result;
	}
	
	private int diffdate(Date startdate, Date nowdate){
		
		// Elapsed milliseconds divided by 86,400,000 and truncated toward zero, so a start 30
		// hours ago gives 1 and a start in the future gives zero or a negative count. The int
		// divisor fits without overflow.
		return (int)((nowdate.getTime() - startdate.getTime()) / (1000 * 60 * 60 * 24));
	}
	

	
	/**
	 * The numbers are the tension codes getGomikind switches on; they are read through Number(),
	 * not ordinal(), although the declaration order matches them.
	 */
	enum voicetype{
		normal(0),
		low(1),
		kaze(2),
		sleep(3),
		busy(4),
		hisohiso(5),
		frend(6),
		okori(7),
		karegoe(8);
		
		private final int number;
		private voicetype(int number){
			this.number = number;
		}
		public int Number(){
			return number;
		}
	}
}
