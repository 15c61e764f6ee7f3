/*
 * Shows the remaining VPN traffic as a label, a percentage and a progress bar, or shows a premium
 * state when the limit is -1. updateTrafficInfo chooses between the metered and unmetered paths
 * and updates the texts, colors and bar. It then saves what is displayed to a shared preferences
 * file, and the constructor restores those values the next time the view is built. When the share
 * left reaches the cutoff, it saves and then throws VPNOutOfCapacityException.
 */
package com.melvinia.onlineshield.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.exceptions.VPNOutOfCapacityException;

public class TrafficStatusView extends RelativeLayout {

    /**
     * Both thresholds apply to the percentage of traffic left. At or below WARNING_OFFSET the
     * texts turn red, and at or below CUTOFF_OFFSET updateTrafficInfo throws.
     */
    public static final int CUTOFF_OFFSET = 0;
    public static final int WARNING_OFFSET = 20; // %
    private static final long ANIMATION_DURATION = 500;
    /**
     * This is the length of the "MB" suffix, so the bold span covers the unit as well as the
     * number.
     */
    private static final int MB_OFFSET = 2;


    TextView trafficStatic;
    TextView trafficLeftPercentage;
    TextView trafficPremiumEnd;
    ProgressBar progressBar;
    /**
     * The label template, read once; makeBoldMbValue formats the megabytes left into it.
     */
    private final String mbLeftText;

