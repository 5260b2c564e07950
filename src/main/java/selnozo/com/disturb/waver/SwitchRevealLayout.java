/*
 * Fills the shared reveal panel with the switch-mode choices for the current profile and stores
 * the chosen one as "workmode". With "profile_mode" 1 it lists the single_mode labels in one
 * column; otherwise it lists the switch_mode labels in two columns. The profile is reread on every
 * bind and count, so it must not change while the list is shown. Initialization must run before
 * the adapter binds. Choices at rows 3 to 5 are gated by the premium flag and coin count passed to
 * the constructor, and each accepted choice is reported to WaverActivity.
 */
package selnozo.com.disturb.waver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selnozo.com.disturb.R;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;

public class SwitchRevealLayout {
    TextView titleView;
    Activity activity;
    Context context;
    RecyclerView recyclerView;
    /**
     * Holds a placeholder until Initialization sets the highlighted row index.
     */
    int selectedIndex = 101;
    ArrayList<String> switchModes,singleModes;
    SharedPreferences prefs;
    boolean initialized = false;
    /**
     * premium and coins_available are snapshots from the caller; nothing here updates them after a
     * choice.
     */
    boolean premium = false;
    long coins_available = 1;

    public SwitchRevealLayout(Activity activity, Context context , boolean premium, long coins_available){
        this.activity = activity;
        this.context = context;
        this.premium = premium;
        this.coins_available = coins_available;
    }

    @SuppressWarnings("all")
    public void Initialization(){
        titleView = activity.findViewById(R.id.mode_switch_textView);
        recyclerView = activity.findViewById(R.id.mode_switch_recyclerview);
        StaggeredGridLayoutManager staggeredGridLayoutManager;
        titleView.setText("Select Switch Mode");

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        switchModes = new ArrayList<>();
        singleModes = new ArrayList<>();
        selectedIndex = prefs.getInt("profile_mode",1);

        List<String> switchModeList =  Arrays.asList(activity.getResources().getStringArray(R.array.switch_mode));
        switchModes.addAll(switchModeList);

        List<String> singleModeList = Arrays.asList(activity.getResources().getStringArray(R.array.single_mode));
        singleModes.addAll(singleModeList);

        // In the single profile, "Sound" maps to row 0, "Vibrate" to row 1 and any other value to
        // row 2. With nothing saved, the default "Sound" picks row 0.
        if(prefs.getInt("profile_mode",1) == 1){
            if(prefs.getString("workmode","Sound").equals("Sound")){
                selectedIndex = 0;
            }else if(prefs.getString("workmode","Sound").equals("Vibrate")){
                selectedIndex = 1;
            }else{
                selectedIndex = 2;
            }

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);

        }else {
            selectedIndex = switchModeList.indexOf(prefs.getString("workmode", "Sound/Vibrate"));
            // Each of five known values maps to rows 0 to 4, and anything else maps to row 5. With
            // nothing saved, the default "Sound/Vibrate" picks row 0. The saved value is the
            // switch_mode label written on click, so these literals must match those labels for
            // the choice to reappear on its own row.
            if (prefs.getString("workmode", "Sound/Vibrate").equals("Sound/Vibrate"))
                selectedIndex = 0;
            else if (prefs.getString("workmode", "Sound/Vibrate").equals("Silent/Vibrate"))
                selectedIndex = 1;
            else if (prefs.getString("workmode", "Sound/Vibrate").equals("Sound/Silent"))
                selectedIndex = 2;
            else if (prefs.getString("workmode", "Sound/Vibrate").equals("Vibrate/Sound"))
                selectedIndex = 3;
            else if (prefs.getString("workmode", "Sound/Vibrate").equals("Vibrate/Silent"))
                selectedIndex = 4;
            else
                selectedIndex = 5;

            staggeredGridLayoutManager= new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
            // Uses two spans, and items may move between spans to fill gaps.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        }
        initialized = true;
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(new SwitchRecyclerviewAdapter());
    }

    private class SwitchRecyclerviewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        LayoutInflater inflater;

        public SwitchRecyclerviewAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.card_text_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The list shown is chosen on each bind from the current profile, using the same test
            // as getItemCount so the two stay consistent.
            if(prefs.getInt("profile_mode",1) == 1) {
                holder.textView.setText(singleModes.get(position));
            }else{
                holder.textView.setText(switchModes.get(position));
            }

            // The selected row gets the primary colour with white text; the others get white with
            // semi-transparent black text.
            if(initialized) {
                if (position == selectedIndex) {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.authui_colorPrimary));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.black_semi_transparent));
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the already selected row does nothing; position is the value
                    // captured when the row was bound.
                    if (position != selectedIndex) {
                        switch (position) {
                            case 3:
                            case 4:
                            case 5:
                                // Rows 3 to 5 need premium or at least one coin. With premium
                                // false and coins_available 0, the out-of-token dialog shows and
                                // the early return leaves workmode and the highlight unchanged.
                                // Coins are checked here but not spent.
                                if (!premium) {
                                    if (coins_available > 0) {
                                        if(prefs.getInt("profile_mode",1) == 1) {
                                            prefs.edit().putString("workmode", singleModes.get(position)).apply();
                                            ((WaverActivity)activity).updateRunningMode(singleModes.get(position));
                                        }else {
                                            prefs.edit().putString("workmode", switchModes.get(position)).apply();
                                            ((WaverActivity)activity).updateRunningMode(switchModes.get(position));
                                        }
                                    } else {
                                        SignInCoinInternetFunction.outOfTokenDialog(activity).show();
                                        return;
                                    }
                                } else {
                                    if(prefs.getInt("profile_mode",1) == 1) {
                                        prefs.edit().putString("workmode", singleModes.get(position)).apply();
                                        ((WaverActivity)activity).updateRunningMode(singleModes.get(position));
                                    }else {
                                        prefs.edit().putString("workmode", switchModes.get(position)).apply();
                                        ((WaverActivity)activity).updateRunningMode(switchModes.get(position));
                                    }
                                }
                                break;
                            default:
                                // Rows 0 to 2 are open to all: the row's label is saved as
                                // "workmode" and sent to WaverActivity as the new running mode.
                                if(prefs.getInt("profile_mode",1) == 1) {
                                    prefs.edit().putString("workmode", singleModes.get(position)).apply();
                                    ((WaverActivity)activity).updateRunningMode(singleModes.get(position));
                                }else {
                                    prefs.edit().putString("workmode", switchModes.get(position)).apply();
                                    ((WaverActivity)activity).updateRunningMode(switchModes.get(position));
                                }
                                break;
                        }
                        // Runs only for accepted choices, then rebinds all rows so the highlight
                        // follows.
                        selectedIndex = position;
                        initialized = true;
                        notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows the current profile, matching the list that onBindViewHolder
            // reads.
            if(prefs.getInt("profile_mode",1) == 1) {
                return singleModes.size();
            }else{
                return switchModes.size();
            }
        }

    }

    /**
     * Holds the card and its label from card_text_layout.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.basic_text_card);
            textView = itemView.findViewById(R.id.basic_recyclerview_card_text);
        }
    }
}
