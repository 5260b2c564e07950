/*
 * Summary record that holds a total count, a top_alarm string and a pro_tokens count as public
 * fields kept by @Keep.
 */
package selnozo.com.disturb.gettersetter;

import android.support.annotation.Keep;

@Keep
public class Users_Scheduler_Service {
    public long total_alarms;
    public String top_alarm;
    public long pro_tokens;

    public Users_Scheduler_Service() {
    }

    /**
     * Takes pro_tokens first, then total_alarms and top_alarm, which is not the field order.
     * Passing the two longs the other way round still compiles but stores each in the other field.
     */
    public Users_Scheduler_Service(long pro_tokens, long total_alarms, String top_alarm) {
        this.total_alarms = total_alarms;
        this.top_alarm = top_alarm;
        this.pro_tokens = pro_tokens;
    }

    public long getTotal_alarms() {
        return total_alarms;
    }

    public void setTotal_alarms(long total_alarms) {
        this.total_alarms = total_alarms;
    }

    public String getTop_alarm() {
        return top_alarm;
    }

    public void setTop_alarm(String top_alarm) {
        this.top_alarm = top_alarm;
    }

    public long getPro_tokens() {
        return pro_tokens;
    }

    public void setPro_tokens(long pro_tokens) {
        this.pro_tokens = pro_tokens;
    }
}
