/*
 * Shows a payment page in a WebView and hands its outcome back to the caller as an activity
 * result. onCreate stores the launching intent and starts RenderView, whose onPostExecute sets up
 * the WebView, registers the HTMLOUT JavaScript bridge and posts to the BillUrl plus enc_val
 * address. When a finished page's URL contains the last path segment of redirect_url, the page
 * HTML goes through the bridge to processHTML. processHTML turns it into result extras and
 * finishes the activity.
 */
package com.ixrinia.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.google.gson.reflect.TypeToken;

public class PGWebViewActivity extends AppCompatActivity {


    /**
     * Set in onCreate before RenderView starts, because onPageFinished and the post in
     * onPostExecute both read its extras.
     */
    Intent launchIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        launchIntent = getIntent();
        new RenderView().execute();
    }


    /**
     * The type Render view.
     */
    private class RenderView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.showLoadingDialog(PGWebViewActivity.this, "Loading...");
        }

        /**
         * Returns at once, so the task only shows the dialog and then runs the WebView setup on
         * the UI thread.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Closes the dialog from onPreExecute; onPageStarted opens a new one for each page.
            LoadingDialog.cancelLoading();

            WebView webView = (WebView) findViewById(R.id.web_view);

            final String postData = "";

            webView.getSettings().setJavaScriptEnabled(true);

            class MyJavaScriptInterface {

                @JavascriptInterface
                public void processHTML(String html) {
                    // The first matching marker wins, so HTML holding both "> : Success <" and
                    // "Aborted" yields "Success".
                    final String sStatus = html.indexOf("> : Success <") != -1 ? "Success" : html.indexOf("> : Failure <") != -1 ? "Failure" : html.indexOf("Aborted") != -1 ? "Cancelled" : "Status Not Known!";
                    PGWebViewResponseParams pgWebViewResponseParams = null;
                    try {

                        // Without "<body>", indexOf gives -1 and substring throws; the catch
                        // leaves the params null.
                        String jsonStr = (html.substring(html.indexOf("<body>"), html.length() - 1));
                        if (jsonStr.contains("{") && jsonStr.contains("}")) {
                            // Keeps only the first '{' through the first '}', so
                            // "<body>x{\"a\":1}y" gives {"a":1}; a nested object would be cut
                            // short.
                            jsonStr = jsonStr.substring(jsonStr.indexOf('{'), jsonStr.indexOf('}') + 1);
                            pgWebViewResponseParams = new Gson().fromJson(jsonStr, new TypeToken<PGWebViewResponseParams>() {}.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String status = sStatus;
                    if(status == "Failure")
                    {
                        // A Failure status becomes "Success" when the parsed JSON reports
                        // PaymentGatewayTransStatus "Success".
                        if(pgWebViewResponseParams!=null )
                        {
                            if("Success".equals(pgWebViewResponseParams.PaymentGatewayTransStatus))
                            {
                                status = pgWebViewResponseParams.PaymentGatewayTransStatus;
                            }
                        }
                    }


                    Intent paymentResponseIntent = new Intent();
                    // The caller reads the outcome from this extra, since the result code below is
                    // RESULT_OK in every case.
                    paymentResponseIntent.putExtra("INTENT_PAYMENT_STATUS_RESPONSE",status);
                    // The transaction fields are added only when the JSON was parsed.
                    if (pgWebViewResponseParams!= null) {
                        paymentResponseIntent.putExtra("merchant_id",pgWebViewResponseParams.MerchantTransId);
                        paymentResponseIntent.putExtra("bankrefnumber",pgWebViewResponseParams.BankReferenceNumber);
                        paymentResponseIntent.putExtra("order_id",pgWebViewResponseParams.PaymentGatewayTransId);
                        paymentResponseIntent.putExtra("payment_mode",pgWebViewResponseParams.PaymentMode);
                        paymentResponseIntent.putExtra("amount",pgWebViewResponseParams.TransAmount);
                    }
                    setResult(RESULT_OK, paymentResponseIntent);
                    finish();
                }
            }

            // This name must match window.HTMLOUT in the script loaded by onPageFinished.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(webView, url);

                    LoadingDialog.cancelLoading();


                    String respUrl = "";
                    try {
                        // For redirect_url "a/b/resp?x=1", the query is dropped and the last
                        // segment "resp" is kept. If the extra is missing, the exception is caught
                        // and respUrl stays empty, so any URL with a slash matches.
                        String responseURL = launchIntent.getStringExtra("redirect_url");
                        String[] urlSplit = responseURL.split("\\?");
                        String url1 = urlSplit[0];
                        String [] s = url1.split("\\/");
                        respUrl = s[s.length - 1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (url.indexOf("/" + respUrl) != -1) {
                        // Wraps the page's inner HTML and passes it to processHTML, which ends the
                        // activity.
                        webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);

                    LoadingDialog.showLoadingDialog(PGWebViewActivity.this, "Loading...");
                }
            });
            try {
                // Posts an empty body to the BillUrl and enc_val extras joined together.
                webView.postUrl((launchIntent.getStringExtra("BillUrl") + launchIntent.getStringExtra("enc_val")), postData.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows an error dialog with the newlines removed from the message. Pressing OK finishes the
     * activity.
     */
    public void show_alert(final String msgString) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Error!!!");
        String alertmsg = msgString;
        if (msgString.contains("\n")) {
            alertmsg = msgString.replaceAll("\\\n", "");
        }
        alertDialog.setMessage(alertmsg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        alertDialog.show();
    }
}
