/*
 * Checks that Jackson's ObjectMapper turns a map-search JSON answer into a RicercaMapsResponse,
 * reading its Esito code, its StackTrace text and every entry of its Response array into
 * RicercaMaps objects.
 */
package com.zenranix.wiplab.zenranix.data.pojo;

import static org.junit.Assert.assertEquals;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class RicercaMapsResponseTest {

    @Test
    public void aMapSearchAnswerIsReadWithItsResults() throws Exception {
        // Every entry field is a JSON string, ids and coordinates included, so the asserts below
        // compare strings; only Esito is a JSON number.
        String json = "{\"Esito\":1,\"StackTrace\":\"nessuno\",\"Response\":["
                + "{\"id_struttura\":\"101\",\"NomeAzienda\":\"Pizzeria Bella Napoli\",\"Via\":\"Via Torino 3\",\"Offerte\":\"201,202\","
                + "\"Preferiti\":\"1\",\"latitudine\":\"45.4627\",\"longitudine\":\"9.1857\"},"
                + "{\"id_struttura\":\"102\",\"NomeAzienda\":\"Terme del Sole\",\"Via\":\"Via Lago 8\",\"Offerte\":\"203\","
                + "\"Preferiti\":\"0\",\"latitudine\":\"45.0703\",\"longitudine\":\"7.6869\"}]}";
        RicercaMapsResponse risposta = new ObjectMapper().readValue(json, RicercaMapsResponse.class);
        assertEquals(1, risposta.getEsito());
        assertEquals("nessuno", risposta.getStackTrace());
        assertEquals(2, risposta.getResponse().size());
        // The test checks the second entry (index 1, Terme del Sole), so it fails if the entries
        // come back out of order or only the first is read.
        RicercaMaps terme = risposta.getResponse().get(1);
        assertEquals("102", terme.getIdStruttura());
        assertEquals("Terme del Sole", terme.getNomeAzienda());
        assertEquals("Via Lago 8", terme.getVia());
        assertEquals("203", terme.getOfferte());
        assertEquals("0", terme.getPreferiti());
        assertEquals("45.0703", terme.getLatitudine());
        assertEquals("7.6869", terme.getLongitudine());
    }
}