    public TrafficStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.traffic_view_layout, this, true);

        mbLeftText = context.getString(R.string.trafficStaticText);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        trafficStatic = (TextView) findViewById(R.id.trafficStaticText);
        trafficLeftPercentage = (TextView) findViewById(R.id.trafficLeftPercentage);

        trafficPremiumEnd = (TextView) findViewById(R.id.trafficPremiumEndText);

        // Restores the values saveViewValues last stored. The defaults are empty texts, a hidden
        // premium line and a full bar.
        SharedPreferences pref = context.getSharedPreferences("com.sos.preferences.traffic", Context.MODE_PRIVATE);

        trafficStatic.setText(pref.getString("trafficStatic", ""));
        trafficLeftPercentage.setText(pref.getString("trafficLeftPercentage", ""));
        trafficPremiumEnd.setVisibility(pref.getInt("trafficPremiumEndVis", GONE));
        trafficPremiumEnd.setText(pref.getString("trafficPremiumEnd", ""));
        progressBar.setProgress(pref.getInt("progressBar", 100));
    }


    /**
     * @param mbUsed  - mb used.
     * @param mbLimit
     */
    public void updateTrafficInfo(Context context, int mbUsed, int mbLimit, String downloadPercentage) throws VPNOutOfCapacityException {

        //handle unmetered
        if (mbLimit == -1) {
            // Showing premium and saving are the only steps here, so no percentage, threshold or
            // exception applies.
            showPremiumStatus(context, downloadPercentage);

            saveViewValues(context);
            return;
        }

        hidePremiumStatus(context);

        // Despite the name, the result is the percentage left: 30 used of 100 gives 70.
        int percentageOfDownload = getPercentage(mbUsed, mbLimit);
        setPercentages(mbUsed, mbLimit, percentageOfDownload);
        animateProgressBar(percentageOfDownload);

        // The animator has already captured the old progress as its start. Setting the target now
        // means saveViewValues stores the final value rather than one from the middle of the
        // animation.
        progressBar.setProgress(percentageOfDownload);


        if (percentageOfDownload <= WARNING_OFFSET) {
            trafficStatic.setTextColor(getResources().getColor(R.color.bottom_red));

            trafficLeftPercentage.setTextColor(getResources().getColor(R.color.bottom_red));
            // The cutoff check is nested in the warning branch, which works because CUTOFF_OFFSET
            // is below WARNING_OFFSET. Values are saved before the throw so the exhausted state is
            // restored later.
            if (percentageOfDownload <= CUTOFF_OFFSET) {
                saveViewValues(context);

                throw new VPNOutOfCapacityException();
            }
        } else {
            trafficStatic.setTextColor(getResources().getColor(R.color.white));
            trafficLeftPercentage.setTextColor(getResources().getColor(R.color.white));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        }

        saveViewValues(context);
    }


    private void setPercentages(int usedMB, int mbLimit, int percentageOfDownload) {
        // Any overuse is shown as zero: 120 used of 100 gives mbLeft -20 and a percentage of -20,
        // and both are displayed as 0.
        int mbLeft = mbLimit - usedMB;

        if (mbLeft <= 0 || percentageOfDownload <=0) {
            mbLeft = 0;
            percentageOfDownload = 0;
        }

        trafficStatic.setText(makeBoldMbValue(String.valueOf(mbLeft)));
        trafficLeftPercentage.setText(percentageOfDownload + "% ");
    }

    private SpannableString makeBoldMbValue(String mbLeftValue) {
        // With a template such as "%s left" and the value 150, this gives "150MB left". Splitting
        // on "150" gives ["", "MB left"], so the bold span runs from 0 to 0 + 3 + 2 = 5 and covers
        // "150MB".
        String mbLeftText = String.format(this.mbLeftText, mbLeftValue + "MB");
        String[] partitions = mbLeftText.split(mbLeftValue);
        SpannableString boldMbText = new SpannableString(mbLeftText);
        if (partitions.length > 0) {
            int fromPosition = partitions[0].length();
            int toPosition = fromPosition + mbLeftValue.length() + MB_OFFSET;
            boldMbText.setSpan(new StyleSpan(Typeface.BOLD), fromPosition, toPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return boldMbText;
    }

    private void hidePremiumStatus(Context context) {
        // The two premium-state methods and saveViewValues do nothing while the view is not shown,
        // but setPercentages and the progress updates still run.
        if (!isShown()) {
            return;
        }
        trafficPremiumEnd.setVisibility(GONE);
        // This puts back the raw template, and setPercentages then replaces it with the formatted
        // text.
        trafficStatic.setText(context.getString(R.string.trafficStaticText));
    }

    private void saveViewValues(Context context) {
        if (!isShown()) {
            return;
        }

        // These are the same file and keys that the constructor reads.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.sos.preferences.traffic", Context.MODE_PRIVATE).edit();

        editor.putString("trafficStatic", trafficStatic.getText().toString());
        editor.putString("trafficLeftPercentage", trafficLeftPercentage.getText().toString());
        editor.putInt("trafficPremiumEndVis", trafficPremiumEnd.getVisibility());
        editor.putString("trafficPremiumEnd", trafficPremiumEnd.getText().toString());

        editor.putInt("progressBar", progressBar.getProgress());

        // commit writes synchronously before returning.
        editor.commit();

    }

    private void showPremiumStatus(Context context, String downloadRatioFormatted) {
        if (!isShown()) {
            return;
        }
        trafficStatic.setText(context.getString(R.string.trafficUnlimitedStaticText));
        trafficLeftPercentage.setText(downloadRatioFormatted);
        trafficPremiumEnd.setVisibility(VISIBLE);
        trafficPremiumEnd.setText(context.getString(R.string.trafficPremiumEnd) + " ");

        animateProgressBar(100);
        progressBar.setProgress(100);
    }

    private void animateProgressBar(int percentageOfDownload) {
        // The animation starts from the bar's current progress, so the bar must not be set to the
        // new value before this call.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), percentageOfDownload);
        animation.setDuration(ANIMATION_DURATION);
        animation.start();
    }

    private int getPercentage(float mbUsed, int mbLimit) {
        // mbUsed arrives as a float, so the division keeps its fraction until the cast truncates
        // it: 333 of 1000 gives 33.3, then 33, and the result is 67.
        float usedPercentage = (mbUsed * 100 / mbLimit);
        return 100 - (int) usedPercentage;
    }
}
