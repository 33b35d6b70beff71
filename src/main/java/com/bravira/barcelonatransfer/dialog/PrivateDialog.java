/*
 * Shows a privacy-policy text in a dialog. onCreate inflates the layout, then initUI binds two
 * tappable text views and feeds an inline HTML page into a WebView. The OK view closes the dialog,
 * while the website view sends a VIEW intent through the stored activity so that another app opens
 * the policy page. The inner WebViewClient shows a progress dialog when a page load starts and
 * hides it when the load finishes. It reaches the activity through the outer field c, so the
 * constructor must have set that field before any load begins.
 */
package com.bravira.barcelonatransfer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravira.barcelonatransfer.R;
import com.bravira.barcelonatransfer.utils.SmartDialog;

public class PrivateDialog extends Dialog implements
        View.OnClickListener {
    /**
     * The activity passed to the constructor. It launches the browser intent and hosts the
     * progress dialog that the WebViewClient shows.
     */
    public Activity c;
    TextView tvok,tv_content_website;
    /**
     * Created in initUI and attached before the HTML is loaded, so its callbacks also cover the
     * first, inline page.
     */
    private myWebViewClient mWebViewClient;
    private WebView wvPrivate;

    public PrivateDialog(Activity a) {
        super(a);
        this.c = a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, like in any Dialog, so the dialog shows no title bar.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_private);
        initUI();

    }

    private void initUI()
    {

        tvok=findViewById(R.id.tvok);
        tv_content_website=findViewById(R.id.tv_content_website);
        tvok.setOnClickListener(this);
        tv_content_website.setOnClickListener(this);
        // The client is set before loadDataWithBaseURL so that its start and finish callbacks
        // apply to this load.
        mWebViewClient = new myWebViewClient();
        wvPrivate = findViewById(R.id.wvPrivate);
        wvPrivate.setWebViewClient(mWebViewClient);
        // JavaScript is switched on for this WebView, although the inline page holds only markup
        // and one style block.
        wvPrivate.getSettings().setJavaScriptEnabled(true);
        // An alpha of 1 out of 255 makes the WebView background almost fully transparent, so the
        // dialog's own background shows behind the text.
        wvPrivate.setBackgroundColor(Color.argb(1, 0, 0 , 0));
        // With a null base URL, the page is built only from this string. The inline style scales
        // images down to the screen width, and the viewport tag sets the width to the device
        // width. The mime type is text/html, and the encoding argument is passed as written.
        wvPrivate.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<html>" +
                "<head>" +
                "<style>img { max-width: 100%; height:auto}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width\">" +
                "</head>" +
                "<body>" +
                "<p><strong>Privacy Policy</strong></p>\n" +
                "<p>Your privacy is important to us.</p>\n" +

                "<p>EXAMPLE APPS (&ldquo;EXAMPLE APPS,&rdquo; &ldquo;we,&rdquo; and &ldquo;us&rdquo;) respects the privacy of its users (&ldquo;you&rdquo;) and has developed this Privacy Policy to demonstrate its commitment to protecting your privacy. This Privacy Policy describes the information we collect, how that information may be used, with whom it may be shared, and your choices about such uses and disclosures. We encourage you to read this Privacy Policy carefully when using our application or services or transacting business with us. By using our applications (our &ldquo;Service&rdquo;), you are accepting the practices described in this Privacy Policy.</p>\n" +
                "<p>If you have any questions about our privacy practices, please refer to the end of this Privacy Policy for information on how to contact us.</p>\n" +
                "<p><strong>Personal Information</strong> <br />" +
                " We DO NOT collect, store or use any personal information while you visit, download or upgrade our products. <br /> We may use personal information submitted by you only for the following purposes: help us develop, deliver, and improve our products and services and supply higher quality service; manage online surveys and other activities you&rsquo;ve participated in. <br /> In the following circumstances, we may disclose your personal information according to your wish or regulations by law:</p>\n" +
                "<p>&nbsp; (1) Your prior permission;</p>\n" +
                "<p>&nbsp; (2) By the applicable law within or outside your country of residence, legal process, litigation requests;</p>\n" +
                "<p>&nbsp; (3) By requests from public and governmental authorities;</p>\n" +
                "<p>&nbsp; (4) To protect our legal rights and interests. <br /> <br /> <strong>Non- Personal Information</strong> <br /> We may collect and use non-personal information in the following circumstances. To have a better understanding in user&rsquo;s behavior, solve problems in products and services, improve our products, services and advertising, we may collect non-personal information such as installed application name and package name, the data of install, frequency of use, country, equipment and channel. <br /> If non-personal information is combined with personal information, we treat the combined information as personal information for the purposes of this Privacy Policy.</p>\n" +
                "<p><strong>Information we get from your use of our services</strong> <br /> We may collect information about the services that you use and how you use them, such as when you view and interact with our content. We may collect device-specific information (such as your hardware model, operating system version, unique device identifiers, and mobile network information). EXAMPLE APPS will not share that information with third parties. <br /> <br /> <strong>Location information </strong><br /> When you use a location-enabled Fotoable service, we may collect and process information about your actual location, like GPS signals sent by a mobile device. We may also use various technologies to determine location, such as sensor data from your device that may, for example, provide information on nearby Wi-Fi access points and cell towers.</p>\n" +
                "<p class=\"p13\"><strong>Information collected by </strong><strong>third-parties for advertising purposes </strong></p>\n" +
                "<p class=\"p13\">We may allow service providers, advertising companies and ad networks, and other third parties to display advertisements on our Service. These companies may use tracking technologies, such as cookies or web beacons, to collect information about users who view or interact with their advertisements. We do not provide any non-anonymized personal information to third parties.<br /> <br /> <strong>Unique application numbers</strong> <br /> Certain services include a unique application number. This number and information about your installation (for example, the operating system type and application version number) may be sent to our servers when you install or uninstall that service or when that service periodically contacts our servers, such as for automatic updates. <br /> <br /> EXAMPLE APPS will occasionally update this privacy statement. When we do so, we will also revise the \"last modified\" date of the privacy statement.&nbsp;</p>" +
                "</body>" +
                "</html>", "text/html", "charset=UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvok:
                dismiss();
                break;
            case R.id.tv_content_website:
                // An ACTION_VIEW intent with a web URI lets the system choose a handling app. The
                // dialog is not dismissed here, so it is still open when the user comes back.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
                c.startActivity(browserIntent);
                break;

            default:
                break;
        }
    }


    /**
     * Forwards each callback to the default WebViewClient behaviour and adds the progress dialog
     * around page loads.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Keeping the default result lets the WebView itself load any link tapped inside the
            // policy page.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // Runs at every page start, including the initial inline load, with the outer activity
            // as the host.
            SmartDialog.showProgressDialog(c);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Pairs with the show in onPageStarted, so each finished load hides the progress
            // dialog again.
            SmartDialog.hideProgressDialog();
        }


    }
}
