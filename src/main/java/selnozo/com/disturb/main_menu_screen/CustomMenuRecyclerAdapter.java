package selnozo.com.disturb.main_menu_screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import selnozo.com.disturb.R;
import selnozo.com.disturb.contact_setting.CustomContactsActivity;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;
import selnozo.com.disturb.priority.ContactPriority;
import selnozo.com.disturb.scheduler_add.MainSchedulerActivity;
import selnozo.com.disturb.shake.ShakeActivity;
import selnozo.com.disturb.token.MainToken;
import selnozo.com.disturb.waver.WaverActivity;

public class CustomMenuRecyclerAdapter extends RecyclerView.Adapter<CustomMenuRecyclerAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> titles;
    ArrayList<String> descriptions;
    LayoutInflater inflater;
    ArrayList<Drawable> icons;
    ArrayList<Integer> colors;

    FirebaseAuth auth;


    public CustomMenuRecyclerAdapter(Context context, FirebaseAuth auth) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        this.auth = auth;
        loadArrays();

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public void loadArrays() {

        titles = new ArrayList<>();

        colors = new ArrayList<>();
        descriptions = new ArrayList<>();
        icons = new ArrayList<>();

        titles.add("Waver");
        descriptions.add("Switch Between Multiple Profiles Automatically without any manual setting");
        colors.add(context.getResources().getColor(R.color.tw__composer_blue));
        icons.add(context.getResources().getDrawable(R.drawable.ic_power_settings_new_black_24dp));

        titles.add("Scheduler");
        descriptions.add("Automatically change profile with time and location");
        colors.add(context.getResources().getColor(R.color.pink));
        icons.add(context.getResources().getDrawable(R.drawable.ic_schedule_black_24dp));

        titles.add("Custom");
        descriptions.add("Set Custom Vibration and Ringtone for Contacts, Never miss calls from close ones");
        colors.add(context.getResources().getColor(R.color.tw__composer_blue));
        icons.add(context.getResources().getDrawable(R.drawable.ic_contact_phone_black_24dp));

        titles.add("Priority");
        descriptions.add("Add Contacts to priority and allow vibration in all mode");
        icons.add(context.getResources().getDrawable(R.drawable.ic_priority_high_black_24dp));
        colors.add(context.getResources().getColor(R.color.pink));

        titles.add("Shake");
        descriptions.add("Customize and shake device once, twice or thrice for different profiles");
        icons.add(context.getResources().getDrawable(R.drawable.ic_shake_black_24dp));
        colors.add(context.getResources().getColor(R.color.pink));

        titles.add("Tokens");
        descriptions.add("Earn Pro Tokens and Continue using Features like Pro");
        colors.add(context.getResources().getColor(R.color.tw__composer_blue));
        icons.add(context.getResources().getDrawable(R.drawable.ic_token_24dp));

        titles.add("Feedback");
        descriptions.add("Having any trouble or feedback, Write to Us!");
        colors.add(context.getResources().getColor(R.color.pink));
        icons.add(context.getResources().getDrawable(R.drawable.ic_feedback_24dp));

        titles.add("Rate");
        descriptions.add("Rate the app on Google Play Store and help others in waving their disturbances");
        icons.add(context.getResources().getDrawable(R.drawable.ic_rate_24dp));
        colors.add(context.getResources().getColor(R.color.tw__composer_blue));

        titles.add("About Us");
        descriptions.add("Check more from Example Studio");
        icons.add(context.getResources().getDrawable(R.drawable.ic_about_us_24dp));
        colors.add(context.getResources().getColor(R.color.pink));

    }


    @Override
    public CustomMenuRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.main_screen_menu_cards_subtitle, parent, false);

        return new CustomMenuRecyclerAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomMenuRecyclerAdapter.MyViewHolder holder, final int position) {


        holder.titleView.setText(titles.get(position));
        holder.subtitleView.setText(descriptions.get(position));
        holder.imageView.setImageDrawable(icons.get(position));


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent in = null;
                switch (position) {

                    case 6: {
                        try {
                            sendEmail();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 7: {

                        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }


                        break;
                    }

                    case 8: {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://store.example/")));
                        break;
                    }

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {

                        if (auth.getCurrentUser() != null){


                            switch (position) {
                                case 0: {
                                    in = new Intent(context, WaverActivity.class);
                                    in.putExtra("show_ads", ((TryMainActivity) context).showAds);
                                    in.putExtra("show_interstitials", ((TryMainActivity) context).showInterstitials);

                                    break;
                                }
                                case 1: {
                                    in = new Intent(context, MainSchedulerActivity.class);
                                    in.putExtra("show_interstitials", ((TryMainActivity) context).showInterstitials);
                                    break;
                                }
                                case 2: {
                                    in = new Intent(context, CustomContactsActivity.class);
                                    in.putExtra("show_ads", ((TryMainActivity) context).showAds);
                                    in.putExtra("show_interstitials", ((TryMainActivity) context).showInterstitials);
                                    break;
                                }
                                case 3: {
                                    in = new Intent(context, ContactPriority.class);
                                    in.putExtra("show_ads", ((TryMainActivity) context).showAds);
                                    in.putExtra("show_interstitials", ((TryMainActivity) context).showInterstitials);
                                    break;
                                }
                                case 4: {
                                    in = new Intent(context, ShakeActivity.class);
                                    break;
                                }
                                case 5: {
                                    in = new Intent(context, MainToken.class);
                                    break;
                                }
                            }

                            if (in != null)
                                context.startActivity(in);


                        } else {

                          SignInCoinInternetFunction.loadSnackBar(context,((TryMainActivity)context).contentCoordinator);
                        }

                        break;
                    }


                }
            }
        });


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        CardView cardView;
        AppCompatImageView imageView;


        public MyViewHolder(View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.menu_subs);
            titleView = itemView.findViewById(R.id.menu_titles);

            cardView = itemView.findViewById(R.id.menu_cards);

            imageView = itemView.findViewById(R.id.menu_img);
        }
    }
    public void sendEmail() throws  PackageManager.NameNotFoundException{


        String[] TO = {"support@example.com"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setPackage("com.google.android.gm");
        emailIntent.setData(Uri.parse("mailto:"));


        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);

        String versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;


        String subjectText = "Waver - Sound/Vibrate/Silent  - Feedback";
        String headerText =
                "\n\n" + "-----------------------------" + "\n" + "Do not Edit This" + "\n" +
                " Device OS: Android \n Device OS version: " +
                Build.VERSION.RELEASE + "\n App Version: " + versionName + "\n Device Brand: " +
                Build.BRAND + "\n Device Model: "
                + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER;

        String finalBodyText = headerText + "\n" + "UID - " + ((auth.getCurrentUser() != null) ? auth.getCurrentUser().getUid() : "User Yet to Register");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        emailIntent.putExtra(Intent.EXTRA_TEXT, finalBodyText);


        try {
            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }

    }

}
