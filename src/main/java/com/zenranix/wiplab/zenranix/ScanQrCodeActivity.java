/*
 * Lets a logged-in company check a customer's QR code. An external scanner opens as soon as the
 * screen is created and again on each button press. Its result, together with the company id from
 * settings, is posted to a server script in the background. The reply is shown as text in
 * esito_scan. onActivityResult stores the code in codice and the task later sends it; the task
 * writes content and onPostExecute reads it. Back returns to the company profile when the caller
 * passed "DatiPersonali", and to HomeActivity otherwise.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The scanning is done by a scanner app, asked for its result with the zxing SCAN intent.
 */
public class ScanQrCodeActivity extends Activity {

    /**
     * Matched in onActivityResult so that only the scanner's result is handled.
     */
    private static final int SCAN_REQUEST_CODE = 0;

    private Context context = this;
    private ProgressDialog progressDialog;
    private ImageView back_arrow;
    private TextView esito_scan;
    public Boolean logged = false;
    /**
     * id_utente is read from settings and sent to the server as id_azienda.
     */
    private String logged_as, id_utente, View_prec, codice, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_scan_qrcode);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec = extras.getString("view_prec");
        }
        // Ensures View_prec is never null, because onBackPressed calls equals on it.
        if (View_prec == null) {
            View_prec = "Home";
        }
        // Both values are null when settings has no entry for them.
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);

        esito_scan = (TextView) findViewById(R.id.esito_scan);
        TextView btn_scan = (TextView) findViewById(R.id.btn_scan);
        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        ((TextView) findViewById(R.id.titolo_testata)).setTypeface(font);
        btn_scan.setTypeface(font);
        esito_scan.setTypeface(font);

        btn_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Scansiona();
            }
        });

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.getBackground().setColorFilter(null);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });

        // The scanner opens right away. The button only repeats this call.
        Scansiona();
    }

    private void Scansiona() {
        // Asks any installed app that handles the SCAN action to read QR codes only. If none is
        // installed, the caught exception shows a toast and the screen stays open.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Installa un'app per leggere i QrCode.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful scan from this request that returned data. A cancelled scan
        // leaves esito_scan as it was.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            codice = data.getStringExtra("SCAN_RESULT");
            if (!checkInternetConnection()) {
                Toast.makeText(context, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
            } else if (codice != null) {
                new InviaScansione().execute();
            }
        }
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    public class InviaScansione extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Attendi", "Verifica QrCode in corso...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Relaxes the strict-mode policy of the thread that runs this task.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.app-server.example/programma/app/scansiona_qrcode.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("codice", codice));
                nameValuePairs.add(new BasicNameValuePair("id_azienda", id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
                // No charset is given, so the library's default encoding applies rather than
                // UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                content = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true even after an IOException. The message shown depends only on content.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // 1 = registrato, 2 = QrCode di un'altra azienda, 3 = QrCode gia' usato
            if ("1".equals(content)) {
                esito_scan.setText("QrCode registrato: credito assegnato al cliente.");
            } else if ("2".equals(content)) {
                esito_scan.setText("QrCode non valido: appartiene a un'altra azienda.");
            } else if ("3".equals(content)) {
                esito_scan.setText("QrCode gi\u00e0 utilizzato.");
            } else {
                // Any other reply falls through here, including null after a failed request.
                esito_scan.setText("Verifica fallita. Riprovare.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a View_prec of "DatiPersonali" opens ProfiloAziendaActivity, while a missing
        // extra has become "Home" and opens HomeActivity.
        Intent i = new Intent(getApplicationContext(),
                View_prec.equals("DatiPersonali") ? ProfiloAziendaActivity.class : HomeActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the header arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
