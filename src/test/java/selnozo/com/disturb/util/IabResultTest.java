/*
 * Checks how IabResult builds its message from a response code and text, and how
 * IabHelper.getResponseDesc names known and unknown codes.
 */
package selnozo.com.disturb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The message rule that MainToken's "already owned" check rests on. */
public class IabResultTest {
    @Test
    public void messageIsTextThenResponseCodeAndItsName() {
        assertEquals("Unable to buy item (response: 7:Item Already Owned)", new IabResult(7, "Unable to buy item").getMessage());
        // A text of one space yields only the code and its name.
        assertEquals("-1005:User cancelled", new IabResult(-1005, " ").getMessage());
        assertEquals("9:Unknown", IabHelper.getResponseDesc(9));
        assertEquals("-1011:Unknown IAB Helper Error", IabHelper.getResponseDesc(-1011));
    }
}
