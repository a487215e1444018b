package com.zenranix.wiplab.zenranix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Posts to the stand-in backend directly, for what a test sets up or checks beside the screens. */
final class Backend {

    private Backend() {
    }

    /** Registers a new person and returns their id, by logging in. */
    static String nuovaPersona(String email) {
        post("registrazione_utente.php", "email", email, "password", "pw", "nome", "Prova", "cognome", "Utente", "username", "prova");
        return post("login.php", "email", email, "password", "pw").split(",")[1];
    }

    /** The code of a new QR code of the person for the offer, read from the URL of its picture. */
    static String attivazione(String idUtente, String idAzienda, String idOfferta) {
        String url = post("qrcode_attivazione.php", "id_utente", idUtente, "id_azienda", idAzienda, "id_offerta", idOfferta);
        return url.substring(url.lastIndexOf('/') + 1, url.length() - ".png".length());
    }

    static byte[] get(String url) {
        try {
            return EntityUtils.toByteArray(new DefaultHttpClient().execute(new org.apache.http.client.methods.HttpGet(url)).getEntity());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String post(String script, String... fields) {
        try {
            HttpPost post = new HttpPost("http://www.app-server.example/programma/app/" + script);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < fields.length; i += 2) {
                pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
