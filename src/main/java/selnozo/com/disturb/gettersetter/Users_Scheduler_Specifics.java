/*
 * Holds a current schedule entry: the current and next keys, start and end timestamps as longs,
 * and two mode strings, all as public fields kept by @Keep. Only the current key has accessors
 * whose name differs from its field.
 */
package selnozo.com.disturb.gettersetter;

import android.support.annotation.Keep;

@Keep
public class Users_Scheduler_Specifics {
    public String current_alarm_key;
    public String next_alarm_key;
    public long alarm_start_timestamp;
    public long alarm_end_timestamp;
    public String alarm_mode;
    public String after_mode;

    public Users_Scheduler_Specifics() {
    }

    /**
     * Arguments follow field order: the two keys, then start and end, then the two modes. Nothing
     * checks that the end comes after the start.
     */
    public Users_Scheduler_Specifics(String current_alarm_key, String next_alarm_key, long alarm_start_timestamp, long alarm_end_timestamp, String alarm_mode, String after_mode) {
        this.current_alarm_key = current_alarm_key;
        this.next_alarm_key = next_alarm_key;
        this.alarm_start_timestamp = alarm_start_timestamp;
        this.alarm_end_timestamp = alarm_end_timestamp;
        this.alarm_mode = alarm_mode;
        this.after_mode = after_mode;
    }

    /**
     * Reads current_alarm_key. Mapping by accessor names finds it as property alarm_key, while
     * mapping by field names finds current_alarm_key, so both names refer to the same value.
     */
    public String getAlarm_key() {
        return current_alarm_key;
    }

    public void setAlarm_key(String current_alarm_key) {
        this.current_alarm_key = current_alarm_key;
    }

    public String getNext_alarm_key() {
        return next_alarm_key;
    }

    public void setNext_alarm_key(String next_alarm_key) {
        this.next_alarm_key = next_alarm_key;
    }

    public long getAlarm_start_timestamp() {
        return alarm_start_timestamp;
    }

    public void setAlarm_start_timestamp(long alarm_start_timestamp) {
        this.alarm_start_timestamp = alarm_start_timestamp;
    }

    public long getAlarm_end_timestamp() {
        return alarm_end_timestamp;
    }

    public void setAlarm_end_timestamp(long alarm_end_timestamp) {
        this.alarm_end_timestamp = alarm_end_timestamp;
    }

    public String getAlarm_mode() {
        return alarm_mode;
    }

    public void setAlarm_mode(String alarm_mode) {
        this.alarm_mode = alarm_mode;
    }

    public String getAfter_mode() {
        return after_mode;
    }

    public void setAfter_mode(String after_mode) {
        this.after_mode = after_mode;
    }
}
