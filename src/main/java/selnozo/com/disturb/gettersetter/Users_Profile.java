/*
 * Profile record for a user. SensorService reads pro_tokens through getPro_tokens, writes 10 when
 * no record exists, and lowers it by one per charged stop; it does not read pro_user.
 */
package selnozo.com.disturb.gettersetter;

import android.support.annotation.Keep;

@Keep
public class Users_Profile {
    public long pro_tokens;
    public boolean pro_user;

    public Users_Profile() {
    }

    public Users_Profile(long pro_tokens, boolean pro_user) {
        this.pro_tokens = pro_tokens;
        this.pro_user = pro_user;
    }

    public long getPro_tokens() {
        return pro_tokens;
    }

    public void setPro_tokens(long pro_tokens) {
        this.pro_tokens = pro_tokens;
    }

    public boolean getPro_user() {
        return pro_user;
    }

    public void setPro_user(boolean pro_user) {
        this.pro_user = pro_user;
    }
}
