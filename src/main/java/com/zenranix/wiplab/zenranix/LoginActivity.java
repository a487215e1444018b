/*
 * Signs a user in against a remote backend, either with email and password or through a Facebook
 * account, or lets them continue as a guest. Each login result is written into HomeActivity's
 * static shared settings before HomeActivity is opened. A login runs as a chain of AsyncTasks that
 * share the outer fields content, id_utente, tipo and progressDialog. InviaDatiLogin or
 * AccediConFacebook posts the credentials and parses a reply that starts with a result digit.
 * SalvaDatiPersonali then fetches the profile as a '$'-separated string. Person accounts go on to
 * OttieniFiltri or ImpostaFiltri, which store ten category flags and open Home, while company
 * accounts open Home straight away.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zenranix.wiplab.zenranix.cookie.MyCookie;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen; it reads the optional extras "flag_log" and "login_come" on creation, and every
 * task here writes to HomeActivity.settings, which must already be initialised before this
 * activity runs.
 */
public class LoginActivity extends Activity {
    private LoginButton fbButton;
    private Typeface font;

    private Context context = this;

    /**
     * Builds a UUID string from hash codes: the high 64 bits are the ANDROID_ID hash, and the low
     * 64 bits put the telephony device-id hash in the upper 32 bits, combined by OR with the
     * serial hash.
     */
    public static String getDeviceID(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;

        // Concatenating with "" turns a null device id into the text "null" instead of throwing,
        // so hashCode below always has a string to work on.
        tmDevice = "" + tm.getDeviceId();

        tmSerial = "";

        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The cast to long comes before the shift, so the device hash lands in bits 32 to 63 of
        // the low half rather than being lost by an int shift.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        String deviceId = deviceUuid.toString();

        return deviceId;
    }

    private TextView facebook_txt;

    public String content;
    /**
     * First character of the latest login reply, '0', '1' or '2', which selects the branch in the
     * login tasks' onPostExecute.
     */
    private char esito;

    /**
     * Shared by the network tasks: a task shows it by posting to the UI thread from
     * doInBackground, and a later onPostExecute in the chain dismisses it, so one dialog can span
     * two tasks.
     */
    private ProgressDialog progressDialog;

    private EditText username, password;
    private ImageView btn_mostra_pass;
    private LinearLayout mostra_cont;

    /**
     * True while the password is shown as plain text; it flips on every tap of the show-password
     * container.
     */
    private boolean checked_mostra = false;
    public String txt_username, txt_password;
    private TextView btn_accedi, btn_registrazione, btn_ospite, btn_password;

    /**
     * id_utente and tipo are parsed from a login reply and later read by SalvaDatiPersonali and
     * the filter tasks; tipo ends up as either "Utente" or "Azienda".
     */
    public String id_utente, tipo, logged_as;

    /**
     * Filled from the "flag_log" extra when one is present; it stays false otherwise.
     */
    private Boolean logged = false;

    /**
     * The "reg_id" setting, read on the UI thread by the login tasks and sent as the "token"
     * parameter.
     */
    private String token;

    /**
     * Receives the activity results forwarded by onActivityResult, which is how the Facebook login
     * button's callback gets invoked.
     */
    private CallbackManager callbackManager;
    /**
     * Set from the Facebook reply code: true for '2', which makes SalvaDatiPersonali run
     * ImpostaFiltri instead of OttieniFiltri.
     */
    private boolean primo_accesso_con_facebook = false;

