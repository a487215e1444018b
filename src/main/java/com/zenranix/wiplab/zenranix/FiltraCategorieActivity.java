/*
 * Shows ten category switches, loads their labels from the server, sends the chosen on/off set
 * back to it, and mirrors a saved choice into the shared preferences `HomeActivity.settings` under
 * keys `categ_1` to `categ_10`. `onCreate` restores each switch from those preferences and, when a
 * network is up, starts `OttieniListaCategorieFiltri`. That task shows the switches and the save
 * button only if the reply splits into at least ten comma-separated parts. The save button starts
 * `AggiornaFiltri`, which snapshots the switches into the `a1`..`a10` fields on the UI thread,
 * posts them with the user id in the background, and writes the preferences only when a reply body
 * came back. Back navigation returns to `DatiPersonaliActivity` or `HomeActivity`, depending on
 * the `view_prec` extra.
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
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FiltraCategorieActivity extends Activity
{
    /**
     * Each `categ_N_txt` label pairs by number with switch `categ_N`, and label N receives the
     * N-th comma-separated name from the server.
     */
    public TextView categ_1_txt, categ_2_txt, categ_3_txt, categ_4_txt, categ_5_txt, categ_6_txt, categ_7_txt, categ_8_txt, categ_9_txt, categ_10_txt, titolo_testata, txt_categorie, filtro_citta, txt_back, personalizz_txt;
    private RelativeLayout back, salva_filtri;
    private Boolean logged = false;
    private ImageView back_arrow;
    public Typeface font;
    /**
     * `a1`..`a10` hold "1" or "0" for switches 1 to 10, taken in `onPreExecute`, so the post and
     * the preference writes use one snapshot even if a switch changes mid-request. `content` is
     * the save reply, and null there means the save failed. `View_prec` picks the back target.
     */
    private String View_prec, id_utente, logged_as, regione_scelta = "Tutte", stringa_categorie, content, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10;
    /**
     * Holds the category reply split on commas; only indexes 0 to 9 are read, and only after the
     * length check.
     */
    private String[] Categ;
    private SwitchButton categ_1, categ_2, categ_3, categ_4, categ_5, categ_6, categ_7, categ_8, categ_9, categ_10;
    /**
     * Shared by both tasks: created through `runOnUiThread` from inside `doInBackground` and
     * dismissed in `onPostExecute`.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Portrait is locked only when the `isTablet` resource is true; phones keep their default
        // orientation.
        if (tabletSize) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        setContentView(R.layout.activity_filtra_categorie);
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // Missing string extras come back null and are replaced by "Home" and "Tutte". Without any
        // extras, `regione_scelta` keeps its field initializer "Tutte".
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec = extras.getString("view_prec");
            logged_as = extras.getString("login_come");
            regione_scelta = extras.getString("regione_scelta");
            if (View_prec == null) { View_prec = "Home"; } if (regione_scelta == null) { regione_scelta = "Tutte"; }
        } else { View_prec = "Home"; }
        // The stored `logged_as` replaces whatever the extra supplied. `id_utente` may be null if
        // never stored, and it is posted as is with each save.
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);

        back = (RelativeLayout) findViewById(R.id.back);
        salva_filtri = (RelativeLayout) findViewById(R.id.salva_filtri);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint on the back arrow, the same reset the delayed runnable in
        // `onBackPressed` performs after the pressed tint.
        back_arrow.getBackground().setColorFilter(null);
        txt_back = (TextView) findViewById(R.id.indietro);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        personalizz_txt = (TextView) findViewById(R.id.personalizza_area_txt);
        categ_1_txt = (TextView) findViewById(R.id.categ_1_txt);
        categ_2_txt = (TextView) findViewById(R.id.categ_2_txt);
        categ_3_txt = (TextView) findViewById(R.id.categ_3_txt);
        categ_4_txt = (TextView) findViewById(R.id.categ_4_txt);
        categ_5_txt = (TextView) findViewById(R.id.categ_5_txt);
        categ_6_txt = (TextView) findViewById(R.id.categ_6_txt);
        categ_7_txt = (TextView) findViewById(R.id.categ_7_txt);
        categ_8_txt = (TextView) findViewById(R.id.categ_8_txt);
        categ_9_txt = (TextView) findViewById(R.id.categ_9_txt);
        categ_10_txt = (TextView) findViewById(R.id.categ_10_txt);

        categ_1 = (SwitchButton) findViewById(R.id.categ_1);
        categ_2 = (SwitchButton) findViewById(R.id.categ_2);
        categ_3 = (SwitchButton) findViewById(R.id.categ_3);
        categ_4 = (SwitchButton) findViewById(R.id.categ_4);
        categ_5 = (SwitchButton) findViewById(R.id.categ_5);
        categ_6 = (SwitchButton) findViewById(R.id.categ_6);
        categ_7 = (SwitchButton) findViewById(R.id.categ_7);
        categ_8 = (SwitchButton) findViewById(R.id.categ_8);
        categ_9 = (SwitchButton) findViewById(R.id.categ_9);
        categ_10 = (SwitchButton) findViewById(R.id.categ_10);

        // Switches start from the last successfully saved state; a key never written reads as off.
        categ_1.setChecked(HomeActivity.settings.getBoolean("categ_1", false));
        categ_2.setChecked(HomeActivity.settings.getBoolean("categ_2", false));
        categ_3.setChecked(HomeActivity.settings.getBoolean("categ_3", false));
        categ_4.setChecked(HomeActivity.settings.getBoolean("categ_4", false));
        categ_5.setChecked(HomeActivity.settings.getBoolean("categ_5", false));
        categ_6.setChecked(HomeActivity.settings.getBoolean("categ_6", false));
        categ_7.setChecked(HomeActivity.settings.getBoolean("categ_7", false));
        categ_8.setChecked(HomeActivity.settings.getBoolean("categ_8", false));
        categ_9.setChecked(HomeActivity.settings.getBoolean("categ_9", false));
        categ_10.setChecked(HomeActivity.settings.getBoolean("categ_10", false));

        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        SetFont();

        // Offline, all ten switches and the save button are hidden, so nothing can be saved.
        // Online, the list task makes them visible once ten labels arrive.
        if (checkInternetConnection()) new OttieniListaCategorieFiltri().execute();
        else
        {
            Toast.makeText(FiltraCategorieActivity.this, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
            categ_1.setVisibility(View.GONE); categ_2.setVisibility(View.GONE); categ_3.setVisibility(View.GONE); categ_4.setVisibility(View.GONE); categ_5.setVisibility(View.GONE);
            categ_6.setVisibility(View.GONE); categ_7.setVisibility(View.GONE); categ_8.setVisibility(View.GONE); categ_9.setVisibility(View.GONE); categ_10.setVisibility(View.GONE);
            salva_filtri.setVisibility(View.GONE);
        }
        ListenerTastoBack();
        ListenerSalva();
    }

    /**
     * Connectivity is checked again at click time, because the network may have dropped since
     * `onCreate`.
     */
    public void ListenerSalva()
    {
        salva_filtri.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInternetConnection()) Toast.makeText(getApplicationContext(), "Non è stato possibile aggiornare i filtri.", Toast.LENGTH_SHORT).show();
                else new AggiornaFiltri().execute();
            } // Fine OnClick
        }); // Fine OnClick Listener
    }

    public void SetFont()
    {
        titolo_testata.setTypeface(font);
        personalizz_txt.setTypeface(font);
        categ_1_txt.setTypeface(font);
        categ_2_txt.setTypeface(font);
        categ_3_txt.setTypeface(font);
        categ_4_txt.setTypeface(font);
        categ_5_txt.setTypeface(font);
        categ_6_txt.setTypeface(font);
        categ_7_txt.setTypeface(font);
        categ_8_txt.setTypeface(font);
        categ_9_txt.setTypeface(font);
        categ_10_txt.setTypeface(font);
    }

    @Override
    public void onBackPressed()
    {
        // Both branches forward the login flag and `logged_as`, then finish this activity, so it
        // leaves the back stack whichever target is chosen.
        if(View_prec.equals("DatiPersonali")) { Intent i = new Intent(getApplicationContext(), DatiPersonaliActivity.class); i.putExtra("flag_log", logged);  i.putExtra("login_come", logged_as); startActivityForResult(i, 200); overridePendingTransition (R.anim.fade_in, R.anim.fade_out); finish(); }
        else { Intent i = new Intent(getApplicationContext(), HomeActivity.class); i.putExtra("flag_log", logged);  i.putExtra("login_come", logged_as); startActivityForResult(i, 200); overridePendingTransition (R.anim.fade_in, R.anim.fade_out); finish(); }
        // After 150 ms, clears the darkening tint that `ListenerTastoBack` applied to the arrow.
        // It is posted on a `Handler` built on the UI thread, so it runs there as well.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FiltraCategorieActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() { back_arrow.getBackground().setColorFilter(null); }
                });
            }
        },150);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key is consumed here and routed through `onBackPressed`, so both back
        // paths share the same navigation; other keys keep default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack()
    {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A `MULTIPLY` tint with grey darkens the arrow as visual press feedback before
                // navigating.
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    private boolean checkInternetConnection()
    {
        android.net.ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and is both available and connected; no
        // active network gives false.
        if(!(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())) return false;
        else return true;
    }

    /**
     * Posts the ten switch states for `id_utente` to the server and, on a reply, stores them
     * locally; runs once per save click.
     */
    public class AggiornaFiltri extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // Each value is then set to "1" when its switch is checked and "0" otherwise.
            a1 = ""; a2 = ""; a3 = ""; a4 = ""; a5 = ""; a6 = ""; a7 = ""; a8 = ""; a9 = ""; a10 = "";
            if(categ_1.isChecked()) a1 = "1"; else a1 = "0"; if(categ_2.isChecked()) a2 = "1"; else a2 = "0";if(categ_3.isChecked()) a3 = "1"; else a3 = "0"; if(categ_4.isChecked()) a4 = "1"; else a4 = "0";
            if(categ_5.isChecked()) a5 = "1"; else a5 = "0"; if(categ_6.isChecked()) a6 = "1"; else a6 = "0";if(categ_7.isChecked()) a7 = "1"; else a7 = "0"; if(categ_8.isChecked()) a8 = "1"; else a8 = "0";
            if(categ_9.isChecked()) a9 = "1"; else a9 = "0"; if(categ_10.isChecked()) a10 = "1"; else a10 = "0";
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // `doInBackground` runs on a worker thread, so the progress dialog must be created on
            // the UI thread through `runOnUiThread`.
            runOnUiThread( new Runnable() {
                public void run() { progressDialog = ProgressDialog.show(FiltraCategorieActivity.this, "Attendi", "Salvando le impostazioni...", true); }
            });
            // Reset to null so that a reply from an earlier save cannot make a failed request look
            // successful; every caught exception leaves it null.
            content = null;
            try {
                // Relaxes `StrictMode` on the current thread so network calls on it are not
                // flagged.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://www.backend.example/programma/app/filtro_categorie.php?");
                // The form body carries `a1`..`a10`, `id_utente` and `chiave`. For example, with
                // only switches 1 and 3 on it sends a1=1, a2=0, a3=1, a4..a10=0.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); nameValuePairs.add(new BasicNameValuePair("a1",a1));nameValuePairs.add(new BasicNameValuePair("a2",a2));
                nameValuePairs.add(new BasicNameValuePair("a3",a3));nameValuePairs.add(new BasicNameValuePair("a4",a4));nameValuePairs.add(new BasicNameValuePair("a5",a5));
                nameValuePairs.add(new BasicNameValuePair("a6",a6));nameValuePairs.add(new BasicNameValuePair("a7",a7));nameValuePairs.add(new BasicNameValuePair("a8",a8));
                nameValuePairs.add(new BasicNameValuePair("a9",a9));nameValuePairs.add(new BasicNameValuePair("a10",a10));nameValuePairs.add(new BasicNameValuePair("id_utente",id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave","API_KEY_PLACEHOLDER"));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs)); Log.d("AAAA link=", post.toString());
                HttpResponse response = client.execute(post); HttpEntity entity = response.getEntity(); content = EntityUtils.toString(entity);
            } catch (UnsupportedEncodingException e1) { e1.printStackTrace(); } catch (ClientProtocolException e2) { e2.printStackTrace();} catch (IOException e3) { e3.printStackTrace(); }
            // Returns true in every case; the outcome is decided by whether `content` is null, not
            // by this value.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Any reply body counts as success here; its text and the HTTP status are not
            // examined.
            progressDialog.dismiss();
            // Not saved on the server: the filters kept here stay as they were
            if (content == null) { Toast.makeText(getApplicationContext(), "Salvataggio non riuscito. Riprovare.", Toast.LENGTH_SHORT).show(); return; }
            // "0" stores false and any other value stores true, each through its own `commit`. For
            // example, a3="1" writes `categ_3`=true, which `onCreate` later reads back.
            if(a1.equals("0")) HomeActivity.settings.edit().putBoolean("categ_1", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_1", true).commit();
            if(a2.equals("0")) HomeActivity.settings.edit().putBoolean("categ_2", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_2", true).commit();
            if(a3.equals("0")) HomeActivity.settings.edit().putBoolean("categ_3", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_3", true).commit();
            if(a4.equals("0")) HomeActivity.settings.edit().putBoolean("categ_4", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_4", true).commit();
            if(a5.equals("0")) HomeActivity.settings.edit().putBoolean("categ_5", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_5", true).commit();
            if(a6.equals("0")) HomeActivity.settings.edit().putBoolean("categ_6", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_6", true).commit();
            if(a7.equals("0")) HomeActivity.settings.edit().putBoolean("categ_7", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_7", true).commit();
            if(a8.equals("0")) HomeActivity.settings.edit().putBoolean("categ_8", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_8", true).commit();
            if(a9.equals("0")) HomeActivity.settings.edit().putBoolean("categ_9", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_9", true).commit();
            if(a10.equals("0")) HomeActivity.settings.edit().putBoolean("categ_10", false).commit(); else HomeActivity.settings.edit().putBoolean("categ_10", true).commit();
            Toast.makeText(getApplicationContext(), "Filtri salvati con successo.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the comma-separated category names, fills the ten labels and reveals the switches
     * with the save button; started once from `onCreate` when online.
     */
    public class OttieniListaCategorieFiltri extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void... arg0) {
            runOnUiThread( new Runnable() {
                public void run() { progressDialog = ProgressDialog.show(FiltraCategorieActivity.this, "Attendi", "Caricamento in corso...", true); }
            });
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://www.backend.example/programma/app/categorie2.php");
                // On any caught exception `stringa_categorie` keeps its earlier value, which is
                // null on first run, and `onPostExecute` treats null as failure.
                HttpResponse response = client.execute(post); HttpEntity entity = response.getEntity(); stringa_categorie = EntityUtils.toString(entity);
                Log.d("Categorie", "= " + stringa_categorie);
            } catch (UnsupportedEncodingException e1) { e1.printStackTrace(); } catch (ClientProtocolException e2) { e2.printStackTrace();} catch (IOException e3) { e3.printStackTrace(); }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Request failed: nothing to show
            if (stringa_categorie == null) { progressDialog.dismiss(); return; }
            // For example, "A,B,C,D,E,F,G,H,I,J" gives ten labels. `split` drops trailing empty
            // parts, so "A,B,C,D,E,F,G,H,I," gives nine and is rejected, leaving the controls as
            // they were. Parts beyond the tenth are ignored.
            Categ = stringa_categorie.split(",");
            if (Categ.length < 10) { progressDialog.dismiss(); return; }
            categ_1_txt.setText(Categ[0]); categ_2_txt.setText(Categ[1]); categ_3_txt.setText(Categ[2]); categ_4_txt.setText(Categ[3]); categ_5_txt.setText(Categ[4]);
            categ_6_txt.setText(Categ[5]); categ_7_txt.setText(Categ[6]); categ_8_txt.setText(Categ[7]); categ_9_txt.setText(Categ[8]); categ_10_txt.setText(Categ[9]);
            categ_1.setVisibility(View.VISIBLE); categ_2.setVisibility(View.VISIBLE); categ_3.setVisibility(View.VISIBLE); categ_4.setVisibility(View.VISIBLE); categ_5.setVisibility(View.VISIBLE);
            categ_6.setVisibility(View.VISIBLE); categ_7.setVisibility(View.VISIBLE); categ_8.setVisibility(View.VISIBLE); categ_9.setVisibility(View.VISIBLE); categ_10.setVisibility(View.VISIBLE);
            salva_filtri.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }
}
