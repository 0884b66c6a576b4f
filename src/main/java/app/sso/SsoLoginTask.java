/*
 * Runnable that calls the static WeiboSsoSdk.a on the held SDK, then hands the SDK's field c to
 * the listener.
 */
package app.sso;

import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdk;

public class SsoLoginTask implements Runnable {

    public final WeiboSsoSdk ssoSdk;
    public final VisitorLoginListener listener;

    public SsoLoginTask(WeiboSsoSdk ssoSdk, VisitorLoginListener listener) {
        this.ssoSdk = ssoSdk;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Any Exception from this call is swallowed, so the listener is still called.
            WeiboSsoSdk.a(ssoSdk, "", 1);
        }
        catch (Exception ignored) {}

        // If c is still null, it is given a new c_2, so handler gets that new object instead of
        // null.
        if (ssoSdk.c == null) {
            ssoSdk.c = new WeiboSsoSdk.c_2();
        }

        listener.handler(ssoSdk.c);
    }
}
