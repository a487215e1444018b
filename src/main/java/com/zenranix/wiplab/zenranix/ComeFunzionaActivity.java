/*
 * Shows a remote web page inside a WebView and sends the user back to HomeActivity on back.
 * onCreate reads the login flag from the extras and the user ids from HomeActivity's shared
 * settings, then loads the page. It also wires a client that hides the WebView behind a spinner
 * while each page loads. The on-screen back control, the hardware back key and the system back all
 * end in onBackPressed, which starts HomeActivity with the login data and finishes this activity.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ComeFunzionaActivity extends Activity {

    public Boolean logged;
    private WebView wb;
    private ProgressBar progressBar;

    private RelativeLayout back;
    private ImageView back_arrow;

    private TextView titolo_testata;
    private ProgressDialog progress;

    public String  logged_as, id_utente;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to portrait; on phones the orientation is left to the system.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_come_funziona);

        /**** RICEZIONE EXTRAS DA PAGINE PRECEDENTI ****/
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras!= null){
            // Without extras, logged stays null; with extras but no flag_log key, getBoolean
            // yields false.
            logged = extras.getBoolean("flag_log");

        }

        // HomeActivity.settings must already be set when this activity starts; a missing key gives
        // null.
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);
        Log.d("IDUTENTE", "= "+id_utente);

        wb =(WebView) findViewById(R.id.pagina_web_come_funziona);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        wb.loadUrl("http://www.app-server.example/come_funziona_app.php");


        WebSettings webSettings = wb.getSettings();
        // JavaScript is turned on so scripts in the loaded page can run.
        webSettings.setJavaScriptEnabled(true);

        // The client keeps every navigation inside this WebView and swaps it with the progress bar
        // while a page loads.
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the link from being handed
                // elsewhere, so each link opens in this same view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // INVISIBLE hides the page but keeps its space in the layout while the spinner
                // shows.
                wb.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wb.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);


            }
        });

        /** INDIRIZZAMENTO CASELLE PAGINA **/

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint left from an earlier tap, so the arrow starts in its normal colour.
        back_arrow.getBackground().setColorFilter(null);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        back = (RelativeLayout) findViewById(R.id.back);

        /**** INSERIMENTO CARATTERE **/

        final Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

        titolo_testata.setTypeface(font);


        // Must run after back is looked up above, since it sets a click listener on that view.
        ListenerTastoBack();
    }

    @Override
    public void onBackPressed() {

        // A new HomeActivity is started with the login flag and with the logged_as name under the
        // key login_come.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);

        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);

        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // finish removes this screen, so going back from Home does not return here.
        finish();


        // After 150 ms the tint set by the back tap is cleared on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back_arrow.getBackground().setColorFilter(null);
                    }
                });
            }
        }, 150);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Hardware back is consumed and routed to onBackPressed, so both paths navigate the
            // same way; other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Darkens the arrow by multiplying its background with grey as tap feedback, then
                // leaves.
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

}
