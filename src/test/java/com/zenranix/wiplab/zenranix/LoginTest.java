/*
 * Drives the login screen end to end and checks what lands in HomeActivity.settings: personal and
 * company fields, category flags, guest mode, Facebook sign-in that creates an account, and
 * password recovery. It also checks the toasts shown for refused or failed attempts. Several tests
 * use App.guasto to make one server endpoint give no reply during a block, then try again with it
 * working. This way each step of the login (the login itself, the personal data, the category
 * flags) is seen failing on its own.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Clears the property that picks the Facebook account after every test, so an account set in
     * one test never reaches the next login.
     */
    @After
    public void nessunAccountFacebook() {
        System.clearProperty("standin.facebook.account");
    }

    @Test
    public void aPersonLandsOnHomeWithTheirDataAndCategoryFlags() {
        App.login("giulia.bianchi@example.it", "giulia123");
        assertEquals("Utente", HomeActivity.settings.getString("logged_as", null));
        // The id is stored as a string, so reading it with getInt would throw a
        // ClassCastException.
        assertEquals("2", HomeActivity.settings.getString("id_utente", null));
        assertEquals("Giulia", HomeActivity.settings.getString("nome", null));
        assertEquals("giulia.bianchi@example.it", HomeActivity.settings.getString("email", null));
        // Each default is the opposite of the expected value, so a missing key fails the check:
        // categ_1 must be stored true and categ_3 stored false.
        assertTrue(HomeActivity.settings.getBoolean("categ_1", false));
        assertFalse(HomeActivity.settings.getBoolean("categ_3", true));
        // The password itself is kept nowhere on the device
        assertFalse(HomeActivity.settings.getAll().containsValue("giulia123"));
    }

    @Test
    public void aCompanyLandsOnHomeWithItsCompanyFields() {
        App.login("terme@example.it", "terme123");
        assertEquals("Azienda", HomeActivity.settings.getString("logged_as", null));
        assertEquals("Terme del Sole", HomeActivity.settings.getString("nome_att", null));
        assertEquals("Benessere", HomeActivity.settings.getString("categ", null));
        assertEquals("Torino", HomeActivity.settings.getString("citta", null));
        assertEquals("Torino", HomeActivity.settings.getString("punto", null));
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreRefused() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.scrivi(login, R.id.username, "mario.rossi@example.it");
        App.scrivi(login, R.id.password, "sbagliata");
        App.clicca(login, R.id.btn_accedi);
        // The toast comes after the server answers, so the test waits for it instead of reading it
        // right after the click.
        App.attendi(() -> "Email e/o password errati.".equals(ShadowToast.getTextOfLatestToast()));

        App.scrivi(login, R.id.username, "");
        App.scrivi(login, R.id.password, "");
        App.clicca(login, R.id.btn_accedi);
        App.attendi(() -> "Campi Incompleti.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused attempt may leave a role stored as logged in.
        assertEquals(null, HomeActivity.settings.getString("logged_as", null));

        // The back key asks first, and the login screen stays until the answer
        assertEquals("[]", App.indietro(login).toString());
        assertEquals("Vuoi chiudere l'app?", App.messaggio());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginWithNoReplyOrNoDataSaysSoThenWorksOnTheNextTry() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.scrivi(login, R.id.username, "giulia.bianchi@example.it");
        App.scrivi(login, R.id.password, "giulia123");
        // The same credentials are reused for every try; only the endpoint made to fail changes,
        // and each failure shows its own toast.
        App.guasto("login.php", () -> {
            App.clicca(login, R.id.btn_accedi);
            App.attendi(() -> "Connessione fallita.".equals(ShadowToast.getTextOfLatestToast()));
        });
        App.guasto("dati_personali.php", () -> {
            App.clicca(login, R.id.btn_accedi);
            App.attendi(() -> "Errore nel caricamento dati.".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Logged in but with no data yet: the next try loads the data; categories whose flags don't come back stay on
        App.guasto("filtro_start.php", () -> {
            App.clicca(login, R.id.btn_accedi);
            App.segui(login, HomeActivity.class);
        });
        assertEquals("Giulia", HomeActivity.settings.getString("nome", null));
        // Giulia's categ_3 loads as false when the flags arrive, as the first test shows. Reading
        // true here proves the default of on was used because filtro_start.php gave nothing back.
        assertTrue(HomeActivity.settings.getBoolean("categ_3", false));
    }

    @Test
    public void facebookCreatesANewAccountWithAllCategoriesThenKnowsIt() {
        // Comma-separated email, first name and last name of the Facebook account for this test;
        // the property is cleared again after each test.
        System.setProperty("standin.facebook.account", "nuovo.fb@example.it,Nadia,Fabbri");
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.facebook_button);
        HomeActivity home = App.segui(login, HomeActivity.class);
        String id = HomeActivity.settings.getString("id_utente", null);
        assertEquals("Nadia", HomeActivity.settings.getString("nome", null));
        // A new account starts with all ten category flags on, read straight from the server
        // rather than from the device.
        assertEquals("1,1,1,1,1,1,1,1,1,1", Backend.post("filtro_start.php", "id_utente", id));

        // The known account gets its stored flags back
        Backend.post("filtro_categorie.php", "id_utente", id, "a1", "1", "a2", "0", "a3", "1", "a4", "1", "a5", "1",
                "a6", "1", "a7", "1", "a8", "1", "a9", "1", "a10", "1");
        App.clicca(home, R.id.txt_logout);
        login = App.segui(home, LoginActivity.class);
        App.clicca(login, R.id.facebook_button);
        App.segui(login, HomeActivity.class);
        // The second sign-in must find the same account. Since a2 was stored as 0, categ_2 coming
        // back false shows the flags came from the server and not from new defaults.
        assertEquals(id, HomeActivity.settings.getString("id_utente", null));
        assertFalse(HomeActivity.settings.getBoolean("categ_2", true));
        assertTrue(HomeActivity.settings.getBoolean("categ_1", false));
    }

    @Test
    public void aGuestEntersHome() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.ospite);
        HomeActivity home = App.segui(login, HomeActivity.class);
        assertEquals("utente_ospite", HomeActivity.settings.getString("logged_as", null));
        // A guest's Home shows the txt_login entry.
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.txt_login).getVisibility());
    }

    @Test
    public void aForgottenPasswordIsSentOnlyToARegisteredWellFormedEmail() {
        LoginActivity login = App.segui(App.avvia(), LoginActivity.class);
        App.clicca(login, R.id.pass_dimenticata);
        PasswordDimenticataActivity recupero = App.segui(login, PasswordDimenticataActivity.class);

        App.scrivi(recupero, R.id.username, "mario.rossi@example.it");
        App.clicca(recupero, R.id.btn_invia_richiesta);
        // Success is shown in a dialog, read through App.messaggio, while the failures below are
        // toasts.
        App.attendi(() -> "Ti \u00e8 stata inviata una mail con una password provvisoria.".equals(App.messaggio()));

        // With no reply, the mail sent for the request before is not taken for this one
        App.guasto("recupera_password.php", () -> {
            App.clicca(recupero, R.id.btn_invia_richiesta);
            App.attendi(() -> "Tentativo fallito. Riprovare.".equals(ShadowToast.getTextOfLatestToast()));
        });

        App.scrivi(recupero, R.id.username, "non-una-email");
        App.clicca(recupero, R.id.btn_invia_richiesta);
        // A malformed address gets its own toast, distinct from the server's refusal of a
        // well-formed but unknown address below.
        App.attendi(() -> "Email non valida.".equals(ShadowToast.getTextOfLatestToast()));

        App.scrivi(recupero, R.id.username, "nessuno@example.it");
        App.clicca(recupero, R.id.btn_invia_richiesta);
        App.attendi(() -> "Tentativo fallito. Riprovare.".equals(ShadowToast.getTextOfLatestToast()));
        // Back from the recovery screen starts LoginActivity.
        assertEquals("[LoginActivity]", App.indietro(recupero).toString());
    }
}
