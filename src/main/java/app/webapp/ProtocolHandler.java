package app.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

/**
 * The base of the handlers the web viewer makes once per page for the protocol names the page calls
 * (see ProtocolRegistry); handle runs on the main thread with the page's JSON.
 */
public abstract class ProtocolHandler {
    protected Activity activity;
    protected WebClient client;
    /** The @Protocol name; sendResult answers the page under it. */
    protected String protocolName;
    protected WebViewerParams webViewerParams;
    /** The viewer fragment that shows the page. */
    protected Fragment host;

    public ProtocolHandler(Activity activity, WebClient client) {
        this.activity = activity;
        this.client = client;
    }

    public abstract void handle(String message);

    /** The page is gone. */
    public void destory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Context getContext() {
        return activity;
    }

    /** The viewer fragment: screens started from it for a result report back to the page's handlers. */
    public Fragment getHost() {
        return host;
    }

    /** What starts screens for a result: the viewer fragment, as for getHost. */
    public Fragment getActivity() {
        return host;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** A request code for the key, within the 16 bits a support Fragment accepts. */
    public int generateRequestCode(String key) {
        return key.hashCode() & 0xFFFF;
    }

    public void sendResult(String data) {
        callWeb(protocolName, data);
    }

    public void callWeb(String protocolName, String data) {
        if (client != null) {
            client.postMessage(protocolName, data);
        }
    }
}