    /**
     * The three profile fields are filled by setProfileToView from the Graph response and sent to
     * the backend by AccediConFacebook.
     */
    public String email_fb;
    public String name_fb;
    public String surname_fb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The isTablet boolean resource picks the layout; only tablets are locked to portrait.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            //tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_login_tablet);
        } else {

            setContentView(R.layout.activity_login);
        }

        // Initialises the Facebook SDK and creates the callback manager before the button's
        // callback is registered below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        fbButton = (LoginButton)findViewById(R.id.facebook_button);
        // Asks for the email permission so that the Graph "me" request can return the email field
        // read in setProfileToView.
        fbButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        Intent it = getIntent();
        Bundle b = it.getExtras();

        // Extras are optional; without them logged stays false and logged_as stays null.
        if (b != null) {
            logged = b.getBoolean("flag_log");
            logged_as = b.getString("login_come");
        }

        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        btn_registrazione = (TextView)findViewById(R.id.btn_reg);
        btn_accedi = (TextView)findViewById(R.id.btn_accedi);
        btn_ospite = (TextView)findViewById(R.id.ospite);
        btn_password = (TextView)findViewById(R.id.pass_dimenticata);
        mostra_cont = (LinearLayout)findViewById(R.id.cont_mostra);
        btn_mostra_pass = (ImageView)findViewById(R.id.check_mostra_pass);

        // Typeface.createFromAsset throws if the font asset cannot be loaded, so onCreate would
        // fail before any listener is set.
        font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");

        username.setTypeface(font);
        password.setTypeface(font);
        btn_accedi.setTypeface(font);
        btn_registrazione.setTypeface(font);

        // The listeners are attached only after every view above has been looked up, because each
        // one dereferences its view.
        ListenerBottoneRegistrazione();
        ListenerBottoneAccedi();
        ListenerBottoneOspite();
        ListenerBottonePasswordDimenticata();
        ListenerMostraPassword();

        // On success, fetches the user's profile asynchronously and hands it to setProfileToView,
        // which starts the backend login. Cancel is only logged, and an error shows a toast.
        fbButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d("entrato", "facebook1");
                                Log.v("Main", response.toString());

                                setProfileToView(object);

                            }
                        });
                Bundle parameters = new Bundle();
                // These field names must match the keys read in setProfileToView; a missing one
                // there falls into the JSONException path.
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.v("LoginActivity", "cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(LoginActivity.this, "Errore nel caricamento dati.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A null object, for example after a failed Graph request, is treated like a missing field.
     * Either case shows a toast and logs out of Facebook so the button returns to its logged-out
     * state instead of starting AccediConFacebook.
     */
    private void setProfileToView(JSONObject jsonObject) {
        try {
            if (jsonObject == null) throw new JSONException("no profile");
            // JSONObject.getString throws when a key is absent, such as email when the user
            // refused that permission, so no half-filled profile is ever sent.
            email_fb =jsonObject.getString("email");
            name_fb =jsonObject.getString("first_name");
            surname_fb = jsonObject.getString("last_name");

            Log.d("ENTRATO", "SETPROFILEVIEW");

            new AccediConFacebook().execute();
        } catch (JSONException e) {
            Toast.makeText(LoginActivity.this, "Impossibile reperire i dati di Facebook.", Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logOut();
            e.printStackTrace();
        }
    }

    /**
     * Toggles the password between masked and visible input types, keeps the cursor at the end,
     * and swaps the icon: un_check2 while visible, check while masked.
     */
    public void ListenerMostraPassword() {
        mostra_cont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!checked_mostra) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    // Move cursor to end of the password:
                    password.setSelection(password.getText().length());
                    // Reapplied after each input-type change, because changing the input type of
                    // an EditText can replace its typeface.
                    password.setTypeface(font);

                    btn_mostra_pass.setBackgroundResource(R.drawable.un_check2);
                    checked_mostra = true;
                } else {
                    password.setInputType (InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    // Move cursor to end of the password:
                    password.setSelection(password.getText().length());
                    password.setTypeface(font);

                    btn_mostra_pass.setBackgroundResource(R.drawable.check);
                    checked_mostra = false;
                }
            }
        });
    }

    /**
     * Opens registration only when a network is connected, then finishes this activity so it
     * leaves the back stack.
     */
    public void ListenerBottoneRegistrazione() {
        btn_registrazione.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!checkInternetConnection()) {
                    Toast.makeText(getApplicationContext(), "Nessuna connessione a internet", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(LoginActivity.this, Registrazione.class);
                    i.putExtra("view_prec", "Home");
                    startActivityForResult(i, 200);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        });
    }

    /**
     * Opens the forgotten-password screen without checking connectivity, then finishes this
     * activity.
     */
    public void ListenerBottonePasswordDimenticata() {
        btn_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(LoginActivity.this, PasswordDimenticataActivity.class);
                i.putExtra("view_prec", "Login");
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     * Starts InviaDatiLogin only when checkInternetConnection passes; otherwise it shows a toast
     * and sends nothing.
     */
    public void ListenerBottoneAccedi() {
        btn_accedi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!checkInternetConnection()) {
                    Toast.makeText(getApplicationContext(), "Nessuna connessione a internet", Toast.LENGTH_SHORT).show();
                } else {
                    new InviaDatiLogin().execute();
                }
            }
        });
    }

    /**
     * Guest access stores logged_as "utente_ospite", id_utente "0" and logged false before opening
     * Home with flag_log false.
     */
    public void ListenerBottoneOspite() {
        btn_ospite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                i.putExtra("flag_log",false);
                HomeActivity.settings.edit().putString("logged_as", "utente_ospite").commit();
                HomeActivity.settings.edit().putString("id_utente", "0").commit();
                HomeActivity.settings.edit().putBoolean("logged", false).commit();

                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     * Intercepts the back key to ask for confirmation. "Si" is set on the negative button and
     * finishes the activity, while "No" is on the positive button and only closes the dialog.
     * Returning true consumes the key so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Vuoi chiudere l'app?")
                        .setCancelable(false)
                        .setNegativeButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when an active network exists and it is both available and connected; with
     * no active network the first check fails and false is returned.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwarding the result to callbackManager is what delivers the Facebook login outcome to the
     * callback registered in onCreate; without it onSuccess would never run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the user's ten category flags from the backend as a comma-separated reply and stores
     * them as categ_1 to categ_10, then opens Home.
     */
    public class OttieniFiltri extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Reset first so that a failed request leaves null, which onPostExecute then treats as
            // all categories enabled.
            content = null;
            try {
                // Installs a permit-all thread policy on the calling background thread before the
                // blocking HTTP call.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.backend.example/programma/app/filtro_start.php?");

                // Aggiunge variabili + valori alla richiesta
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave","CHIAVE_API_PLACEHOLDER"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("AAAA link=", httpPost.toString());

                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                content = EntityUtils.toString(httpEntity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Always returns true; a failure shows up only as content being null.
            return true;
        }

        protected void onPostExecute(Boolean b) {

            // This task never shows a dialog itself; it dismisses the one SalvaDatiPersonali left
            // open on the person-account path.
            progressDialog.dismiss();

            // A category whose flag did not come back stays enabled
            String[] filtri_categorie = {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
            // Example: reply "1,0,1" gives three values, which are copied into slots 0 to 2,
            // leaving slots 3 to 9 at "1", so only categ_2 becomes false. Math.min ignores
            // anything past ten values, and a null reply copies nothing.
            String[] letti = content == null ? new String[0] : content.split(",");
            System.arraycopy(letti, 0, filtri_categorie, 0, Math.min(letti.length, filtri_categorie.length));

            // Only the exact text "0" disables a category; any other value enables it, including
            // "0\n" when a trailing newline is left on the last field.
            if (filtri_categorie[0].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_1", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_1", true).commit();
            }

            if (filtri_categorie[1].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_2", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_2", true).commit();
            }

            if (filtri_categorie[2].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_3", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_3", true).commit();
            }

            if (filtri_categorie[3].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_4", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_4", true).commit();
            }

            if (filtri_categorie[4].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_5", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_5", true).commit();
            }

            if (filtri_categorie[5].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_6", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_6", true).commit();
            }

            if (filtri_categorie[6].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_7", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_7", true).commit();
            }

            if (filtri_categorie[7].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_8", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_8", true).commit();
            }

            if (filtri_categorie[8].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_9", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_9", true).commit();
            }

            if (filtri_categorie[9].equals("0")) {
                HomeActivity.settings.edit().putBoolean("categ_10", false).commit();
            } else {
                HomeActivity.settings.edit().putBoolean("categ_10", true).commit();
            }

            // The last step of a person-account login: Home is opened with flag_log true and this
            // activity is finished.
            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
            i.putExtra("flag_log",true);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Sends all ten category flags as "1" for the user and then marks every category enabled
     * locally. It runs instead of OttieniFiltri when primo_accesso_con_facebook is true.
     */
    public class ImpostaFiltri extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.backend.example/programma/app/filtro_categorie.php?");

                // Aggiunge variabili + valori alla richiesta
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("a1", "1"));
                nameValuePairs.add(new BasicNameValuePair("a2", "1"));
                nameValuePairs.add(new BasicNameValuePair("a3", "1"));
                nameValuePairs.add(new BasicNameValuePair("a4", "1"));
                nameValuePairs.add(new BasicNameValuePair("a5", "1"));
                nameValuePairs.add(new BasicNameValuePair("a6", "1"));
                nameValuePairs.add(new BasicNameValuePair("a7", "1"));
                nameValuePairs.add(new BasicNameValuePair("a8", "1"));
                nameValuePairs.add(new BasicNameValuePair("a9", "1"));
                nameValuePairs.add(new BasicNameValuePair("a10", "1"));
                nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                nameValuePairs.add(new BasicNameValuePair("chiave","CHIAVE_API_PLACEHOLDER"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("AAAA link=", httpPost.toString());

                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                // The reply is stored in content but onPostExecute does not read it; the local
                // flags are set to true whatever the server returns.
                content = EntityUtils.toString(httpEntity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        protected void onPostExecute(Boolean b) {

            // Like OttieniFiltri, this closes the dialog shown by SalvaDatiPersonali.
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

            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
            i.putExtra("flag_log",true);
            startActivityForResult(i, 200);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Sends the Facebook profile to the backend and parses a reply of the form digit, comma, id,
     * comma, type letter. The digit '1' or '2' stores the account and continues with
     * SalvaDatiPersonali.
     */
    public class AccediConFacebook extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.d("ENTRATO", "ACCEDIFB1");
            // onPreExecute runs on the UI thread, so the token is read before the background
            // request starts.
            token = HomeActivity.settings.getString("reg_id", null);
            Log.d("ENTRATO", "ACCEDIFB2");
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The dialog is posted to the UI thread and appears asynchronously; the request below
            // does not wait for it.
            runOnUiThread(new Runnable() {

                public void run() {

                    progressDialog = ProgressDialog.show(LoginActivity.this, "Attendi", "Verifica dati in Corso...", true);

                }

            });

            // Cleared first so that any exception leaves content null, which onPostExecute reports
            // as "Connessione fallita".
            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.backend.example/programma/app/verif_fb.php?");

                // Aggiunge variabili + valori alla richiesta

                Log.d("ACCESSOFACEBOOK1",email_fb);
                Log.d("ACCESSOFACEBOOK2",name_fb);
                Log.d("ACCESSOFACEBOOK3",surname_fb);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", email_fb));
                nameValuePairs.add(new BasicNameValuePair("nome", name_fb));
                nameValuePairs.add(new BasicNameValuePair("cognome", surname_fb));
                nameValuePairs.add(new BasicNameValuePair("token",token));
                nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
                nameValuePairs.add(new BasicNameValuePair("chiave","CHIAVE_API_PLACEHOLDER"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                content = EntityUtils.toString(httpEntity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }
        protected void onPostExecute(Boolean b) {

            progressDialog.dismiss();

            // A null reply means the request failed; the method returns before parsing, so
            // id_utente and tipo keep their earlier values.
            if (content == null) {
                Toast.makeText(getApplicationContext(), "Connessione fallita.", Toast.LENGTH_SHORT).show();
                return;
            }
            esito = content.charAt(0);
            id_utente = "";

            Log.d("Prova.esito = ", content);

            // Example: reply "2,57,U" makes i start at 2, past the digit and its comma, collect
            // "57" up to the next comma, then step past it and read 'U', giving tipo "Utente". Any
            // other letter gives "Azienda".
            if(esito=='2' || esito=='1'){
                int i = 2;
                while(content.charAt(i) != ',') {
                    id_utente=id_utente + content.charAt(i);
                    i++;
                }
                i++;
                if(content.charAt(i) == 'U')
                    tipo="Utente";
                else tipo="Azienda";
            }

            Log.d("Prova.esito2 = ", id_utente);
            Log.d("Prova.esito3 = ", tipo);

            // '0' is a failure. '1' stores the account with primo_accesso_con_facebook false so
            // the filters are read back, and '2' sets it true so the filters are reset by
            // ImpostaFiltri.
            if (esito == '0') {
                Toast.makeText(getApplicationContext(), "Connessione fallita.", Toast.LENGTH_SHORT).show();
            } else if(esito == '1') {
                // When the returned id equals the one already stored, no settings are written and
                // no task starts, so the screen stays on login with the dialog already dismissed.
                if (!id_utente.equals(HomeActivity.settings.getString("id_utente", null))) {
                    HomeActivity.settings.edit().putString("logged_as", tipo).commit();
                    HomeActivity.settings.edit().putString("id_utente", id_utente).commit();
                    // Facebook accounts have no local password, so the stored password is emptied.
                    HomeActivity.settings.edit().putString("password", "").commit();
                    HomeActivity.settings.edit().putBoolean("logged", true).commit();
                    // These ten keys are a separate set of category preferences from categ_1 to
                    // categ_10 and are all switched on for the new session.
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

                    primo_accesso_con_facebook=false;

                    new SalvaDatiPersonali().execute();
                }
            } else if (esito == '2') {
                if (!id_utente.equals(HomeActivity.settings.getString("id_utente", null))) {
                    HomeActivity.settings.edit().putString("logged_as", tipo).commit();
                    HomeActivity.settings.edit().putString("id_utente", id_utente).commit();
                    HomeActivity.settings.edit().putString("password", "").commit();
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

                    primo_accesso_con_facebook=true;

                    new SalvaDatiPersonali().execute();
                }
            }
        }
    }

    /**
     * Sends the typed email and password to the login endpoint; reply '0' means incomplete fields,
     * '1' means wrong credentials, and '2' followed by id and type is success.
     */
    public class InviaDatiLogin extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The EditText values are copied here on the UI thread so that doInBackground works
            // only with these strings.
            token = HomeActivity.settings.getString("reg_id", null);
            txt_password = "";
            txt_username = "";
            txt_password = password.getText().toString();
            txt_username = username.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            runOnUiThread(new Runnable() {

                public void run() {

                    progressDialog = ProgressDialog.show(LoginActivity.this, "Attendi", "Verifica dati in Corso...", true);

                }

            });

            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                // Unlike the other endpoints in this file, this request goes over https.
                HttpPost httpPost = new HttpPost("https://www.backend.example/programma/app/login.php?");

                // Aggiunge variabili + valori alla richiesta
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", txt_username));
                nameValuePairs.add(new BasicNameValuePair("password", txt_password));

                nameValuePairs.add(new BasicNameValuePair("token",token));
                nameValuePairs.add(new BasicNameValuePair("chiave","CHIAVE_API_PLACEHOLDER"));
                nameValuePairs.add(new BasicNameValuePair("device", "ANDROID"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();
                content = EntityUtils.toString(httpEntity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        protected void onPostExecute(Boolean b) {

            progressDialog.dismiss();

            if (content == null) {
                Toast.makeText(getApplicationContext(), "Connessione fallita.", Toast.LENGTH_SHORT).show();
                return;
            }
            esito = content.charAt(0);
            id_utente = "";

            Log.d("Prova.esito = ", content);

            // Only the success code '2' carries an id and a type letter, parsed the same way as in
            // AccediConFacebook, for example "2,57,A" giving id "57" and "Azienda".
            if(esito=='2'){
                int i = 2;
                while(content.charAt(i) != ',') {
                    id_utente=id_utente + content.charAt(i);
                    i++;
                }
                i++;
                if(content.charAt(i) == 'U')
                    tipo="Utente";
                else tipo="Azienda";
            }

            Log.d("Prova.esito = ", content);

            if (esito == '0') {
                Toast.makeText(getApplicationContext(), "Campi Incompleti.", Toast.LENGTH_SHORT).show();
            } else if(esito == '1') {
                Toast.makeText(getApplicationContext(), "Email e/o password errati.", Toast.LENGTH_SHORT).show();
            } else if (esito == '2') {
                // A different user overwrites the stored identity and preferences first; the same
                // user skips that step but still reloads the profile.
                if (!id_utente.equals(HomeActivity.settings.getString("id_utente", null))) {
                    HomeActivity.settings.edit().putString("logged_as", tipo).commit();
                    HomeActivity.settings.edit().putString("id_utente", id_utente).commit();
                    // The password setting receives the value MyCookie.digest returns for the
                    // typed password, not the typed text.
                    HomeActivity.settings.edit().putString("password", MyCookie.digest(txt_password)).commit();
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

                    new SalvaDatiPersonali().execute();
                } else {
                    // Same user as before (an earlier try stopped before Home): load the data again
                    new SalvaDatiPersonali().execute();
                }
            }
        }
    }

    /**
     * Fetches the profile for id_utente and stores its fields in settings. For "Utente" it then
     * runs a filter task, which closes the dialog and opens Home; for any other tipo it opens Home
     * itself.
     */
    public class SalvaDatiPersonali extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            runOnUiThread(new Runnable() {

                public void run() {

                    // Replaces progressDialog with a new one; the previous login task has already
                    // dismissed its own dialog in onPostExecute.
                    progressDialog = ProgressDialog.show(LoginActivity.this, "Attendi", "Caricamento in corso...", true);

                }

            });

            content = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://www.backend.example/programma/app/dati_personali.php?");

                // Aggiunge variabili + valori alla richiesta
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // tipo must already be set by a login task; it selects whether the id is sent as
                // id_utente or id_azienda.
                if(tipo.equals("Utente"))
                    nameValuePairs.add(new BasicNameValuePair("id_utente", id_utente));
                else nameValuePairs.add(new BasicNameValuePair("id_azienda", id_utente));
                nameValuePairs.add(new BasicNameValuePair("tipo",tipo));
                nameValuePairs.add(new BasicNameValuePair("chiave","CHIAVE_API_PLACEHOLDER"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                String results = EntityUtils.toString(httpEntity);
                Log.d("AAAAresults", "="+results);
                content = "";
                content = results;
                Log.d("Prova.esito = ", content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        protected void onPostExecute(Boolean b) {

            // Only a failed request gives null here; in that case the dialog is closed and the
            // chain stops with a toast.
            if (content == null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Errore nel caricamento dati.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The backslash makes '$' a literal separator instead of a regex anchor. String.split
            // drops trailing empty fields, so a reply ending in empty values yields fewer entries.
            String[] dati = content.split("\\$");

            if(tipo.equals("Utente")) {

                for(int i = 0; i<dati.length; i++) {
                    HomeActivity.settings.edit().putString("username", dati[0]).commit();
                    HomeActivity.settings.edit().putString("nome", dati[1]).commit();
                    HomeActivity.settings.edit().putString("cognome", dati[2]).commit();
                    HomeActivity.settings.edit().putString("email", dati[3]).commit();
                    HomeActivity.settings.edit().putString("telefono", dati[4]).commit();
                    HomeActivity.settings.edit().putString("citta", dati[5]).commit();
                    HomeActivity.settings.edit().putString("provincia", dati[6]).commit();
                    HomeActivity.settings.edit().putString("indirizzo", dati[7]).commit();

                }

                // The dialog stays open here; whichever filter task runs dismisses it and opens
                // Home.
                if(primo_accesso_con_facebook) {
                    new ImpostaFiltri().execute();
                }
                else {
                    new OttieniFiltri().execute();
                }
            }
            else {
                // Company replies use indices 0 to 15 with index 9 not stored, so at least sixteen
                // fields are expected.
                for(int i = 0; i<dati.length; i++) {
                    HomeActivity.settings.edit().putString("email", dati[0]).commit();
                    HomeActivity.settings.edit().putString("nome_att", dati[1]).commit();
                    HomeActivity.settings.edit().putString("categ",dati[2]).commit();
                    HomeActivity.settings.edit().putString("ragione", dati[3]).commit();
                    HomeActivity.settings.edit().putString("legale", dati[4]).commit();
                    HomeActivity.settings.edit().putString("operativa", dati[5]).commit();
                    HomeActivity.settings.edit().putString("iva", dati[6]).commit();
                    HomeActivity.settings.edit().putString("cod_fisc", dati[7]).commit();
                    HomeActivity.settings.edit().putString("telefono", dati[8]).commit();
                    HomeActivity.settings.edit().putString("citta", dati[10]).commit();
                    HomeActivity.settings.edit().putString("provincia", dati[11]).commit();
                    HomeActivity.settings.edit().putString("descrizione", dati[12]).commit();
                    HomeActivity.settings.edit().putString("nome", dati[13]).commit();
                    HomeActivity.settings.edit().putString("cognome", dati[14]).commit();
                    HomeActivity.settings.edit().putString("punto", dati[15]).commit();
                }
                // The company path has no filter step, so it closes the dialog and opens Home with
                // flag_log true itself.
                progressDialog.dismiss();

                Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                i.putExtra("flag_log", true);
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }
}
