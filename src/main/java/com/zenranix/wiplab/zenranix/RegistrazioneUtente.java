/*
 * Reads a registration form, checks that three required values are present, posts every field to a
 * server script in the background, and then opens a success screen or shows a toast based on the
 * reply. The protected fields at the top describe the form. A subclass constructor overwrites them
 * before onCreate runs, so setContentView and Registrati use the subclass's layout and fields.
 * Registrati fills nameValuePairs, email and password before it starts InviaRegistrazione, and the
 * task reads them from its worker and UI threads. The header arrow and the back key both return to
 * Registrazione and pass view_prec along.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RegistrazioneUtente extends Activity {

    // Campi inviati allo script di registrazione, con le caselle che li contengono
    protected String[] campi = {"username", "nome", "cognome", "email", "password", "telefono", "citta", "provincia", "indirizzo"};
    /**
     * Paired by index with campi, so both arrays must keep the same length and order.
     */
    protected int[] id_campi = {R.id.reg_username, R.id.reg_nome, R.id.reg_cognome, R.id.reg_email, R.id.reg_password,
            R.id.reg_telefono, R.id.reg_citta, R.id.reg_provincia, R.id.reg_indirizzo};
    protected int layout = R.layout.activity_registrazione_utente;
    protected String tipo = "Utente";
    protected String script = "registrazione_utente.php";
    /**
     * Names the entry of campi that Registrati treats as the third required value.
     */
    protected String campo_nome = "nome";

    private Context context = this;
    private ProgressDialog progressDialog;
    private RelativeLayout back;
    private ImageView back_arrow;
    private TextView titolo_testata, btn_registrati;
    /**
     * View_prec only comes from the intent and goes back out on return. content holds the body of
     * the server reply.
     */
    private String View_prec, content, email, password;
    private List<NameValuePair> nameValuePairs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean locks tablets to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Reads the layout from the field, so a subclass's constructor value takes effect.
        setContentView(layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            View_prec = extras.getString("view_prec");
        }

        back = (RelativeLayout) findViewById(R.id.back);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears the grey tint that the back click applies before leaving.
        back_arrow.getBackground().setColorFilter(null);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        btn_registrati = (TextView) findViewById(R.id.btn_registrati);

        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        titolo_testata.setTypeface(font);
        btn_registrati.setTypeface(font);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
        btn_registrati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Registrati();
            }
        });
    }

    /**
     * Builds the request from scratch on each press. Each view in id_campi must be a Spinner,
     * which gives its selected item's text, or an EditText, which gives its text trimmed of
     * spaces.
     */
    private void Registrati() {
        nameValuePairs = new ArrayList<NameValuePair>();
        String nome = "";
        for (int i = 0; i < campi.length; i++) {
            View casella = findViewById(id_campi[i]);
            String valore = casella instanceof Spinner
                    ? ((Spinner) casella).getSelectedItem().toString()
                    : ((EditText) casella).getText().toString().trim();
            nameValuePairs.add(new BasicNameValuePair(campi[i], valore));
            // The required check depends on campi containing "email" and "password". These values
            // are also forwarded to the success screen.
            if (campi[i].equals("email")) email = valore;
            if (campi[i].equals("password")) password = valore;
            if (campi[i].equals(campo_nome)) nome = valore;
        }
        // A fixed "chiave" parameter is appended after all form fields.
        nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));

        // Example: an email of only spaces trims to "", so the toast shows and no request is sent.
        if (email.equals("") || password.equals("") || nome.equals("")) {
            Toast.makeText(context, "Inserisci email, password e nome.", Toast.LENGTH_SHORT).show();
        } else if (!checkInternetConnection()) {
            Toast.makeText(context, "Nessuna connessione a internet", Toast.LENGTH_SHORT).show();
        } else {
            new InviaRegistrazione().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the Registrazione screen instead of popping the stack, and hands
        // view_prec through unchanged.
        Intent i = new Intent(getApplicationContext(), Registrazione.class);
        i.putExtra("view_prec", View_prec);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through the same onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is both available and connected.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    public class InviaRegistrazione extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "Attendi", "Registrazione in corso...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Relaxes the strict-mode policy of the thread that runs this task.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.sample-host.example/programma/app/" + script);
                // The body is form-encoded as UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                content = EntityUtils.toString(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns true even after an IOException. onPostExecute judges the outcome from
            // content alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // The reply is compared as exact text: "1" opens the success screen with type, email
            // and password and closes this one, "2" means the email is taken, and anything else,
            // including null, is a failure. Calling equals on the literal avoids a
            // NullPointerException when content is null.
            if ("1".equals(content)) {
                Intent i = new Intent(getApplicationContext(), RegistrazioneSuccessoActivity.class);
                i.putExtra("login_come", tipo);
                i.putExtra("email", email);
                i.putExtra("password", password);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else if ("2".equals(content)) {
                Toast.makeText(context, "Email gi\u00e0 registrata.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Registrazione fallita. Riprovare.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
