/*
 * Checks the Home list after login through the shared App helpers. A person sees only the offers
 * in categories they keep switched on. A company sees its own offers, each with its active state.
 * Logout removes the stored session keys. Each test waits for the list to fill before reading it,
 * because rows arrive after the screen opens.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * Joins the row texts into one string, so a contains check can find a name anywhere and a
     * failing assert prints every row.
     */
    private static String insieme(List<String> righe) {
        return String.join(" | ", righe);
    }

    @Test
    public void aPersonSeesTheOffersOfTheirSwitchedOnCategoriesOnly() {
        // Giulia has switched off Benessere, the category of Terme del Sole
        HomeActivity home = App.login("giulia.bianchi@example.it", "giulia123");
        // Waits for at least one row. Reading any earlier would let the check against Terme del
        // Sole pass on an empty list.
        App.attendi(() -> !App.righe(home, R.id.lista_home, R.id.provincia_esperienza).isEmpty());
        String righe = insieme(App.righe(home, R.id.lista_home, R.id.provincia_esperienza));
        assertTrue(righe, righe.contains("Pizzeria Bella Napoli"));
        assertTrue(righe, righe.contains("ElettroCasa"));
        assertFalse(righe, righe.contains("Terme del Sole"));
        assertEquals("Giulia Bianchi", App.testo(home, R.id.nome_cognome_nav));
    }

    @Test
    public void aCompanySeesItsOwnOffers() {
        HomeActivity home = App.login("viaggi@example.it", "viaggi123");
        App.attendi(() -> !App.righe(home, R.id.lista_home, R.id.nome_esperienza).isEmpty());
        // The rows of the second list line up with the first by position, so Weekend a Roma is
        // Attiva and Crociera estiva is Non attiva.
        assertEquals("[Weekend a Roma, Crociera estiva]", App.righe(home, R.id.lista_home, R.id.nome_esperienza).toString());
        assertEquals("[Attiva, Non attiva]", App.righe(home, R.id.lista_home, R.id.provincia_esperienza).toString());
    }

    @Test
    public void logoutClearsTheSession() {
        HomeActivity home = App.login("luca.verdi@example.it", "luca123");
        App.clicca(home, R.id.txt_logout);
        App.segui(home, LoginActivity.class);
        // Each of the three session keys is checked on its own, since removing logged_as alone
        // would still leave the id and the password on the device.
        assertNull(HomeActivity.settings.getString("logged_as", null));
        assertNull(HomeActivity.settings.getString("id_utente", null));
        assertNull(HomeActivity.settings.getString("password", null));
    }
}
