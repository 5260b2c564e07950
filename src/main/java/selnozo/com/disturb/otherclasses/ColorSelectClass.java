/*
 * Picks one of twenty-six color resource ids at random; the Random and the array are rebuilt on
 * every call, so calls share no state.
 */
package selnozo.com.disturb.otherclasses;

import java.util.Random;

import selnozo.com.disturb.R;

public class ColorSelectClass {
    public static int arrayInitialization() {
        int[] colorArray;
        Random random = new Random();
        // nextInt(26) yields an index from 0 to 25 inclusive, one for each color below.
        int intrandom = random.nextInt(26);
        colorArray = new int[]{R.color.alpha_a, R.color.alpha_b, R.color.alpha_c, R.color.alpha_d, R.color.alpha_e, R.color.alpha_f, R.color.alpha_g, R.color.alpha_h, R.color.alpha_i, R.color.alpha_j, R.color.alpha_k, R.color.alpha_l, R.color.alpha_m, R.color.alpha_n, R.color.alpha_o, R.color.alpha_p, R.color.alpha_q, R.color.alpha_r, R.color.alpha_s, R.color.alpha_t, R.color.alpha_u, R.color.alpha_v, R.color.alpha_w, R.color.alpha_x, R.color.alpha_y, R.color.alpha_z};
        // The result is a resource id, not a color value, so the caller must resolve it through
        // the resources; for example, an index of 2 returns R.color.alpha_c.
        return colorArray[intrandom];
    }
}
