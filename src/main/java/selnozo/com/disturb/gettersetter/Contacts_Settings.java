/*
 * Holds one contact's settings in seven package-private fields, with an empty constructor, a full
 * constructor, and a getter and setter for each field. This is the bean shape that mappers such as
 * Firebase's getValue need. Values are stored as passed, with no checks; vibration_strength is
 * text and vibration_intensity is a long.
 */
package selnozo.com.disturb.gettersetter;

public class Contacts_Settings {
    String number;
    String name;
    String uri;
    String id;
    String fname;
    String vibration_strength;
    long vibration_intensity;

    /**
     * Empty constructor, so a mapper can build the object before it sets the fields.
     */
    public Contacts_Settings() {
    }

    /**
     * Arguments come in field order, from number to vibration_intensity; null strings are stored
     * as they are.
     */
    public Contacts_Settings(String number, String name, String uri, String id, String fname, String vibration_strength, long vibration_intensity) {
        this.number = number;
        this.name = name;
        this.uri = uri;
        this.id = id;
        this.fname = fname;
        this.vibration_strength = vibration_strength;
        this.vibration_intensity = vibration_intensity;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getVibration_strength() {
        return vibration_strength;
    }

    public void setVibration_strength(String vibration_strength) {
        this.vibration_strength = vibration_strength;
    }

    public long getVibration_intensity() {
        return vibration_intensity;
    }

    public void setVibration_intensity(long vibration_intensity) {
        this.vibration_intensity = vibration_intensity;
    }
}
