/*
 * Stores two saved switch states as public fields. @Keep keeps the class through code shrinking,
 * so mapping by name still works.
 */
package selnozo.com.disturb.gettersetter;

import android.support.annotation.Keep;

@Keep
public class Users_Preferences {
    public boolean alarm_running_state;
    public boolean toggle_button_state;

    public Users_Preferences() {
    }

    public Users_Preferences(boolean alarm_running_state, boolean toggle_button_state) {
        this.alarm_running_state = alarm_running_state;
        this.toggle_button_state = toggle_button_state;
    }

    /**
     * The boolean getters use the get prefix rather than is, so their property names match the
     * field names.
     */
    public boolean getAlarm_running_state() {
        return alarm_running_state;
    }

    public void setAlarm_running_state(boolean alarm_running_state) {
        this.alarm_running_state = alarm_running_state;
    }

    public boolean getToggle_button_state() {
        return toggle_button_state;
    }

    public void setToggle_button_state(boolean toggle_button_state) {
        this.toggle_button_state = toggle_button_state;
    }
}
