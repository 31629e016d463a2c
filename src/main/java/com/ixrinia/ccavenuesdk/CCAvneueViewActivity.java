/*
 * Hosts a WebView that posts a payment-initiation request built from the launch intent's extras,
 * waits for the gateway to land on the redirect page, and turns that page's HTML into a status and
 * payment mode returned as the activity result. onCreate runs RenderView, whose onPostExecute sets
 * up the WebView on the UI thread and posts the URL. The WebViewClient toggles the shared
 * LoadingDialog on each page start and finish. When the loaded URL matches the redirect page, it
 * injects script that hands the HTML to MyJavaScriptInterface, which sets the result and finishes.
 * The extras read are BillUrl, enc_val, access_code, redirect_url and order_id.
 */
package com.ixrinia.ccavenuesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;

public class CCAvneueViewActivity extends AppCompatActivity {

    /**
     * Appended to the BillUrl extra; the two braced placeholders are replaced with URL-encoded
     * extras before posting.
     */
    public static String TRANS_URL = "?command=initiateTransaction&encRequest={encRequest}&access_code={access_code}";
    /**
     * Kept so the page callbacks and the JavaScript bridge can read the extras after onCreate
     * returns.
     */
    Intent launchIntent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        launchIntent = getIntent();
        new RenderView().execute();


    }

    /**
     * The message must be non-null because contains is called on it; pressing OK finishes the
     * activity.
     */
    public void show_alert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error!!!");
        if (message.contains("\n"))
            message = message.replaceAll("\\\n", "");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CCAvneueViewActivity.this.finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * The background step does no work, so the loader is shown in onPreExecute and all WebView
     * setup happens in onPostExecute, both on the UI thread.
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this, "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LoadingDialog.cancelLoading();
            WebView webview = findViewById(R.id.webview);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface();
            // Registered as HTMLOUT, the name the injected script in onPageFinished calls.
            webview.addJavascriptInterface(myJavaScriptInterface, "HTMLOUT");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    //Hide loader here
                    LoadingDialog.cancelLoading();
                    // Example: a redirect_url of a/b/Return.aspx?x=1 is cut at '?' to
                    // a/b/Return.aspx, and its last '/' segment gives Return.aspx. If the extra is
                    // absent, split throws, the exception is logged, and the default page name is
                    // kept.
                    String redirect_url = launchIntent.getStringExtra("redirect_url");
                    String redirect_page = "CCAvenueReturn.aspx";
                    try {
                        String strRedirectUrl = redirect_url.split("\\?")[0];
                        String urlArr[] = strRedirectUrl.split("\\/");
                        redirect_page = urlArr[urlArr.length - 1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The match is a substring test for "/" plus the page name anywhere in the
                    // URL, so any later page whose URL contains it triggers the call again.
                    if (url.indexOf("/" + redirect_page) != -1) {
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    //Show loader here
                    LoadingDialog.showLoadingDialog(CCAvneueViewActivity.this, "Loading...");
                }

            });

            try {
                // If any of the three extras is missing, the concatenation or encode throws inside
                // this try, the exception is only logged, and no page is loaded.
                String transactionUrl = (launchIntent.getStringExtra("BillUrl") + TRANS_URL).replace("{encRequest}", URLEncoder.encode(launchIntent.getStringExtra("enc_val"))).
                        replace("{access_code}", URLEncoder.encode(launchIntent.getStringExtra("access_code")));
                // Sent as a POST with an empty body; all parameters travel in the query string.
                webview.postUrl(transactionUrl, "".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Checks run in order: any occurrence of Failure wins, then Success, then Aborted maps
            // to Cancelled, else the status is unknown. Example: a page containing both Success
            // and Failure yields Failure.
            String status = "Failure";
            if (html.indexOf("Failure") == -1) {
                if (html.indexOf("Success") != -1)
                    status = "Success";
                else if (html.indexOf("Aborted") != -1) {
                    status = "Cancelled";
                } else {
                    status = "Status Not Known!";
                }
            }

            String paymentMode = "";
            try {
                // Takes the text from <body> to the next-to-last character, then keeps only the
                // first '{' through the first '}'. Example: <body>{"payment_mode":"Card"}</body>
                // gives {"payment_mode":"Card"}. A nested object is cut at its first closing
                // brace. If either marker is absent, the substring call throws, and paymentMode
                // stays empty.
                String jsonStr = html.substring(html.indexOf("<body>"), html.length() - 1);
                jsonStr = jsonStr.replace("<body>", "");
                jsonStr = jsonStr.substring(jsonStr.indexOf('{'), jsonStr.indexOf('}') + 1);
                Gson mGson = new Gson();
                Type mType = new TypeToken<CCAvenueResponse>() {
                }.getType();
                CCAvenueResponse mCCAvenueResponse = mGson.fromJson(jsonStr, mType);
                if (mCCAvenueResponse != null) {
                    paymentMode = mCCAvenueResponse.payment_mode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // RESULT_OK is set whatever the status; callers must read the status extra to tell
            // outcomes apart.
            Intent mIntent = new Intent();
            mIntent.putExtra(Constants.INTENT_CCAVENUE_STATUS_RESPONSE, status);
            mIntent.putExtra("order_id", launchIntent.getStringExtra("order_id"));
            mIntent.putExtra("payment_mode", paymentMode);
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }


}
