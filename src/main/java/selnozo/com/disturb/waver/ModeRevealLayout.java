/*
 * Fills the shared reveal panel with a horizontal list of profile modes and stores the user's
 * choice. Initialization must run first, after the panel views exist, because it loads the labels
 * and the current selection that the adapter reads. Tapping a different row saves "profile_mode"
 * and "workmode" to the default preferences and tells WaverActivity the new running mode.
 */
package selnozo.com.disturb.waver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import selnozo.com.disturb.R;

public class ModeRevealLayout {
    TextView titleView;
    Activity activity;
    Context context;
    RecyclerView recyclerView;
    /**
     * Holds a placeholder until Initialization reads the saved mode; after that it is a 0-based
     * row index.
     */
    int selectedMode = 101;
    ArrayList<String> modes;
    SharedPreferences prefs;
    boolean initialized = false;
    public ModeRevealLayout(Activity activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    public void Initialization(){
        titleView = activity.findViewById(R.id.mode_switch_textView);
        recyclerView = activity.findViewById(R.id.mode_switch_recyclerview);
        titleView.setText("Select Mode");
        modes = new ArrayList<>();

        modes.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.mode_select)));
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // "profile_mode" is stored 1-based and defaults to 1, so a stored 2 selects row 1.
        selectedMode = prefs.getInt("profile_mode",1)-1;
        initialized = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(new ModeSwitchRecyclerviewAdapter());
    }

    private class ModeSwitchRecyclerviewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        LayoutInflater inflater;

        public ModeSwitchRecyclerviewAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.card_text_layout, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder,final int position) {
            holder.textView.setText(modes.get(position));

            // Rows are coloured only once initialized is set. The selected row gets the primary
            // colour with white text, and the others get white with dark text.
            if(initialized) {
                if (position == selectedMode) {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.authui_colorPrimary));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,R.color.white));
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.tw__composer_black));
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, and tapping the already
                    // selected row does nothing.
                    if(position!=selectedMode) {
                        selectedMode = position;
                        initialized = true;
                        // Rebinds every row so the highlight moves to the new position.
                        notifyDataSetChanged();

                        prefs.edit().putInt("profile_mode",position+1).apply();
                        String mode;
                        // Row 0 maps to "Sound" and every other row to "Sound/Vibrate", which are
                        // the defaults SwitchRevealLayout reads for the single and switch
                        // profiles.
                        if(position==0){
                            prefs.edit().putString("workmode",(mode = "Sound")).apply();
                        }else{
                            prefs.edit().putString("workmode",(mode="Sound/Vibrate")).apply();
                        }
                        ((WaverActivity)activity).updateRunningMode(mode);
                    }

                }
            });

        }


        @Override
        public int getItemCount() {
            return modes.size();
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
