/*
 * Collects a keyword, a place and a category, then opens RisultatiRicerca with them and the user's
 * login state, and closes itself. The login flag comes from the starting intent. The account type
 * comes from HomeActivity's shared settings, which must already be set when this screen opens.
 * Back rebuilds HomeActivity with the same login state instead of returning through the stack.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RicercaActivity extends Activity {

    private RelativeLayout back;
    private ImageView back_arrow;
    private EditText parola_chiave, dove;
    private Spinner categoria;
    private TextView titolo_testata, btn_cerca;
    /**
     * Stays false when the intent has no extras.
     */
    public Boolean logged = false;
    private String logged_as;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_ricerca);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            logged = extras.getBoolean("flag_log");
        }
        // Null when settings has no logged_as entry. It is passed on as login_come in both exits.
        logged_as = HomeActivity.settings.getString("logged_as", null);

        back = (RelativeLayout) findViewById(R.id.back);
        back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.getBackground().setColorFilter(null);
        titolo_testata = (TextView) findViewById(R.id.titolo_testata);
        parola_chiave = (EditText) findViewById(R.id.parola_chiave);
        dove = (EditText) findViewById(R.id.dove);
        categoria = (Spinner) findViewById(R.id.categoria);
        btn_cerca = (TextView) findViewById(R.id.btn_cerca);

        // La posizione nello spinner e' l'id della categoria: 0 = tutte
        List<String> categorie = new ArrayList<String>();
        categorie.add("Tutte le categorie");
        // The resource entries follow the "all" entry, so resource entry k sits at spinner
        // position k+1.
        categorie.addAll(Arrays.asList(getResources().getStringArray(R.array.categorie)));
        categoria.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categorie));

        Typeface font = Typeface.createFromAsset(getAssets(), "perfectly amicable.ttf");
        titolo_testata.setTypeface(font);
        btn_cerca.setTypeface(font);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back_arrow.getBackground().setColorFilter(Color.parseColor("#626262"), PorterDuff.Mode.MULTIPLY);
                onBackPressed();
            }
        });
        btn_cerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: position 0 sends "" (no category filter), and position 3 sends "3".
                int posizione_categoria = categoria.getSelectedItemPosition();
                Intent i = new Intent(getApplicationContext(), RisultatiRicerca.class);
                i.putExtra("flag_log", logged);
                i.putExtra("login_come", logged_as);
                // Keyword and place are sent as typed, without trimming.
                i.putExtra("parola_chiave", parola_chiave.getText().toString());
                i.putExtra("id_categoria", posizione_categoria > 0 ? String.valueOf(posizione_categoria) : "");
                i.putExtra("dove", dove.getText().toString());
                startActivityForResult(i, 200);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Closing after the launch keeps this form off the back stack.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Rebuilds Home with the login flag and account type, since this screen finishes itself.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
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
