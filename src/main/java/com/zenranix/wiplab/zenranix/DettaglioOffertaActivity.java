/*
 * Shows one company's details, its current offers and its reviews, and lets a signed-in user mark
 * the company as a favourite. The opening screen supplies the header values and the search context
 * (keyword, category, place, list position) as extras. These are carried unchanged into every
 * screen opened from here and back to the list that opened it. CaricaDettaglio posts to the
 * details script through Invia and parses the reply into header fields, offer views and review
 * views. The favourite switch sends its state through AggiornaPreferito. ImpostaPreferito instead
 * changes the switch without sending anything, by raising aggiorna_switch around setChecked.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;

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

public class DettaglioOffertaActivity extends Activity {

    private Context context = this;
    private ProgressDialog progressDialog;
    private RelativeLayout back;
    private ImageView back_arrow, immagine_azienda;
    private TextView titolo_testata, via_azienda, descrizione_azienda;
    private LinearLayout lista_offerte, lista_recensioni;
    private SwitchButton preferiti_switch;
    private Typeface font;
    public Boolean logged = false;
    /**
     * View_prec names the screen to return to. It picks onBackPressed's target and is forwarded
     * unchanged to the offer and review screens.
     */
    private String logged_as, id_utente, id_azienda, nome_azienda, via, preferiti, offerte, View_prec,
            parola_chiave, id_categoria, dove, content, valore;
    /**
     * List position of this company on the calling screen, handed back so that list can be rebuilt
     * at the same place.
     */
    private int posizione;
    /**
     * Comma-terminated list of offer titles built while parsing and passed to the review screen.
     * For example, offers "Pizza" and "Cena" give "Pizza,Cena,".
     */
    private String titoli_offerte = "";
    /**
     * Guard read by the switch listener. While it is true, a checked change comes from code and is
     * not sent to the server.
     */
    private boolean aggiorna_switch = false;
    /**
     * Reviews in parsing order. The index captured by each review's click listener points into
     * this list.
     */
    private ArrayList<RecensRowModel> ListaRecensioni = new ArrayList<RecensRowModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dettaglio_offerta);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            id_azienda = extras.getString("id_azienda");
            nome_azienda = extras.getString("nome_azienda");
            via = extras.getString("via");
            preferiti = extras.getString("preferiti");
            offerte = extras.getString("offerte");
            View_prec = extras.getString("view_prec");
            // getInt returns 0 when the key is missing.
            posizione = extras.getInt("posizione");
            parola_chiave = extras.getString("parola_chiave");
            id_categoria = extras.getString("id_categoria");
            dove = extras.getString("dove");
        }
        // Without view_prec, back falls through to HomeActivity. The default also keeps the equals
        // calls on View_prec from meeting null.
        if (View_prec == null) {
            View_prec = "Home";
        }
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);

        back = (RelativeLayout) findViewById(R.id.back);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.getBackground().setColorFilter(null);
        immagine_azienda = (ImageView) findViewById(R.id.immagine_azienda);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        via_azienda = (TextView) findViewById(R.id.via_azienda);
        descrizione_azienda = (TextView) findViewById(R.id.descrizione_azienda);
        lista_offerte = (LinearLayout) findViewById(R.id.lista_offerte);
        lista_recensioni = (LinearLayout) findViewById(R.id.lista_recensioni);
        preferiti_switch = (SwitchButton) findViewById(R.id.preferiti_switch);

        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        titolo_testata.setTypeface(font);
        titolo_testata.setText(nome_azienda);
        via_azienda.setText(via);
        // Shows the favourite state handed in by the caller without sending it. The server's value
        // replaces it once the details arrive.
        ImpostaPreferito("1".equals(preferiti));

        ListenerTastoBack();
        ListenerPreferiti();

        // When offline nothing is requested, and the header keeps the values from the extras.
        if (checkInternetConnection()) {
            new CaricaDettaglio().execute();
        } else {
            Toast.makeText(this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isOspite() {
        // A null login counts as a guest, so callers need no separate null check.
        return logged_as == null || logged_as.equals("utente_ospite");
    }

    // Cambia lo stato dello switch senza inviarlo al server
    private void ImpostaPreferito(boolean checked) {
        // setChecked calls the change listener before it returns, so the flag is raised first and
        // lowered after. Without it, restoring the switch would send a request of its own.
        aggiorna_switch = true;
        preferiti_switch.setChecked(checked);
        aggiorna_switch = false;
    }

    public void ListenerPreferiti() {
        preferiti_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (aggiorna_switch) {
                    return;
                }
                if (isOspite()) {
                    Toast.makeText(context, "Effettua il login per aggiungere un preferito.", Toast.LENGTH_SHORT).show();
                    // The switch is flipped back through ImpostaPreferito so it shows the
                    // unchanged state, and the reverting change is not sent.
                    ImpostaPreferito(!isChecked);
                } else if (checkInternetConnection()) {
                    // valore is read by AggiornaPreferito on its worker thread, so it must be set
                    // before execute. preferiti changes at once, so screens opened afterwards get
                    // the new state even before the server answers.
                    valore = isChecked ? "1" : "0";
                    preferiti = valore;
                    new AggiornaPreferito().execute();
                } else {
                    Toast.makeText(context, "Nessuna connessione.", Toast.LENGTH_SHORT).show();
                    ImpostaPreferito(!isChecked);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // Each origin gets the extras needed to rebuild its list: search results get the query and
        // position, favourites get the position. Any other value opens HomeActivity.
        if (View_prec.equals("RisultatiRicerca")) {
            i = new Intent(getApplicationContext(), RisultatiRicerca.class);
            i.putExtra("parola_chiave", parola_chiave);
            i.putExtra("id_categoria", id_categoria);
            i.putExtra("dove", dove);
            i.putExtra("posizione", posizione);
        } else if (View_prec.equals("Preferiti")) {
            i = new Intent(getApplicationContext(), PreferitiActivity.class);
            i.putExtra("posizione", posizione);
        } else {
            i = new Intent(getApplicationContext(), HomeActivity.class);
        }
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ListenerTastoBack() {
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected.
        // No active network gives false.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Posts the pairs plus the chiave field as a URL-encoded form to the named script. It returns
     * the reply body, or null on IOException. It does network I/O, and both callers here invoke it
     * from doInBackground.
     */
    private String Invia(String script, List<NameValuePair> nameValuePairs) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://www.app-backend.example/programma/app/" + script);
            // Appends to the caller's list, so each call needs a freshly built list. Both callers
            // create one.
            nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the company details. The dialog blocks the screen from onPreExecute until the reply is
     * parsed in onPostExecute.
     */
    public class CaricaDettaglio extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DettaglioOffertaActivity.this, "Attendi", "Caricamento in corso...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id_azienda", id_azienda));
            nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
            // A null reply means the request failed, and onPostExecute returns right after closing
            // the dialog.
            content = Invia("dettaglio_azienda.php", nameValuePairs);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (content == null) {
                return;
            }
            // Righe: A$nome$via$descrizione$foto$preferito, O$id_offerta$titolo$descrizione$prezzo_in$prezzo_fn,
            // R$id_recensione$id_recensore$nome$stelle$testo$data$like$unlike
            for (String riga : content.split("##")) {
                // split takes a regular expression, so $ is escaped, while "##" needs no escaping.
                // The first field picks the kind of row, and the length check skips short or
                // unknown rows. split drops trailing empty fields, so a row ending in an empty
                // field can fall short of the check.
                final String[] ele = riga.split("\\$");
                if (ele[0].equals("A") && ele.length >= 6) {
                    nome_azienda = ele[1];
                    via = ele[2];
                    titolo_testata.setText(nome_azienda);
                    via_azienda.setText(via);
                    descrizione_azienda.setText(ele[3]);
                    // Only the first of a comma-separated list of photo names is loaded;
                    // "a.jpg,b.jpg" loads a.jpg.
                    Picasso.with(context).load("http://www.app-backend.example/images/foto_aziende/" + ele[4].split(",")[0]).into(immagine_azienda);
                    preferiti = ele[5];
                    // Goes through ImpostaPreferito so the server's own state is not sent back as
                    // a change.
                    ImpostaPreferito(preferiti.equals("1"));
                } else if (ele[0].equals("O") && ele.length >= 6) {
                    titoli_offerte = titoli_offerte + ele[2] + ",";
                    TextView offerta = new TextView(context);
                    offerta.setTypeface(font);
                    offerta.setPadding(8, 16, 8, 16);
                    // Field 5 is the final price and field 4 the original. The row "O$7$Pizza$Con
                    // bibita$12$9" reads "Pizza: 9 € invece di 12 €" followed by the description.
                    offerta.setText(ele[2] + ": " + ele[5] + " \u20ac invece di " + ele[4] + " \u20ac\n" + ele[3]);
                    offerta.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // ele is a new final array for each row, so each view opens its own
                            // offer id and title.
                            ApriOfferta(ele[1], ele[2]);
                        }
                    });
                    lista_offerte.addView(offerta);
                } else if (ele[0].equals("R") && ele.length >= 9) {
                    RecensRowModel RigaRec = new RecensRowModel();
                    RigaRec.setIdRecensione(ele[1]);
                    RigaRec.setIdRecensore(ele[2]);
                    RigaRec.setNomeRec(ele[3]);
                    RigaRec.setStelleRec(ele[4]);
                    RigaRec.setRecensione(ele[5]);
                    RigaRec.setDataRec(ele[6]);
                    RigaRec.setLike(ele[7]);
                    RigaRec.setUnlike(ele[8]);
                    ListaRecensioni.add(RigaRec);
                    // Index of the review just appended, captured for this row's listener. It
                    // matches the review's place in ListaRecensioni because reviews are only ever
                    // appended.
                    final int posizione_rec = ListaRecensioni.size() - 1;
                    TextView recensione = new TextView(context);
                    recensione.setPadding(8, 16, 8, 16);
                    recensione.setText(RigaRec.getNomeRec() + " (" + RigaRec.getStelleRec() + "/5), " + RigaRec.getDataRec() + "\n"
                            + RigaRec.getRecensione() + "\nMi piace: " + RigaRec.getLike() + "  Non mi piace: " + RigaRec.getUnlike());
                    recensione.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ApriRecensione(posizione_rec);
                        }
                    });
                    lista_recensioni.addView(recensione);
                }
            }
        }
    }

    private void ApriOfferta(String id_offerta, String titolo_offerta) {
        // Guests get a message and stay here. Otherwise the full search and list context is
        // forwarded along with the offer.
        if (isOspite()) {
            Toast.makeText(context, "Effettua il login per ottenere il QrCode.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(getApplicationContext(), ConcludiAcquistoaActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("view_prec", View_prec);
        i.putExtra("id_azienda", id_azienda);
        i.putExtra("posizione", posizione);
        i.putExtra("id_offerta", id_offerta);
        i.putExtra("titolo_offerta", titolo_offerta);
        i.putExtra("indirizzo", via);
        i.putExtra("preferiti", preferiti);
        i.putExtra("offerte", offerte);
        i.putExtra("parola_chiave", parola_chiave);
        i.putExtra("id_categoria", id_categoria);
        i.putExtra("dove", dove);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void ApriRecensione(int posizione_rec) {
        // posizione_rec comes from a row's listener, so it always indexes a review added during
        // parsing.
        RecensRowModel tempValues = ListaRecensioni.get(posizione_rec);
        Intent i = new Intent(getApplicationContext(), DettaglioRecensioneActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        i.putExtra("view_prec", View_prec);
        // view_prec2 is set to this screen while view_prec keeps the list origin unchanged.
        i.putExtra("view_prec2", "DettaglioOfferta");
        i.putExtra("nomeRec", tempValues.getNomeRec());
        i.putExtra("stelleRec", tempValues.getStelleRec());
        i.putExtra("recensione", tempValues.getRecensione());
        i.putExtra("id_recens", tempValues.getIdRecensione());
        i.putExtra("id_recensore", tempValues.getIdRecensore());
        i.putExtra("id_azienda", id_azienda);
        i.putExtra("preferiti", preferiti);
        i.putExtra("via", via);
        i.putExtra("offerte", offerte);
        i.putExtra("parola_chiave", parola_chiave);
        i.putExtra("id_categoria", id_categoria);
        i.putExtra("dove", dove);
        i.putExtra("posizione", posizione);
        i.putExtra("posizione_rec", posizione_rec);
        i.putExtra("nome_azienda", nome_azienda);
        i.putExtra("titoli_offerte", titoli_offerte);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Runs without a progress dialog, so the screen stays usable while the request is pending.
     */
    public class AggiornaPreferito extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
            nameValuePairs.add(new BasicNameValuePair("id_azienda", id_azienda));
            nameValuePairs.add(new BasicNameValuePair("valore", valore));
            content = Invia("aggiungi_preferiti.php", nameValuePairs);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success needs the exact reply "1". A null reply or any other text shows the failure
            // message.
            if (content == null || !content.equals("1")) {
                Toast.makeText(context, "Operazione fallita. Riprovare.", Toast.LENGTH_SHORT).show();
            } else if (valore.equals("1")) {
                Toast.makeText(context, "Aggiunto ai preferiti.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Rimosso dai preferiti.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
