/*
 * Shows the company data stored in the shared settings as read-only text. Back, from the header
 * button or the hardware key, always starts ProfiloAziendaActivity and finishes this screen
 * instead of returning up the stack.
 */
package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DatiAziendaliActivity extends Activity {

    // Dati dell'azienda salvati al login, con le caselle che li mostrano
    private static final String[] CHIAVI = {"email", "nome_att", "categ", "ragione", "legale", "operativa", "iva", "cod_fisc",
            "telefono", "citta", "provincia", "descrizione", "nome", "cognome", "punto"};
    /**
     * Paired by index with CHIAVI, since the loop in onCreate runs over CHIAVI.length. An extra id
     * here goes unused, while an extra key in CHIAVI throws ArrayIndexOutOfBoundsException in
     * onCreate.
     */
    private static final int[] ID_CASELLE = {R.id.email, R.id.nome_att, R.id.categ, R.id.ragione, R.id.legale, R.id.operativa,
            R.id.iva, R.id.cod_fisc, R.id.telefono, R.id.citta, R.id.provincia, R.id.descrizione, R.id.nome, R.id.cognome, R.id.punto};

    private ImageView back_arrow;
    public Boolean logged = false;
    private String logged_as;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dati_aziendali);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
        }
        // HomeActivity.settings is static and assigned only in HomeActivity.onCreate, so this
        // screen relies on that activity having been created first in the process.
        logged_as = HomeActivity.settings.getString("logged_as", null);

        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        ((TextView) findViewById(R.id.titolo_testata)).setTypeface(font);
        // A key missing from the settings shows as an empty box, not as the text "null".
        for (int i = 0; i < CHIAVI.length; i++) {
            ((TextView) findViewById(ID_CASELLE[i])).setText(HomeActivity.settings.getString(CHIAVI[i], ""));
        }

        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        // Clears any tint left on the arrow background, which the click listener darkens just
        // before leaving.
        back_arrow.getBackground().setColorFilter(null);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), ProfiloAziendaActivity.class);
        i.putExtra("flag_log", logged);
        i.putExtra("login_come", logged_as);
        // A fresh profile activity is started rather than returning to an existing one, so
        // flag_log and the login kind must be passed on explicitly.
        startActivityForResult(i, 200);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the hardware key through the same path as the header button and returns true
            // to consume the event.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
