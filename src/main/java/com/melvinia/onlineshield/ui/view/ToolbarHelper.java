/*
 * Replaces an activity's action bar content with a custom layout that holds a title and a menu
 * image. Taps on the image go to the activity if it implements MenuListener. init must run first,
 * because setTitle and setMenuImageResource do nothing until it has found the views.
 */
package com.melvinia.onlineshield.ui.view;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinia.onlineshield.R;

public class ToolbarHelper {
    private TextView titleView;
    private ImageView menuImage;


    public void init(final Activity activity) {
        LayoutInflater inflator = LayoutInflater.from(activity);
        View v = inflator.inflate(R.layout.action_bar_custom, null);

        // The activity must have an action bar, because getActionBar returns null when it has none
        // and the next line uses the result.
        ActionBar actionBar = activity.getActionBar();

        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        menuImage = (ImageView) v.findViewById(R.id.menu_view);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the activity does not implement MenuListener, a tap on the menu image does
                // nothing.
                if (activity instanceof MenuListener){
                    ((MenuListener)activity).onMenuClick();
                }
            }
        });
        titleView = (TextView) v.findViewById(R.id.title_view);

    }

    public void setTitle(CharSequence title){
        if (titleView != null){
            titleView.setText(title);
        }
    }

    public void setMenuImageResource(int id){
        if (menuImage != null){
            menuImage.setImageResource(id);
        }
    }

    public interface MenuListener {
        abstract void onMenuClick();
    }

}
