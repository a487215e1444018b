/*
 * Sets the inherited registration form up for a company. The constructor runs before onCreate, so
 * it replaces the field names, view ids, layout, account type, server script and required name
 * field that the parent class then reads.
 */
package com.zenranix.wiplab.zenranix;

/**
 * The company's registration: the same form flow as a person's, with the company's fields.
 */
public class RegistrazioneAzienda extends RegistrazioneUtente {

    public RegistrazioneAzienda() {
        // campi and id_campi are paired by index: 16 names and 16 ids, kept in the same order.
        campi = new String[]{"email", "password", "nome_att", "categ", "ragione", "legale", "operativa", "iva", "cod_fisc",
                "telefono", "citta", "provincia", "descrizione", "nome", "cognome", "punto"};
        id_campi = new int[]{R.id.reg_email, R.id.reg_password, R.id.reg_nome_att, R.id.reg_categ, R.id.reg_ragione,
                R.id.reg_legale, R.id.reg_operativa, R.id.reg_iva, R.id.reg_cod_fisc, R.id.reg_telefono, R.id.reg_citta,
                R.id.reg_provincia, R.id.reg_descrizione, R.id.reg_nome, R.id.reg_cognome, R.id.reg_punto};
        layout = R.layout.activity_registrazione_azienda;
        tipo = "Azienda";
        script = "registrazione_azienda.php";
        // The required name check now uses nome_att instead of nome.
        campo_nome = "nome_att";
    }
}
