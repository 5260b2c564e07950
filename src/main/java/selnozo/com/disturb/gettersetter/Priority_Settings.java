/*
 * Pairs a name with a number, with empty and full constructors and plain accessors.
 */
package selnozo.com.disturb.gettersetter;

public class Priority_Settings {

    String number;
    String name;

    public Priority_Settings() {
    }

    /**
     * Takes name before number, the reverse of the field order.
     */
    public Priority_Settings(String name, String number) {
        this.number = number;
        this.name = name;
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
}
