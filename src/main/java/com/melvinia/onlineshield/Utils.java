/*
 * Static helpers for device identity, addresses, the bundled server list and small UI actions.
 * getDeviceId keeps its id in AppPreferences so it stays the same after the first call.
 * getServerList reads an XML asset with a pull parser, and the rest hand off to Android intents
 * and toasts.
 */
package com.melvinia.onlineshield;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.melvinia.onlineshield.preferences.AppPreferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

import network.Network;

public class Utils {

    /**
     * An id made once per installation and kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        String deviceId = prefs.getDeviceId();
        // Null means no id is stored yet; the new one is saved right away, so later calls return
        // the same value.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getDeviceIpV4Address(Context context) {
        Network.NetInfo netInfo = new Network.NetInfo(context);
        // The result is read from the ip field after getIp runs.
        netInfo.getIp();
        return netInfo.ip;
    }

    /**
     * The server countries bundled in the asset file: each server element's code and name.
     */
    public static HashMap<String, String> getServerList(Context context, String assetName) {
        HashMap<String, String> servers = new HashMap<>();
        try {
            InputStream in = context.getAssets().open(assetName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every parse event until the document ends; only start tags named server count,
            // and nesting is not checked, so a server element anywhere in the file is taken.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("server")) {
                    // Keyed by code: a repeated code keeps the last name, and a missing attribute
                    // gives a null key or value.
                    servers.put(parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "name"));
                }
            }
            in.close();
        } catch (IOException e) {
            Log.e("Utils", "getServerList", e);
        } catch (XmlPullParserException e) {
            Log.e("Utils", "getServerList", e);
        }
        // After a read or parse error is logged, the servers found before it are still returned,
        // so the map may be partial or empty.
        return servers;
    }

    public static void launchWebBrowser(Context context, String url) {
        // ACTION_VIEW on the parsed URI lets the system pick an app; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
