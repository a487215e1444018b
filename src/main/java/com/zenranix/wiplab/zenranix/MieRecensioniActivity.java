/*
 * Shows the signed-in user's reviews in a list fetched from a server, each time the screen opens
 * or the refresh icon is tapped while a connection is available. onCreate reads the caller's
 * extras and shared preferences, then starts OttieniMieRecensioni. That task POSTs the user id in
 * the background, keeps the raw reply in content, and in onPostExecute splits it into RecRowModel
 * rows handed to MieRecensioniAdapter. Tapping a row opens either the write-review screen or the
 * review-detail screen, depending on the row's star value. The back button or the header arrow
 * returns to the screen named by View_prec, and each of these navigations finishes this activity;
 * posizione carries the list position in and out so the list can reopen at the same row.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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

public class MieRecensioniActivity extends Activity {

    private String logged_as;
    /**
     * Name of the screen that opened this one: "DatiPersonali" sends the user back there on back,
     * and any other value sends them home; it defaults to "Home".
     */
    private String View_prec;
    /**
     * Login flag taken from the extras and forwarded unchanged in every intent this activity
     * starts.
     */
    private Boolean logged = false;
    private ListView list;
    /**
     * Rows parsed from the latest response; onItemClick reads them by index, so this must stay the
     * same list the adapter shows.
     */
    private ArrayList<RecRowModel> ListaRec;
    private MieRecensioniActivity.MieRecensioniAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Raw response body written by doInBackground and read by onPostExecute; it stays null until a
     * request succeeds, and a failed refresh leaves the previous body in place.
     */
    private String content;
    private ImageView back_arrow;
    private RelativeLayout back;
    private String id_utente;
    private Context context = this;
    /**
     * Row index from the incoming "posizione" extra, used to scroll the list after loading;
     * onItemClick overwrites it with the tapped row before passing it on.
     */
    private int posizione;
    private ImageView refresh_button;

    public TextView titolo_testata;
    public Typeface font;
    public TextView no_rec;

    public TextView nome_cognome_nav;
    public TextView mail_utente_nav;
    public TextView titolo_nav;
    public TextView titolo_esperienza;

    public TextView txt_dati_pers;
    public TextView txt_preferiti;
    public TextView txt_recensioni;
    public TextView txt_add_offerta;
    public TextView txt_crediti;
    public TextView txt_offerte_salvate;
    public TextView txt_logout;
    public TextView txt_categorie;
    public TextView txt_scansionate;
    public TextView txt_come_funziona;
    public TextView txt_scan_qrcode;
    public TextView txt_dati_aziendali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to portrait; phones keep whatever orientation the manifest or system
        // gives them.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_mie_recensioni);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            View_prec = extras.getString("view_prec");
            posizione = extras.getInt("posizione");
            logged_as = extras.getString("login_come");
            // A bundle without "view_prec" still falls back to "Home", so onBackPressed never
            // compares against null.
            if (View_prec == null)
                View_prec = "Home";
        }else{
            View_prec = "Home";
        }

        // RECUPERO SHARED PREFERENCES
        logged_as = HomeActivity.settings.getString("logged_as", null);
        // The preference value of logged_as read just above replaces the one taken from the
        // extras; id_utente comes only from preferences and is what the server request sends.
        id_utente = HomeActivity.settings.getString("id_utente", null);

        list = (ListView) findViewById(R.id.lista_mie_recensioni);

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Starts the arrow untinted; the header back listener greys it on press and onBackPressed
        // clears it again.
        back_arrow.getBackground().setColorFilter(null);
        refresh_button = (ImageView) findViewById(R.id.refresh_button);
        back = (RelativeLayout) findViewById(R.id.back);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        no_rec = (TextView) findViewById(R.id.no_rec);

        // Font loaded from the app assets, applied by SetFont to the header and the empty-list
        // label and by getView to each row's texts.
        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

        // The fetch starts and the list is shown only with a connection; otherwise the refresh
        // icon takes the list's place so the user can retry.
        if (checkInternetConnection()) {
            new OttieniMieRecensioni().execute();
            refresh_button.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Controlla la connessione.",
                    Toast.LENGTH_SHORT).show();
            refresh_button.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        SetFont();
        ListenerRefresh();
        ListenerTastoBack();
    }

    /**
     * Repeats onCreate's connection check on each tap, so every successful tap starts a fresh
     * task; without a connection it spins the icon with the rotate animation and shows the toast
     * instead.
     */
    public void ListenerRefresh() {
        refresh_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (checkInternetConnection()) {
                    new OttieniMieRecensioni().execute();
                    refresh_button.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else {

                    refresh_button.startAnimation(AnimationUtils
                            .loadAnimation(context, R.anim.rotate));
                    // The click already arrives on the UI thread, so runOnUiThread runs this toast
                    // straight away.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MieRecensioniActivity.this, "Controlla la connessione.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    });

                    refresh_button.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            }
        });
    }

    public void SetFont() {
        titolo_testata.setTypeface(font);
        no_rec.setTypeface(font);
    }

    @Override
    public void onBackPressed() {

        // Both branches differ only in the target class: each passes the login flag and role, then
        // finishes so this screen leaves the back stack.
        if(View_prec.equals("DatiPersonali")){
            Intent i = new Intent(getApplicationContext(),
                    DatiPersonaliActivity.class);
            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else{
            Intent i = new Intent(getApplicationContext(),
                    HomeActivity.class);
            i.putExtra("flag_log", logged);
            i.putExtra("login_come", logged_as);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }

        // 150 ms after the navigation starts, the grey tint set by ListenerTastoBack is removed
        // from the arrow.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        back_arrow.getBackground()
                                .setColorFilter(null);
                    }
                });
            }
        }, 150);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and reported as handled, so the system's default
        // back handling does not also run; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Listener Tasto Back
    public void ListenerTastoBack() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Multiplying by grey darkens the arrow as press feedback before the screen is
                // left.
                back_arrow.getBackground().setColorFilter(
                        Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null active network means offline.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // CONTROLLA SE LA CONNESSIONE DATI É ABILITATA
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // ------------------------------- CONNESSIONE SERVER PER LE MIE RECENSIONI
    public class OttieniMieRecensioni extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // doInBackground runs off the UI thread, so the dialog is created through
            // runOnUiThread; onPostExecute dismisses it.
            MieRecensioniActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = ProgressDialog.show(MieRecensioniActivity.this,
                            "Attendi", "Caricamento in corso...", true);
                }
            });

            String result;
            try {

                // Permits all StrictMode checks for the worker thread before the network call.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(
                        "https://www.reviews.example/programma/app/mie_recensioni.php");

                // The request body is a URL-encoded form with the user id and the key field.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity entity = response.getEntity();
                // The whole response body is read into one string.
                result = EntityUtils.toString(entity);
                Log.d("AAAAresults", "=" + result);
                // content is assigned only when the request succeeds; any of the caught exceptions
                // skips this and leaves it as it was.
                content = "";
                content = result;

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Always true, so onPostExecute decides from content rather than from success.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            Log.d("AAAACONTENT", "=" + content);

            // A body without "##" counts as "no reviews", including null when no request has
            // succeeded yet.
            if(content == null || !content.contains("##")){
                no_rec.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else {
                no_rec.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                // Recensioni separate da "##", campi separati da "$"
                String offerte[] = content.split("##");
                // A new list on every load keeps rows from piling up across refreshes.
                ListaRec = null;
                ListaRec = new ArrayList<RecRowModel>();

                for (int i = 0; i < offerte.length; i++) {
                    // Fragments of 13 characters or fewer are skipped, such as the empty leading
                    // piece that "##abc" splits into.
                    if (offerte[i] != null && offerte[i].length() > 13) {

                        // "$" is escaped because split takes a regex, where a bare $ matches end
                        // of input. Each kept fragment needs at least eight fields, in order:
                        // title, subtitle, stars, photos, company id, review text, date and review
                        // id.
                        String ele[] = offerte[i].split("\\$");

                        RecRowModel RigaRec = new RecRowModel();

                        RigaRec.setTitolo(ele[0]);
                        RigaRec.setSottotitolo(ele[1]);
                        RigaRec.setStelle(ele[2]);
                        RigaRec.setFoto(ele[3]);
                        RigaRec.setIdAzienda(ele[4]);
                        RigaRec.setRecensione(ele[5]);
                        RigaRec.setData(ele[6]);
                        RigaRec.setIdRecensione(ele[7]);

                        ListaRec.add(RigaRec);

                    }

                }

                // A new adapter is built per load over the fresh ListaRec; setSelection then
                // scrolls to posizione, the row that was opened before returning here.
                adapter = new MieRecensioniActivity.MieRecensioniAdapter(MieRecensioniActivity.this, ListaRec);
                list.setAdapter(adapter);
                Log.d("AAAA POSIZIONETORNAHOME", String.valueOf(posizione));
                list.setSelection(posizione);
            }

        }
    }

    // ******************************* ADAPTER LISTA DELLE MIE RECENSIONI
    public class MieRecensioniAdapter extends BaseAdapter {

        /**
         * The same ArrayList the activity keeps in ListaRec, read by index in getView.
         */
        private ArrayList data;
        private LayoutInflater inflater = null;
        private RecRowModel tempValues;

        public MieRecensioniAdapter(MieRecensioniActivity activity,
                               ArrayList d) {

            data = d;

            // INFLATER IL FILE XML DEL ROW
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the row model; callers read row data from the list by
         * that index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row every call without reusing convertView, choosing the tablet layout
         * when the isTablet resource is true, and builds a fresh Holder each time.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final MieRecensioniActivity.MieRecensioniAdapter.Holder holder = new MieRecensioniActivity.MieRecensioniAdapter.Holder();

            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
            View vi;
            if (tabletSize) {
                vi = inflater.inflate(R.layout.riga_mie_recensioni_tablet, null);
            } else {
                vi = inflater.inflate(R.layout.riga_mie_recensioni, null);
            }

            holder.background_row = (LinearLayout) vi
                    .findViewById(R.id.riga_rec_cont);
            holder.titolo = (TextView) vi
                    .findViewById(R.id.titolo_esperienza);
            holder.sottotitolo = (TextView) vi
                    .findViewById(R.id.descrizione);
            holder.data = (TextView) vi
                    .findViewById(R.id.data);
            holder.recensione = (TextView) vi
                    .findViewById(R.id.recensione);
            holder.stella1 = (ImageView) vi
                    .findViewById(R.id.stella1);
            holder.stella2 = (ImageView) vi
                    .findViewById(R.id.stella2);
            holder.stella3 = (ImageView) vi
                    .findViewById(R.id.stella3);
            holder.stella4 = (ImageView) vi
                    .findViewById(R.id.stella4);
            holder.stella5 = (ImageView) vi
                    .findViewById(R.id.stella5);
            holder.lascia_rec = (TextView) vi
                    .findViewById(R.id.lascia_rec);
            holder.immagine = (ImageView) vi
                    .findViewById(R.id.immagine_esperienza);

            holder.titolo.setTypeface(font);
            holder.lascia_rec.setTypeface(font);

            tempValues = null;
            tempValues = (RecRowModel) data.get(position);

            // Titles over 25 characters show their first 22 plus "...", so a 30-character title is
            // displayed as 25 characters.
            if (tempValues.getTitolo().length() > 25) {
                Log.d("AAAALunghezza Titolo= ",
                        String.valueOf(tempValues.getTitolo().length()));
                String TempString = "";
                for (int i = 0; i < 22; i++)
                    TempString = TempString + tempValues.getTitolo().charAt(i);
                TempString = TempString + "...";

                Log.d("AAAATEMPSTRING= ", TempString);
                holder.titolo.setText(TempString);
            }

            // Titles of 25 characters or fewer are shown whole; this check and the one above never
            // both apply.
            if (tempValues.getTitolo().length() <= 25) {
                Log.d("AAAATAG ", "Entro");

                holder.titolo
                        .setText(tempValues.getTitolo());

            }

            // Subtitles over 28 characters show the first 25 plus "...", 28 characters in total;
            // shorter ones pass through the next check unchanged.
            if (tempValues.getSottotitolo().length() > 28) {
                Log.d("AAAALunghezza Titolo= ",
                        String.valueOf(tempValues.getTitolo().length()));
                String TempString = "";
                for (int i = 0; i < 25; i++)
                    TempString = TempString
                            + tempValues.getSottotitolo().charAt(i);
                TempString = TempString + "...";

                Log.d("AAAATEMPSTRING= ", TempString);
                holder.sottotitolo.setText(TempString);
            }

            if (tempValues.getSottotitolo().length() <= 28) {
                Log.d("AAAATAG ", "Entro");

                holder.sottotitolo.setText(tempValues
                        .getSottotitolo());

            }

            // Review text follows the same rule: over 28 characters becomes its first 25 plus
            // "...".
            if (tempValues.getRecensione().length() > 28) {
                Log.d("AAAALunghezza Titolo= ",
                        String.valueOf(tempValues.getRecensione().length()));
                String TempString = "";
                for (int i = 0; i < 25; i++)
                    TempString = TempString
                            + tempValues.getRecensione().charAt(i);
                TempString = TempString + "...";

                Log.d("AAAATEMPSTRING= ", TempString);
                holder.recensione.setText(TempString);
            }

            if (tempValues.getRecensione().length() <= 28) {
                Log.d("AAAATAG ", "Entro");

                holder.recensione.setText(tempValues
                        .getRecensione());

            }

            holder.data.setText(tempValues.getData());

            // The photo field may hold several names separated by commas; only the first is
            // appended to the image base path, and Picasso loads it into the row image
            // asynchronously.
            String[] foto_azienda = tempValues.getFoto().split(",");

            Picasso.with(context)
                    .load("https://www.reviews.example/images/foto_aziende/" + foto_azienda[0])
                    .into(holder.immagine);

            // Star values "1" to "5" fill that many star views with the full drawable; any other
            // value leaves the layout's own star backgrounds.
            if (tempValues.getStelle().equals("1")) {
                holder.stella1.setBackgroundResource(R.drawable.star_full);
            }

            if (tempValues.getStelle().equals("2")) {
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
            }

            if (tempValues.getStelle().equals("3")) {
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
            }

            if (tempValues.getStelle().equals("4")) {
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
                holder.stella4.setBackgroundResource(R.drawable.star_full);
            }

            if (tempValues.getStelle().equals("5")) {
                holder.stella1.setBackgroundResource(R.drawable.star_full);
                holder.stella2.setBackgroundResource(R.drawable.star_full);
                holder.stella3.setBackgroundResource(R.drawable.star_full);
                holder.stella4.setBackgroundResource(R.drawable.star_full);
                holder.stella5.setBackgroundResource(R.drawable.star_full);
            }

            // A star value of "0" shows the lascia_rec label; any other value hides it.
            if (tempValues.getStelle().equals("0")) {
                holder.lascia_rec.setVisibility(View.VISIBLE);
            } else {
                holder.lascia_rec.setVisibility(View.GONE);
            }

            // A null role is replaced by "utente_ospite" here, and that value is what onItemClick
            // later forwards.
            if (logged_as == null)
                logged_as = "utente_ospite";

            // The listener captures this row's position at bind time.
            holder.background_row.setOnClickListener(new MieRecensioniActivity.MieRecensioniAdapter.OnItemClickListener(position));
            return vi;
        }

        /**
         * Star values outside "1"–"5", such as "0", open ScriviRecensioneActivity; values 1 to 5
         * open DettaglioRecensioneActivity with the rating and text. Both intents carry posizione
         * and View_prec, so the next screen can return to this row and to the screen before it.
         */
        public void onItemClick(int mPosition) {
            RecRowModel tempValues2 = (RecRowModel) ListaRec
                    .get(mPosition);

            String id_azienda_cliccata = tempValues2.getIdAzienda();
            String nome_az = tempValues2.getTitolo();
            String via = tempValues2.getSottotitolo();
            String id_recens = tempValues2.getIdRecensione();
            String stelle = tempValues2.getStelle();
            String recensione = tempValues2.getRecensione();
            String foto = tempValues2.getFoto();

            // posizione is set before the intents are built so the extra carries the tapped row.
            posizione = mPosition;

            if(!tempValues2.getStelle().equals("1") && !tempValues2.getStelle().equals("2") &&
                    !tempValues2.getStelle().equals("3") && !tempValues2.getStelle().equals("4") && !tempValues2.getStelle().equals("5")) {
                Intent i1 = new Intent(getApplicationContext(),
                        ScriviRecensioneActivity.class);
                i1.putExtra("flag_log", logged);
                i1.putExtra("login_come", logged_as);
                i1.putExtra("id_azienda", id_azienda_cliccata);
                i1.putExtra("id_utente", id_utente);
                i1.putExtra("nome_az", nome_az);
                i1.putExtra("via", via);
                i1.putExtra("foto", foto);
                i1.putExtra("id_recens", id_recens);
                i1.putExtra("posizione", posizione);
                i1.putExtra("view_prec", View_prec);
                i1.putExtra("foto", foto);
                startActivityForResult(i1, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }else{
                Intent i1 = new Intent(getApplicationContext(),
                        DettaglioRecensioneActivity.class);
                i1.putExtra("flag_log", logged);
                i1.putExtra("login_come", logged_as);
                i1.putExtra("id_recens", id_recens);
                i1.putExtra("id_azienda", id_azienda_cliccata);
                i1.putExtra("stelleRec", stelle);
                i1.putExtra("recensione", recensione);
                i1.putExtra("foto", foto);
                // The reviewer name comes from the "nome" preference rather than from the row.
                i1.putExtra("nomeRec", HomeActivity.settings.getString("nome", null));
                i1.putExtra("posizione", posizione);
                i1.putExtra("view_prec", View_prec);
                // view_prec2 tells the detail screen it was opened from here, while view_prec
                // keeps the screen before this one.
                i1.putExtra("view_prec2", "MieRecensioni");
                i1.putExtra("nome_azienda", nome_az);
                i1.putExtra("via", via);
                i1.putExtra("id_utente", id_utente);
                startActivityForResult(i1, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }

        /**
         * One listener per row, holding the index that was fixed when the row was bound.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {

                onItemClick(mPosition);
            }

        }

        /**
         * Plain container for one row's views, built afresh in every getView call and not kept as
         * a tag.
         */
        public class Holder {
            public LinearLayout background_row;
            public TextView titolo;
            public TextView sottotitolo;
            public TextView data;
            public TextView recensione;
            public ImageView stella1;
            public ImageView stella2;
            public ImageView stella3;
            public ImageView stella4;
            public ImageView stella5;
            public TextView lascia_rec;
            public ImageView immagine;
        }
    }

}
