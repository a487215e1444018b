/*
 * Logs a newly registered account in and loads its data into the preferences held by
 * HomeActivity.settings, then opens HomeActivity. When a network is connected, tapping continue
 * starts a chain of AsyncTasks. InviaDatiLogin posts the email and password from the intent with
 * the stored reg_id token. SalvaDatiPersonali fetches the profile for the returned id, and for
 * personal accounts only ImpostaFiltri then posts ten flags a1 to a10. Each task starts the next
 * from its onPostExecute, so they run in that order and share the content, id_utente, tipo and
 * progressDialog fields; a failed login or profile fetch shows a toast and keeps the user on this
 * screen.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenranix.wiplab.zenranix.cookie.MyCookie;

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


public class RegistrazioneSuccessoActivity extends Activity {

    /**
     * Value of the "reg_id" preference, read in InviaDatiLogin.onPreExecute and sent with the
     * login request; it is null when the preference is missing.
     */
    private String token;
    private ProgressDialog progressDialog;
    /**
     * content holds the body of the latest server reply and is reused by all three tasks;
     * logged_as, password and email come from the starting intent, and id_utente is parsed from
     * the login reply.
     */
    public String content, logged_as, password, email, id_utente;
    private TextView btn_continua,successo_txt;
    public String tipo; //tipo = "Utente"? : "Azienda"
    /**
     * First character of the login reply; when it is set, the reply is already known to start with
     * '2'.
     */
    private char esito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_registrazione_successo);

        Intent myIntent=getIntent();
        Bundle extra=myIntent.getExtras();

        // Without extras these three fields stay null.
        if(extra!=null){
            logged_as=extra.getString("login_come");
            password=extra.getString("password");
            email=extra.getString("email");
        }

        btn_continua=(TextView)findViewById(R.id.continua);
        successo_txt=(TextView)findViewById(R.id.successo_txt);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "perfectly amicable.ttf");
        btn_continua.setTypeface(font);
        successo_txt.setTypeface(font);

        ListenerContinua();
    }

    public void ListenerContinua(){

        btn_continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check only looks at the device's active network; it does not contact the
                // server.
                if (!checkInternetConnection()) {
                    Toast.makeText(getApplicationContext(), "Nessuna connessione.", Toast.LENGTH_SHORT).show();
                } else {
                    InviaDatiLogin invia_dati = new InviaDatiLogin();
                    invia_dati.execute();
                }

            }
        });


    }




    @Override
    public void onBackPressed() {

        // Back always leads to LoginActivity, with the account type and flag_log set to true,
        // rather than to the previous screen.
        Intent i = new Intent(getApplicationContext(), LoginActivity.class); //cambio activity
        i.putExtra("login_come", logged_as);
        i.putExtra("flag_log", true);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Connessione
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports itself both available and
        // connected; with no active network getActiveNetworkInfo returns null and the result is
        // false.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    public class InviaDatiLogin extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {


            // Runs on the UI thread before doInBackground, so token is set before the request is
            // built.
            token = HomeActivity.settings.getString("reg_id", null);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A ProgressDialog must be created on the UI thread, so the show call is posted there;
            // onPostExecute dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(RegistrazioneSuccessoActivity.this, "Attendi", "Accesso in corso...", true);
                }
            });
            // Reset to null first so that any caught exception below leaves content null, which
            // onPostExecute treats as a failed login; the returned Boolean is always true and does
            // not signal failure.
            content = null;
            try {
                // Installs a permit-all StrictMode thread policy on the worker thread before the
                // blocking HTTP call.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.sample-host.example/programma/app/login.php?");

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("token", token));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY")); //fisso
                nameValuePairs.add(new BasicNameValuePair("device", "ANDROID")); //fisso
                // The five pairs are sent form-urlencoded in the POST body; chiave and device
                // carry fixed values.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                content = EntityUtils.toString(entity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressDialog.dismiss();

            // Only "2" is a login; anything else, or no reply, leaves the user here to try again
            if (content == null || content.charAt(0) != '2') {
                Toast.makeText(getApplicationContext(), "Accesso fallito. Riprovare.", Toast.LENGTH_SHORT).show();
                return;
            }
            esito = content.charAt(0);

            id_utente = "";


            Log.d("Prova.esito = ", content);


            //esito :
            // 2 = sessione riuscita : "2,id_utente,TIPOUTENTE," --> 'U' = utente, altrimenti azienda

            int i_uid = 2;

            // Parsing starts at index 2, just past "2,". For the reply "2,57,U," the loop copies
            // '5' and '7' until the comma at index 4, giving id_utente "57"; the index then moves
            // to 5, where 'U' sets tipo to "Utente", and any other character there gives
            // "Azienda".
            if (esito == '2') {
                while (content.charAt(i_uid) != ',') {
                    id_utente = id_utente + content.charAt(i_uid);
                    i_uid++;
                }

                i_uid++; //identifico l'utente
                if (content.charAt(i_uid) == 'U')
                    tipo = "Utente";
                else tipo = "Azienda";
            }

            Log.d("Prova.esito = ", content);
            // SE L'ID UTENTE E' DIVERSO DA QUELLO GIA' PRESENTE NEGLI SHARED PREFERENCES (NULL SE NON PRESENTE) ALLORA MODIFICO IL DEFAULT
            if (!id_utente.equals(HomeActivity.settings.getString("id_utente", null))) {

                //Login effettuato da un utente diverso da quello già presente negli shared prefs.
                //Abilito tutte le categorie

                HomeActivity.settings.edit().putString("logged_as", tipo).commit(); // salvo la tipologia
                // Each preference is written with its own editor and commit(), which saves
                // synchronously before returning; the password is stored as the string
                // MyCookie.digest returns, not as typed.
                HomeActivity.settings.edit().putString("id_utente", id_utente).commit(); // salvo l'id_utente
                HomeActivity.settings.edit().putString("password", MyCookie.digest(password)).commit(); //salvo l'impronta della password
                HomeActivity.settings.edit().putBoolean("logged", true).commit();

                HomeActivity.settings.edit().putBoolean("foodedrink", true).commit();
                HomeActivity.settings.edit().putBoolean("eventi", true).commit();
                HomeActivity.settings.edit().putBoolean("benessere", true).commit();
                HomeActivity.settings.edit().putBoolean("svago", true).commit();
                HomeActivity.settings.edit().putBoolean("elettronica", true).commit();
                HomeActivity.settings.edit().putBoolean("servizi", true).commit();
                HomeActivity.settings.edit().putBoolean("stile", true).commit();
                HomeActivity.settings.edit().putBoolean("shopping", true).commit();
                HomeActivity.settings.edit().putBoolean("casa", true).commit();
                HomeActivity.settings.edit().putBoolean("viaggi", true).commit();

                // Both branches start SalvaDatiPersonali, so the profile is fetched after any
                // successful login; only the preference writes above depend on whether the user
                // changed.
                SalvaDatiPersonali salva_dati_personali = new SalvaDatiPersonali();
                salva_dati_personali.execute();
            } else {
                // Same user as before (an earlier try stopped before Home): load the data again
                new SalvaDatiPersonali().execute();
            }
        }
    }

    public class SalvaDatiPersonali extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(Void... params){
            // The dialog is shown on the UI thread as in the login task; for personal accounts it
            // stays open until ImpostaFiltri finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog=ProgressDialog.show(RegistrazioneSuccessoActivity.this,"Attendi","Caricamento in corso...",true);
                }
            });
            // Starting from null lets onPostExecute tell a failed request from a received reply.
            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient=new DefaultHttpClient();
                HttpPost httpPost=new HttpPost("http://www.sample-host.example/programma/app/dati_personali.php?");

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // A personal account sends the parsed id as id_utente and a company sends it as
                // id_azienda; tipo is always set by the login parse before this task starts.
                if(tipo.equals("Utente")) {
                    nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                }else {
                    nameValuePairs.add(new BasicNameValuePair("id_azienda", id_utente));
                }
                nameValuePairs.add(new BasicNameValuePair("tipo", tipo));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY")); //fisso

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String results = EntityUtils.toString(entity);

                Log.d("AAAAresults", "=" + results);

                content = "";
                content = results;
                Log.d("Prova.esito = ", content);

            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result){

            // A failed fetch dismisses the dialog and ends the chain, so neither ImpostaFiltri nor
            // HomeActivity is reached.
            if (content == null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Errore nel caricamento dati.", Toast.LENGTH_SHORT).show();
                return;
            }
            // i dati sono separati da '$'
            String[] dati;
            // split takes a regular expression, where $ anchors the end of input, so it is escaped
            // to split on the literal character; "mario$Mario$Rossi" gives dati[0] "mario",
            // dati[1] "Mario" and dati[2] "Rossi".
            dati=content.split("\\$");

            // Personal profiles are read from indexes 0 to 7, so the reply needs at least eight
            // fields.
            if(tipo.equals("Utente")) {
                //salvo le preferenze
                for (int i = 0; i < dati.length; i++) {
                    HomeActivity.settings.edit().putString("username", dati[0]).commit();
                    HomeActivity.settings.edit().putString("nome", dati[1]).commit();
                    HomeActivity.settings.edit().putString("cognome", dati[2]).commit();
                    HomeActivity.settings.edit().putString("email", dati[3]).commit();
                    HomeActivity.settings.edit().putString("telefono", dati[4]).commit();
                    HomeActivity.settings.edit().putString("citta", dati[5]).commit();
                    HomeActivity.settings.edit().putString("provincia",dati[6]).commit();
                    HomeActivity.settings.edit().putString("indirizzo", dati[7]).commit();
                }

                // For personal accounts the chain continues with ImpostaFiltri, which dismisses
                // the dialog and opens HomeActivity itself.
                ImpostaFiltri imposta = new ImpostaFiltri();
                imposta.execute();

            }else{
                //salvo le preferenze
                for(int i=0; i<dati.length;i++){
                    // Company profiles are read from indexes 0 to 8 and 10 to 15, so the reply
                    // needs at least sixteen fields.
                    HomeActivity.settings.edit().putString("email",dati[0]).commit();
                    HomeActivity.settings.edit().putString("nome_att",dati[1]).commit();
                    HomeActivity.settings.edit().putString("categ",dati[2]).commit();
                    HomeActivity.settings.edit().putString("ragione",dati[3]).commit();
                    HomeActivity.settings.edit().putString("legale",dati[4]).commit();
                    HomeActivity.settings.edit().putString("operativa",dati[5]).commit();
                    HomeActivity.settings.edit().putString("iva",dati[6]).commit();
                    HomeActivity.settings.edit().putString("cod_fisc",dati[7]).commit();
                    HomeActivity.settings.edit().putString("telefono",dati[8]).commit();
                    HomeActivity.settings.edit().putString("citta",dati[10]).commit();
                    HomeActivity.settings.edit().putString("provincia",dati[11]).commit();
                    HomeActivity.settings.edit().putString("descrizione",dati[12]).commit();
                    HomeActivity.settings.edit().putString("nome",dati[13]).commit();
                    HomeActivity.settings.edit().putString("cognome",dati[14]).commit();
                    HomeActivity.settings.edit().putString("punto",dati[15]).commit();
                }

                // Companies skip ImpostaFiltri, so this branch dismisses the dialog itself and
                // opens HomeActivity directly with flag_log set.
                progressDialog.dismiss();

                Intent i = new Intent(RegistrazioneSuccessoActivity.this, HomeActivity.class); //cambio activity
                i.putExtra("flag_log", true);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
         }
      }//SalvaDatiPersonali


    /**
     * Last step for personal accounts: posts the filter flags for the parsed user id and then
     * opens HomeActivity.
     */
    public class ImpostaFiltri extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.sample-host.example/programma/app/filtro_categorie.php?");

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // i runs from 1 to 10, adding the pairs a1 through a10, each with the value "1".
                for(int i=1; i<11;i++) {
                    nameValuePairs.add(new BasicNameValuePair("a"+i, "1"));
                }
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave", "YOUR_API_KEY")); //fisso
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                Log.d("AAAA link=", httpPost.toString());
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                content = EntityUtils.toString(entity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Closes the dialog that SalvaDatiPersonali left open, then sets categ_1 to categ_10
            // to true locally, matching the ten "1" values just posted, whatever the server
            // replied.
            progressDialog.dismiss();

            HomeActivity.settings.edit().putBoolean("categ_1", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_2", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_3", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_4", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_5", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_6", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_7", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_8", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_9", true).commit();
            HomeActivity.settings.edit().putBoolean("categ_10", true).commit();

            // flag_log true is passed to HomeActivity, as in the company branch of
            // SalvaDatiPersonali.
            Intent i = new Intent(RegistrazioneSuccessoActivity.this, HomeActivity.class); //cambio activity
            i.putExtra("flag_log", true);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();


        }
    }//ImpostaFiltri


}
