/*
 * Lets a logged-in person rate a company with one to five stars, write a text and optionally
 * attach a gallery picture, then sends all of it as one multipart POST. The star listeners fill
 * num_stelle and the picture result fills foto. The send button checks the stars and text before
 * starting InviaRecensione, which reads the reply into content for onPostExecute to judge. Leaving
 * by the arrow, by the back key or after a successful send always goes through onBackPressed,
 * which opens MieRecensioniActivity with the received extras and finishes this screen.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ScriviRecensioneActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int SELECT_FILE = 1;

    private Context context = this;
    private ProgressDialog progressDialog;
    private ImageView back_arrow, foto_recensione;
    private ImageView[] stelle;
    private EditText testo_recensione;
    public Boolean logged = false;
    /**
     * content receives the raw reply body of the upload; only the exact text "1" counts as
     * success.
     */
    private String logged_as, id_utente, id_azienda, View_prec, testo, content;
    /**
     * num_stelle stays 0 until a star is tapped, and the send button refuses to send while it is
     * 0.
     */
    private int posizione, num_stelle = 0;
    private byte[] foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to portrait; other devices keep the default orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_scrivi_recensione);

        Bundle extras = getIntent().getExtras();
        // Without extras, the company id, previous view and position stay null or 0, and the name
        // and address labels are not filled.
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
            id_azienda = extras.getString("id_azienda");
            View_prec = extras.getString("view_prec");
            posizione = extras.getInt("posizione");
            ((TextView) findViewById(R.id.nome_az)).setText(extras.getString("nome_az"));
            ((TextView) findViewById(R.id.via_azienda)).setText(extras.getString("via"));
        }
        // The user id and login type come from the settings that HomeActivity.settings holds, and
        // are null when never stored.
        logged_as = HomeActivity.settings.getString("logged_as", null);
        id_utente = HomeActivity.settings.getString("id_utente", null);

        testo_recensione = (EditText) findViewById(R.id.testo_recensione);
        foto_recensione = (ImageView) findViewById(R.id.foto_recensione);
        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        ((TextView) findViewById(R.id.titolo_testata)).setTypeface(font);
        testo_recensione.setTypeface(font);

        stelle = new ImageView[]{(ImageView) findViewById(R.id.stella1), (ImageView) findViewById(R.id.stella2),
                (ImageView) findViewById(R.id.stella3), (ImageView) findViewById(R.id.stella4), (ImageView) findViewById(R.id.stella5)};
        for (int i = 0; i < stelle.length; i++) {
            // valore is copied into a final local so each listener keeps its own star count, from
            // 1 for the first star up to 5 for the last.
            final int valore = i + 1;
            stelle[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    num_stelle = valore;
                    // Repaints every star on each tap. Tapping the third star gives valore 3, so
                    // stars 0 to 2 become full and 3 and 4 empty, which also lets a lower tap undo
                    // a higher one.
                    for (int s = 0; s < stelle.length; s++) {
                        stelle[s].setBackgroundResource(s < valore ? R.drawable.star_full : R.drawable.star_empty);
                    }
                }
            });
        }

        foto_recensione.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Seleziona immagine"), SELECT_FILE);
            }
        });

        findViewById(R.id.btn_invia).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed first, so a review of only spaces counts as empty and is
                // refused just like a missing star rating.
                testo = testo_recensione.getText().toString().trim();
                if (num_stelle == 0 || testo.equals("")) {
                    Toast.makeText(context, "Scegli le stelle e scrivi la recensione.", Toast.LENGTH_SHORT).show();
                } else {
                    new InviaRecensione().execute();
                }
            }
        });

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint on the arrow's background so it starts untinted; the back listener
        // darkens it with a multiply filter just before leaving.
        back_arrow.getBackground().setColorFilter(null);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick that carries a URI is handled; a cancelled pick leaves
        // the earlier picture in place.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // foto is replaced by whatever LeggiFoto returns, null included, while the preview
            // changes only for a non-null result.
            foto = DatiPersonaliActivity.LeggiFoto(context, data.getData());
            if (foto != null) {
                foto_recensione.setImageBitmap(BitmapFactory.decodeByteArray(foto, 0, foto.length));
            }
        }
    }

    /**
     * Runs the upload off the main thread, with a blocking progress dialog shown from onPreExecute
     * until onPostExecute.
     */
    public class InviaRecensione extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Attendi", "Invio recensione in corso...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Config.FILE_UPLOAD_URL_RECENSIONE);
                MultipartEntity entity = new MultipartEntity();
                // The image part is optional and is named after the user id with a .jpg ending.
                if (foto != null) {
                    entity.addPart("image", new ByteArrayBody(foto, id_utente + ".jpg"));
                }
                entity.addPart("id_utente", new StringBody(id_utente, ContentType.TEXT_PLAIN));
                entity.addPart("id_azienda", new StringBody(id_azienda, ContentType.TEXT_PLAIN));
                entity.addPart("stelle", new StringBody(String.valueOf(num_stelle), ContentType.TEXT_PLAIN));
                // The review text is the one part declared as UTF-8; the others use
                // ContentType.TEXT_PLAIN, whose charset is ISO-8859-1.
                entity.addPart("recensione", new StringBody(testo, ContentType.create("text/plain", "UTF-8")));
                entity.addPart("chiave", new StringBody("YOUR_API_KEY", ContentType.TEXT_PLAIN));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                content = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned Boolean is always true and onPostExecute does not read it; success is
            // judged from content alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Comparing "1".equals(content) also works when content is null; any other reply, an
            // empty body included, shows the failure toast and stays on this screen.
            if ("1".equals(content)) {
                Toast.makeText(context, "Recensione inviata. Grazie!", Toast.LENGTH_SHORT).show();
                // After success the screen leaves through onBackPressed and lands on
                // MieRecensioniActivity.
                onBackPressed();
            } else {
                Toast.makeText(context, "Invio della recensione fallito.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always opens MieRecensioniActivity instead of returning to the caller. It passes back
        // the login flag, login type, previous view and position, then finishes this activity so
        // it leaves the back stack.
        Intent i = new Intent(getApplicationContext(), MieRecensioniActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        i.putExtra("view_prec", View_prec);
        i.putExtra("posizione", posizione);
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed, so both ways of going back
        // behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
