/*
 * Describes one location-based schedule: a named place with latitude and longitude as doubles, a
 * mode string, a once flag and a key. It has empty and full constructors and plain accessors.
 * Nothing is validated, so coordinates out of range are kept as given.
 */
package selnozo.com.disturb.gettersetter;

public class Users_Location_Scheduler {
    double loc_lat;
    double loc_long;
    String name;
    String mode;
    boolean once;
    String key;
    String loc_name;

    public Users_Location_Scheduler() {
    }

    /**
     * The argument order differs from the field order: key, name, loc_name, then latitude,
     * longitude, mode and once.
     */
    public Users_Location_Scheduler(String key, String name, String loc_name, double loc_lat, double loc_long, String mode, boolean once) {
        this.loc_lat = loc_lat;
        this.loc_long = loc_long;
        this.name = name;
        this.mode = mode;
        this.once = once;
        this.key = key;
        this.loc_name = loc_name;
    }

    public double getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(double loc_lat) {
        this.loc_lat = loc_lat;
    }

    public double getLoc_long() {
        return loc_long;
    }

    public void setLoc_long(double loc_long) {
        this.loc_long = loc_long;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style mapping sees this property as once.
     */
    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLoc_name() {
        return loc_name;
    }

    public void setLoc_name(String loc_name) {
        this.loc_name = loc_name;
    }
}
