// Stand-in for the Crisp chat SDK's chat screen: a plain view (layout crisp_view) whose WebView
// shows the support chat's website id and the details of the user the app passed to Crisp. No chat
// service is reached.
package im.crisp.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ChatView extends FrameLayout {
    private final WebView webView;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.crisp_view, this);
        webView = findViewById(R.id.crisp_view_webview);
    }

    /** Shown once attached, so the details set after the layout was inflated are included. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Crisp crisp = Crisp.getInstance();
        String html = "<html><body style=\"font-family:sans-serif\">"
                + "<h3>Support chat</h3>"
                + "<p>Website: " + encode(crisp != null ? crisp.websiteId : null) + "</p>"
                + (TextUtils.isEmpty(Crisp.User.avatar) ? "" : "<img width=\"64\" src=\"" + encode(Crisp.User.avatar) + "\"/>")
                + "<p>Name: " + encode(Crisp.User.nickname) + "</p>"
                + "<p>Email: " + encode(Crisp.User.email) + "</p>"
                + "<p>Phone: " + encode(Crisp.User.phone) + "</p>"
                + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private static String encode(String value) {
        return value != null ? TextUtils.htmlEncode(value) : "";
    }
}
