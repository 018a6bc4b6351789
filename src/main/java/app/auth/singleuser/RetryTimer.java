/*
 * Counts login failures per type within a sliding ten-minute window. The count and up to five
 * failure timestamps are kept in a SharedPreferences file named after the type. onFailure loads
 * the stored state, records the new failure in the next slot, drops the slots more than ten
 * minutes older than it, then saves; the shift and restart methods do the dropping. The enum gives
 * one instance and failTime is static, so one count is shared in the process and is replaced from
 * storage at each load.
 */
package app.auth.singleuser;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.game.utility.LogUtil;

public enum RetryTimer {
    INIT;

    /**
     * Number of slots holding failure times, from 0 to 5; it matches a type's stored value only
     * after load has run for that type.
     */
    public static int failTime = 0;

    /**
     * When true, the login screen applies the failure window to password logins: five failures
     * within ten minutes stop password login until ten minutes after the first of them. Off until
     * the facade's isLimitLoginTime(true) sets it.
     */
    public static boolean limitLoginTime = false;

    public  long startTimeOne = 0;
    public  long startTimeTwo = 0;
    public  long startTimeThree = 0;
    public  long startTimeFour = 0;
    public  long startTimeFive = 0;


    RetryTimer() {}
    /**
     * Each branch compares the new time with the slots from newest to oldest and keeps only those
     * within 600000 ms of it. For example, failures at minutes 0, 3 and 12 reach the third branch:
     * 12 minus 3 is under ten minutes but 12 minus 0 is not, so failTime becomes 2 and shiftOne
     * leaves the slots at 3 and 12.
     */
    public void onFailure(Context context, String type) {
        LogUtil.i("yyy", "failTime=" + failTime);

        // Loading first means the count and timestamps come from this type's storage, not from
        // whichever type was used last.
        load(context, type);
        failTime++;
        if (failTime == 1) {
            startTimeOne = System.currentTimeMillis();
            LogUtil.i("yyy", "1");
            save(context, type);
        } else if (failTime == 2) {
            startTimeTwo = System.currentTimeMillis();
            // Every earlier failure is outside the window, so the count restarts at one with slot
            // one set to the current time.
            if (startTimeTwo - startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "2");
                failTime = 1;
                restartTiming();
                save(context, type);
            } else {
                save(context, type);
            }
        } else if(failTime == 3){
            startTimeThree = System.currentTimeMillis();
            if (startTimeThree- startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "3");
                failTime = 1;
                shiftTwo();
                save(context, type);
            }else if (startTimeThree- startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "4");
                failTime = 2;
                shiftOne();
                save(context, type);
            }else{
                save(context, type);
            }
        }else if(failTime == 4){
            startTimeFour = System.currentTimeMillis();
            if (startTimeFour- startTimeThree>= 10 * 60 * 1000) {
                LogUtil.i("yyy", "5");
                failTime = 1;
                restartTiming();
                save(context, type);
            }else if (startTimeFour- startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "6");
                failTime = 2;
                shiftTwo();
                save(context, type);
            }else if (startTimeFour- startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "7");
                failTime = 3;
                shiftOne();
                save(context, type);
            }else{
                save(context, type);
            }
        }else if(failTime == 5){
            startTimeFive = System.currentTimeMillis();
            if (startTimeFive- startTimeFour>= 10 * 60 * 1000) {
                LogUtil.i("yyy", "8");
                failTime = 1;
                shiftFour();
                save(context, type);
            }else if (startTimeFive- startTimeThree >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "9");
                failTime = 2;
                shiftThree();
                save(context, type);
            }else if (startTimeFive- startTimeTwo >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "10");
                failTime = 3;
                shiftTwo();
                save(context, type);
            }else if (startTimeFive- startTimeOne >= 10 * 60 * 1000) {
                LogUtil.i("yyy", "11");
                failTime = 4;
                shiftOne();
                save(context, type);
            }else{
                save(context, type);
            }
        }
    }

    /**
     * Leaves a single failure at the current time; both callers set failTime to 1 before calling
     * it.
     */
    public final void restartTiming() {
        startTimeOne = System.currentTimeMillis();
        startTimeTwo = 0;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }

    /**
     * Called when only the oldest kept failure has left the window; the caller has already lowered
     * failTime by one to match the filled slots.
     */
    public final void shiftOne() {
        //丢弃最早的一次失败记录
        startTimeOne = startTimeTwo;
        startTimeTwo = startTimeThree;
        startTimeThree = startTimeFour;
        startTimeFour = startTimeFive;
        startTimeFive = 0;
    }

    /**
     * Called with failTime lowered by two, when the two oldest failures are outside the window.
     */
    public final void shiftTwo() {
        //丢弃最早的两次失败记录
        startTimeOne = startTimeThree;
        startTimeTwo = startTimeFour;
        startTimeThree = startTimeFive;
        startTimeFour = 0;
        startTimeFive = 0;
    }

    public final void shiftThree() {
        //丢弃最早的三次失败记录
        startTimeOne = startTimeFour;
        startTimeTwo = startTimeFive;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }

    public final void shiftFour() {
        //丢弃最早的四次失败记录
        startTimeOne = startTimeFive;
        startTimeTwo = 0;
        startTimeThree = 0;
        startTimeFour = 0;
        startTimeFive = 0;
    }

    /**
     * commit writes synchronously, so the stored state is written before onFailure returns.
     */
    public final void save(Context ctx, String type) {
        SharedPreferences sp = ctx.getSharedPreferences(type + "_share_preference_for_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("failTime", failTime);
        ed.putLong("startTimeOne", startTimeOne);
        ed.putLong("startTimeTwo", startTimeTwo);
        ed.putLong("startTimeThree", startTimeThree);
        ed.putLong("startTimeFour", startTimeFour);
        ed.putLong("startTimeFive", startTimeFive);
        ed.commit();
    }

    public final void load(Context ctx, String type) {
        SharedPreferences sp = ctx.getSharedPreferences(type + "_share_preference_for_notice", Context.MODE_PRIVATE);

        // Each default is the current field value, so a type with nothing stored keeps the
        // in-memory values instead of zeros.
        failTime = sp.getInt("failTime", failTime);
        startTimeOne = sp.getLong("startTimeOne", startTimeOne);
        startTimeTwo = sp.getLong("startTimeTwo", startTimeTwo);
        startTimeThree = sp.getLong("startTimeThree", startTimeThree);
        startTimeFour = sp.getLong("startTimeFour", startTimeFour);
        startTimeFive = sp.getLong("startTimeFive", startTimeFive);
    }

    public int getFailTime() {
        return failTime;
    }

    /**
     * Zeroes only the stored copy; the fields keep their values until the next load, such as the
     * one at the start of onFailure.
     */
    public void clear(Context ctx, String type) {
        SharedPreferences sp = ctx.getSharedPreferences(type + "_share_preference_for_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("failTime", 0);
        ed.putLong("startTimeOne", 0);
        ed.putLong("startTimeTwo", 0);
        ed.putLong("startTimeThree", 0);
        ed.putLong("startTimeFour", 0);
        ed.putLong("startTimeFive", 0);
        ed.commit();

    }

}
