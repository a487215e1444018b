/*
 * Registers a person and a company through the sign-up forms, then checks the session saved in
 * HomeActivity.settings. It also checks the refusals for a taken email or a missing name. modulo
 * walks through Login, the choice screen and one form button. compila fills the fields by pairing
 * two arrays index by index. continua sends the form and goes on from the success screen to Home.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegistrazioneTest {

    /**
     * Returns whichever form the button opens, so the same helper serves both the person form and
     * the company form.
     */
    private static Activity modulo(int bottone) {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.btn_reg);
        Registrazione scelta = App.segui(login, Registrazione.class);
        App.clicca(scelta, bottone);
        return App.segui(scelta);
    }

    private static void compila(Activity modulo, int[] caselle, String[] valori) {
        // caselle sets the count, so valori must be at least as long or the loop throws.
        for (int i = 0; i < caselle.length; i++) {
            App.scrivi(modulo, caselle[i], valori[i]);
        }
    }

    private static HomeActivity continua(Activity modulo) {
        App.clicca(modulo, R.id.btn_registrati);
        RegistrazioneSuccessoActivity successo = App.segui(modulo, RegistrazioneSuccessoActivity.class);
        App.clicca(successo, R.id.continua);
        return App.segui(successo, HomeActivity.class);
    }

    @Test
    public void aRegisteredPersonEndsOnHomeLoggedInWithTheirData() {
        Activity modulo = modulo(R.id.btn_utente);
        compila(modulo, new int[]{R.id.reg_username, R.id.reg_nome, R.id.reg_cognome, R.id.reg_email, R.id.reg_password,
                        R.id.reg_telefono, R.id.reg_citta, R.id.reg_provincia, R.id.reg_indirizzo},
                new String[]{"aneri", "Alba", "Neri", "alba.neri@example.it", "alba123", "3390001111", "Bologna", "BO", "Via Zamboni 2"});
        // Registration must succeed first, because the login failures below are retried from the
        // success screen.
        App.clicca(modulo, R.id.btn_registrati);
        RegistrazioneSuccessoActivity successo = App.segui(modulo, RegistrazioneSuccessoActivity.class);
        // No reply to the login stores nothing; no personal data leaves the user here to try again
        App.guasto("login.php", () -> {
            App.clicca(successo, R.id.continua);
            App.attendi(() -> "Accesso fallito. Riprovare.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed login after registering stores no role.
        assertEquals(null, HomeActivity.settings.getString("logged_as", null));
        App.guasto("dati_personali.php", () -> {
            App.clicca(successo, R.id.continua);
            App.attendi(() -> "Errore nel caricamento dati.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A third try, with both endpoints answering, reaches Home.
        App.clicca(successo, R.id.continua);
        App.segui(successo, HomeActivity.class);
        assertEquals("Utente", HomeActivity.settings.getString("logged_as", null));
        assertEquals("Alba", HomeActivity.settings.getString("nome", null));
        assertEquals("Via Zamboni 2", HomeActivity.settings.getString("indirizzo", null));
        // The password is kept under no key on the device.
        assertFalse(HomeActivity.settings.getAll().containsValue("alba123"));
    }

    @Test
    public void aRegisteredCompanyEndsOnHomeLoggedInWithItsData() {
        Activity modulo = modulo(R.id.btn_azienda);
        compila(modulo, new int[]{R.id.reg_email, R.id.reg_password, R.id.reg_nome_att, R.id.reg_ragione, R.id.reg_legale,
                        R.id.reg_operativa, R.id.reg_iva, R.id.reg_cod_fisc, R.id.reg_telefono, R.id.reg_citta, R.id.reg_provincia,
                        R.id.reg_descrizione, R.id.reg_nome, R.id.reg_cognome, R.id.reg_punto},
                new String[]{"fiori@example.it", "fiori123", "Fiori di Campo", "Fiori srl", "Via Verdi 1", "Via Verdi 1", "12312312312",
                        "FRICMP80A01A944K", "0511234567", "Bologna", "BO", "Fiori e piante", "Rosa", "Viola", "Bologna centro"});
        ((Spinner) modulo.findViewById(R.id.reg_categ)).setSelection(8);
        // Spinner position 8 is Casa, as the stored categ value below shows.
        continua(modulo);
        assertEquals("Azienda", HomeActivity.settings.getString("logged_as", null));
        assertEquals("Fiori di Campo", HomeActivity.settings.getString("nome_att", null));
        assertEquals("Casa", HomeActivity.settings.getString("categ", null));
        assertEquals("Bologna centro", HomeActivity.settings.getString("punto", null));
    }

    @Test
    public void anEmailAlreadyTakenOrAMissingNameIsRefused() {
        Activity modulo = modulo(R.id.btn_utente);
        compila(modulo, new int[]{R.id.reg_email, R.id.reg_password}, new String[]{"mario.rossi@example.it", "altra123"});
        App.clicca(modulo, R.id.btn_registrati);
        // With the name missing, the form is refused by a toast before the taken email comes into
        // play.
        assertEquals("Inserisci email, password e nome.", ShadowToast.getTextOfLatestToast());

        App.scrivi(modulo, R.id.reg_nome, "Mario");
        App.clicca(modulo, R.id.btn_registrati);
        // Once a name is given, the already registered email is refused.
        App.attendi(() -> "Email gi\u00e0 registrata.".equals(ShadowToast.getTextOfLatestToast()));

        // The back key goes back one screen at a time
        assertEquals("[Registrazione]", App.indietro(modulo).toString());
        // After a fresh launch, back from the choice screen starts HomeActivity and not
        // LoginActivity.
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.btn_reg);
        assertEquals("[HomeActivity]", App.indietro(App.segui(login, Registrazione.class)).toString());
    }
}
