/*
 * Entry screen. It sets up the shared settings that other screens read and sends a user with no
 * stored login to LoginActivity. Otherwise it lists offers fetched from the server. logged_as
 * drives the rest: "Azienda" gets the company's own offers and company menu entries, "Utente" a
 * category-filtered list and user entries, and any other value the guest view with every category.
 * OttieniOfferte fills the form in onPreExecute, posts it in doInBackground and parses the reply
 * into ListaHome. HomeAdapter draws ListaHome and, on a tap, opens the matching detail screen.
 * Each menu entry, logout included, starts a new activity and finishes this one.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zenranix.wiplab.zenranix.cookie.MyCookie;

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

public class HomeActivity extends Activity {

    // Impostazioni condivise da tutte le schermate (preferenze "mydata")
    public static SharedPreferences settings;

    private Context context = this;
    private ProgressDialog progressDialog;
    private ListView list;
    private LinearLayout nav_menu;
    private TextView titolo_testata, no_result, menu_button, nome_cognome_nav, mail_utente_nav;
    private Typeface font;
    private Boolean logged = false;
    /**
     * True only when logged_as is "Azienda". It selects the script, the form fields, the row
     * model, the row layout text and the detail screen.
     */
    private boolean azienda;
    private String logged_as, id_utente, content;
    /**
     * Holds HomeAzRowModel items for a company and HomeRowModel items otherwise. The adapter casts
     * by the same azienda flag, so the list must never mix the two.
     */
    private ArrayList<Object> ListaHome = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any settings read below and before other screens use the static field.
        settings = getSharedPreferences("mydata", MODE_PRIVATE);
        MyCookie.initSharedPreferences(this);

        // Chiavi che le altre schermate leggono e poi usano direttamente
        if (!settings.contains("offerte_salvate")) {
            // commit writes synchronously, so both keys exist before this screen or any other goes
            // on.
            settings.edit().putString("offerte_salvate", "").commit();
        }
        if (!settings.contains("foto_azienda")) {
            settings.edit().putString("foto_azienda", "").commit();
        }

        logged_as = settings.getString("logged_as", null);
        // With no stored login, this goes to LoginActivity and returns before setContentView, so
        // none of the view setup below runs.
        if (logged_as == null) {
            Intent i = new Intent(HomeActivity.this, LoginActivity.class);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            return;
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_home);

        logged = settings.getBoolean("logged", false);
        id_utente = settings.getString("id_utente", null);
        // logged_as cannot be null here because of the early return above.
        azienda = logged_as.equals("Azienda");

        list = (ListView) findViewById(R.id.lista_home);
        nav_menu = (LinearLayout) findViewById(R.id.nav_menu);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        no_result = (TextView) findViewById(R.id.no_result);
        menu_button = (TextView) findViewById(R.id.menu_button);
        nome_cognome_nav = (TextView) findViewById(R.id.nome_cognome_nav);
        mail_utente_nav = (TextView) findViewById(R.id.mail_utente_nav);

        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        titolo_testata.setTypeface(font);
        no_result.setTypeface(font);
        nome_cognome_nav.setTypeface(font);

        ImpostaMenu();

        if (checkInternetConnection()) {
            new OttieniOfferte().execute();
        } else {
            Toast.makeText(this, "Controlla la connessione.", Toast.LENGTH_SHORT).show();
        }
    }

    public void ImpostaMenu() {
        // Any logged_as other than "Utente" and "Azienda" is shown as a guest.
        boolean utente = logged_as.equals("Utente");

        if (azienda) {
            nome_cognome_nav.setText(settings.getString("nome_att", ""));
        } else if (utente) {
            nome_cognome_nav.setText(settings.getString("nome", "") + " " + settings.getString("cognome", ""));
        } else {
            nome_cognome_nav.setText("Ospite");
        }
        mail_utente_nav.setText(settings.getString("email", ""));

        menu_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE. An INVISIBLE menu counts as not visible and
                // becomes VISIBLE.
                nav_menu.setVisibility(nav_menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Login shows only for guests. The personal-data entry opens the company profile for a
        // company and the personal-data screen for a user.
        VoceMenu(R.id.txt_login, !utente && !azienda, LoginActivity.class);
        VoceMenu(R.id.txt_dati_pers, utente || azienda, azienda ? ProfiloAziendaActivity.class : DatiPersonaliActivity.class);
        VoceMenu(R.id.txt_preferiti, utente, PreferitiActivity.class);
        VoceMenu(R.id.txt_recensioni, utente, MieRecensioniActivity.class);
        VoceMenu(R.id.txt_crediti, utente, CreditiActivity.class);
        VoceMenu(R.id.txt_offerte_salvate, utente, OfferteSalvateActivity.class);
        VoceMenu(R.id.txt_categorie, utente, FiltraCategorieActivity.class);
        VoceMenu(R.id.txt_add_offerta, azienda, InserisciOffertaActivity.class);
        VoceMenu(R.id.txt_scan_qrcode, azienda, ScanQrCodeActivity.class);
        VoceMenu(R.id.txt_scansionate, azienda, ScansionatiActivity.class);
        VoceMenu(R.id.txt_dati_aziendali, azienda, DatiAziendaliActivity.class);
        // Search and the how-it-works page show for every kind of login.
        VoceMenu(R.id.txt_ricerca, true, RicercaActivity.class);
        VoceMenu(R.id.txt_come_funziona, true, ComeFunzionaActivity.class);

        TextView txt_logout = (TextView) findViewById(R.id.txt_logout);
        txt_logout.setTypeface(font);
        txt_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyCookie.destroyAllCookies(HomeActivity.this);
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     * Sets font, visibility and click action together. A hidden entry keeps its listener, but a
     * GONE view cannot be tapped.
     */
    private void VoceMenu(int id, boolean visibile, final Class<?> schermata) {
        TextView voce = (TextView) findViewById(id);
        voce.setTypeface(font);
        voce.setVisibility(visibile ? View.VISIBLE : View.GONE);
        voce.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), schermata);
                i.putExtra("flag_log", logged);
                i.putExtra("login_come", logged_as);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on back and still passes the event on to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    public class OttieniOfferte extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created with each task instance, so running the task again does not resend old fields.
         */
        private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(HomeActivity.this, "Attendi", "Caricamento in corso...", true);
            if (azienda) {
                // For a company login, id_utente holds the company's id, which is sent here as
                // id_azienda.
                nameValuePairs.add(new BasicNameValuePair("id_azienda", id_utente));
            } else {
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                // Un ospite vede tutte le categorie
                boolean ospite = !logged_as.equals("Utente");
                // Sends c1 to c10. For a user, each value comes from the settings key categ_i,
                // defaulting to on. For example, categ_3 false with the rest unset gives c3=0 and
                // 1 for the others. A guest sends 1 for all ten.
                for (int i = 1; i <= 10; i++) {
                    boolean attiva = ospite || settings.getBoolean("categ_" + i, true);
                    nameValuePairs.add(new BasicNameValuePair("c" + i, attiva ? "1" : "0"));
                }
            }
            nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                // The script is chosen by login kind. The form was already filled in onPreExecute
                // on the UI thread.
                HttpPost httpPost = new HttpPost(azienda
                        ? "http://www.app-backend.example/programma/app/home_azienda.php"
                        : "http://www.app-backend.example/programma/app/home.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // content stays null if the first request fails, and onPostExecute then shows an
                // empty list.
                content = EntityUtils.toString(entity);
                Log.d("AAAA HOME", content);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Cleared before parsing so a repeated load does not add to the old rows.
            ListaHome.clear();
            if (content != null) {
                for (String riga : content.split("##")) {
                    String[] ele = riga.split("\\$");
                    // A company row needs at least 11 fields and a user row 13; shorter rows are
                    // skipped. An empty reply splits into one empty row of length 1, so nothing is
                    // added and the no-result text shows.
                    if (azienda && ele.length >= 11) {
                        // id_offerta$titolo$descrizione$prezzo_in$prezzo_fn$attivo$passaggi$visualizzazioni$totale$foto$scadenza
                        HomeAzRowModel RigaAz = new HomeAzRowModel();
                        RigaAz.setIdOfferta(ele[0]);
                        RigaAz.setTitolo(ele[1]);
                        RigaAz.setSottotitolo(ele[2]);
                        RigaAz.setPrezzoIniziale(ele[3]);
                        RigaAz.setPrezzoFin(ele[4]);
                        RigaAz.setAttivo(ele[5]);
                        RigaAz.setPassaggi(ele[6]);
                        RigaAz.setVisualizzazioni(ele[7]);
                        RigaAz.setTotale(ele[8]);
                        RigaAz.setImmagine(ele[9]);
                        RigaAz.setDataScadenza(ele[10]);
                        // The company id comes from the login, not from the row, and is passed on
                        // to the offer detail screen.
                        RigaAz.setIdAzienda(id_utente);
                        ListaHome.add(RigaAz);
                    } else if (!azienda && ele.length >= 13) {
                        // id_azienda$nome$via$foto$stelle$preferiti$num_offerte$offerte$titolo$prezzo_in$prezzo_fn$attivazioni$id_ultima_offerta
                        HomeRowModel RigaHome = new HomeRowModel();
                        RigaHome.setIdAzienda(ele[0]);
                        RigaHome.setNomeAzienda(ele[1]);
                        RigaHome.setSottotitolo(ele[2]);
                        RigaHome.setImmagine(ele[3]);
                        RigaHome.setStelle(ele[4]);
                        RigaHome.setPreferiti(ele[5]);
                        RigaHome.setNumOfferte(ele[6]);
                        RigaHome.setOfferte(ele[7]);
                        RigaHome.setTitolo(ele[8]);
                        RigaHome.setPrezzoIniziale(ele[9]);
                        RigaHome.setPrezzoFin(ele[10]);
                        RigaHome.setAttivazioni(ele[11]);
                        RigaHome.setIdUltimaOfferta(ele[12]);
                        ListaHome.add(RigaHome);
                    }
                }
            }
            no_result.setVisibility(ListaHome.isEmpty() ? View.VISIBLE : View.GONE);
            // A new adapter is set after every load, so the list always reflects the current
            // ListaHome.
            list.setAdapter(new HomeAdapter());
        }
    }

    public class HomeAdapter extends BaseAdapter {

        /**
         * Created once per adapter and reused for every row.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount() {
            return ListaHome.size();
        }

        /**
         * Returns the position itself, not the model. Code that needs the data reads ListaHome
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a fresh row on every call, so no earlier row state,
            // such as filled stars, carries over.
            View vi = inflater.inflate(R.layout.riga_home, null);
            TextView titolo = (TextView) vi.findViewById(R.id.nome_esperienza);
            TextView sottotitolo = (TextView) vi.findViewById(R.id.provincia_esperienza);
            TextView prezzo = (TextView) vi.findViewById(R.id.price);
            TextView attivazioni = (TextView) vi.findViewById(R.id.attivazioni);
            ImageView immagine = (ImageView) vi.findViewById(R.id.copertina_esperienza);
            titolo.setTypeface(font);
            prezzo.setTypeface(font);
            vi.findViewById(R.id.consigliato).setVisibility(View.GONE);

            String foto;
            if (azienda) {
                HomeAzRowModel tempValues = (HomeAzRowModel) ListaHome.get(position);
                titolo.setText(tempValues.getTitolo());
                String stato = tempValues.getAttivo();
                // "1" shows Attiva, "0" shows Non attiva, and any other status shows In revisione.
                sottotitolo.setText(stato.equals("1") ? "Attiva" : stato.equals("0") ? "Non attiva" : "In revisione");
                prezzo.setText(tempValues.getPrezzoFin());
                attivazioni.setText(tempValues.getPassaggi() + " attivazioni");
                foto = tempValues.getImmagine();
            } else {
                HomeRowModel tempValues = (HomeRowModel) ListaHome.get(position);
                titolo.setText(tempValues.getTitolo());
                sottotitolo.setText(tempValues.getNomeAzienda() + ", " + tempValues.getSottotitolo());
                prezzo.setText(tempValues.getPrezzoFin());
                attivazioni.setText(tempValues.getAttivazioni() + " attivazioni");
                // Only a single digit from 1 to 5 fills stars. "3" fills stella1 to stella3, while
                // "0", "4.5" or an empty value leaves all five as laid out.
                int stelle = tempValues.getStelle().matches("[1-5]") ? Integer.parseInt(tempValues.getStelle()) : 0;
                int[] id_stelle = {R.id.stella1, R.id.stella2, R.id.stella3, R.id.stella4, R.id.stella5};
                for (int s = 0; s < stelle; s++) {
                    vi.findViewById(id_stelle[s]).setBackgroundResource(R.drawable.star_full);
                }
                foto = tempValues.getImmagine();
            }
            // Only the first of a comma-separated list of photo names is loaded; "a.jpg,b.jpg"
            // loads a.jpg.
            Picasso.with(context).load("http://www.app-backend.example/images/foto_aziende/" + foto.split(",")[0]).into(immagine);

            vi.findViewById(R.id.riga_home_cont).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // position is final for each call, so each row's listener opens its own item.
                    onItemClick(position);
                }
            });
            return vi;
        }

        public void onItemClick(int mPosition) {
            Intent i1;
            // Company rows open the company offer detail with the offer id and status. User rows
            // open DettaglioOffertaActivity with "Home" as view_prec and the list position.
            if (azienda) {
                HomeAzRowModel tempValues = (HomeAzRowModel) ListaHome.get(mPosition);
                i1 = new Intent(getApplicationContext(), DettaglioOffertaAziendaActivity.class);
                i1.putExtra("id_offerta", tempValues.getIdOfferta());
                i1.putExtra("id_azienda", tempValues.getIdAzienda());
                i1.putExtra("stato_off", tempValues.getAttivo());
            } else {
                HomeRowModel tempValues = (HomeRowModel) ListaHome.get(mPosition);
                i1 = new Intent(getApplicationContext(), DettaglioOffertaActivity.class);
                i1.putExtra("view_prec", "Home");
                i1.putExtra("posizione", mPosition);
                i1.putExtra("id_azienda", tempValues.getIdAzienda());
                i1.putExtra("nome_azienda", tempValues.getNomeAzienda());
                i1.putExtra("via", tempValues.getSottotitolo());
                i1.putExtra("preferiti", tempValues.getPreferiti());
                i1.putExtra("offerte", tempValues.getOfferte());
                i1.putExtra("id_utente", id_utente);
            }
            i1.putExtra("flag_log", logged);
            i1.putExtra("login_come", logged_as);
            startActivityForResult(i1, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }
}
