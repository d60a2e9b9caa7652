/*
 * Signs in with the saved credentials on a background thread, then opens a portal page in the
 * layout's web view with the returned session cookie. JwNetSpider.lost performs the sign-in and
 * its cookie is kept in sessionCookie, while JwNetSpider.axgdBoolean tells whether authentication
 * got through. If it did not, a toast is shown and the activity is finished. Otherwise the cookie
 * is written to the CookieManager for urlLost before that page loads. Links followed in the page
 * load in the same view.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.WebProgressBar;

import org.apache.http.cookie.Cookie;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled"})
public class Fragment_webHtml extends Fragment {
    public static SharedPreferences preferences;

    public WebProgressBar webProgressBar;

    public static CookieManager cookieManager;

    public String xhString;
    public String passwordString;
    // The cookie is attached under this URL and the same URL is loaded, so both must stay in step.
    public String urlLost = "http://portal.nwpu.edu.cn/dcp/forward.action?path=dcp/apps/sso/jsp/ssoDcpSelf&appid=YOUR_APP_ID";
    public static Cookie sessionCookie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webhtml, container, false);
        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        webProgressBar = (WebProgressBar) rootView.findViewById(R.id.webkit);
        webProgressBar.getSettings().setJavaScriptEnabled(true);
        webProgressBar.getSettings().setDefaultTextEncodingName("utf-8");


        Thread loginThread = new Thread() {
            @Override
            public void run() {
                // Missing credentials are sent as the default "0".
                sessionCookie = JwNetSpider.lost(
                        preferences.getString("xh", "0"),
                        preferences.getString("password", "0")
                );

                // The dialog is dismissed whatever the outcome, before the result is checked.
                Fragment_more.lostDialog.dismiss();
                // The page is set up on the UI thread once the sign-in has answered, so the screen
                // doesn't wait for the network.
                webProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!JwNetSpider.axgdBoolean) {
                            Toast.makeText(getActivity(), "网速不给力，无法得到认证！", Toast.LENGTH_SHORT).show();
                            // The flag is put back to true before leaving, so the next check
                            // starts from that value.
                            JwNetSpider.axgdBoolean = true;
                            // Closes the whole hosting activity, not only this fragment.
                            getActivity().finish();
                            return;
                        }
                        // createInstance must come before the CookieSyncManager.getInstance call
                        // below.
                        CookieSyncManager.createInstance(getActivity());
                        cookieManager = CookieManager.getInstance();

                        // With no cookie the page still loads, only without the session.
                        if (sessionCookie != null) {
                            // Example: a cookie named A with value B for domain D becomes "A=B;
                            // domain=D".
                            String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue() + "; domain=" + sessionCookie.getDomain();
                            cookieManager.setCookie(urlLost, cookieString);
                            CookieSyncManager.getInstance().sync();
                        }
                        webProgressBar.loadUrl(urlLost);
                    }
                });
            }
        };

        loginThread.start();


        // These settings and the client below are in place before the page loads, because the
        // posted Runnable runs on the main thread, which is still busy in this method.
        webProgressBar.getSettings().setDomStorageEnabled(true);

        // 如果不设置WebViewClient，请求会跳转系统浏览器
        webProgressBar.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        return rootView;
    }
}
