/*
 * Describes one schedule entry as public fields kept by @Keep, with an empty constructor, a full
 * constructor and accessors. The date, start time and end time are strings, while the start moment
 * is also held as a long timestamp. Nothing here keeps the string fields and the timestamp in
 * agreement. alarm_key and name are plain strings, and nothing checks whether they are unique.
 */
package selnozo.com.disturb.gettersetter;

import android.support.annotation.Keep;

@Keep
public class Users_Scheduler {
    public String alarm_mode;
    public String alarm_date;
    public String alarm_starttime;
    public String alarm_endtime;
    public String alarm_key;
    public long alarm_start_timestamp;
    public String name;
    public String after_mode;

    /**
     * Empty constructor for mapping. Until the fields are set they keep Java defaults: null
     * strings and a zero timestamp.
     */
    public Users_Scheduler() {
    }

    /**
     * Arguments follow field order, with the timestamp between alarm_key and name.
     */
    public Users_Scheduler(String alarm_mode, String alarm_date, String alarm_starttime, String alarm_endtime, String alarm_key, long alarm_start_timestamp, String name, String after_mode) {
        this.alarm_mode = alarm_mode;
        this.alarm_date = alarm_date;
        this.alarm_starttime = alarm_starttime;
        this.alarm_endtime = alarm_endtime;
        this.alarm_key = alarm_key;
        this.alarm_start_timestamp = alarm_start_timestamp;
        this.name = name;
        this.after_mode = after_mode;
    }

    public String getAlarm_mode() {
        return alarm_mode;
    }

    public void setAlarm_mode(String alarm_mode) {
        this.alarm_mode = alarm_mode;
    }

    public String getAlarm_date() {
        return alarm_date;
    }

    public void setAlarm_date(String alarm_date) {
        this.alarm_date = alarm_date;
    }

    public String getAlarm_starttime() {
        return alarm_starttime;
    }

    public void setAlarm_starttime(String alarm_starttime) {
        this.alarm_starttime = alarm_starttime;
    }

    public String getAlarm_endtime() {
        return alarm_endtime;
    }

    public void setAlarm_endtime(String alarm_endtime) {
        this.alarm_endtime = alarm_endtime;
    }

    public String getAlarm_key() {
        return alarm_key;
    }

    public void setAlarm_key(String alarm_key) {
        this.alarm_key = alarm_key;
    }

    public long getAlarm_start_timestamp() {
        return alarm_start_timestamp;
    }

    public void setAlarm_start_timestamp(long alarm_start_timestamp) {
        this.alarm_start_timestamp = alarm_start_timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAfter_mode() {
        return after_mode;
    }

    public void setAfter_mode(String after_mode) {
        this.after_mode = after_mode;
    }
}
