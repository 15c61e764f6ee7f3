/*
 * Stand-in for the VPN engine's log screen (the engine is a device-level host that can't be had
 * here): lists the states the stand-in service has reported, oldest first.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.blinkt.openvpn.core.VpnStatus;

public class LogWindow extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                VpnStatus.getReportedStates()));
        setContentView(list);
    }
}
