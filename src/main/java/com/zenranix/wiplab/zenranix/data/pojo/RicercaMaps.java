/*
 * Jackson fills each field from the JSON key named in its @JsonProperty, and the class offers
 * getters only. NON_NULL keeps null fields out when an instance is written back to JSON.
 */
package com.zenranix.wiplab.zenranix.data.pojo;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One result of a map search, an element of RicercaMapsResponse's "Response" list.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RicercaMaps {

    @JsonProperty("id_struttura")
    private String idStruttura;
    @JsonProperty("NomeAzienda")
    private String nomeAzienda;
    @JsonProperty("Via")
    private String via;
    @JsonProperty("Offerte")
    private String offerte;
    @JsonProperty("Preferiti")
    private String preferiti;
    /**
     * Coordinates, like the other values, stay as text exactly as received; nothing here parses or
     * checks them.
     */
    @JsonProperty("latitudine")
    private String latitudine;
    @JsonProperty("longitudine")
    private String longitudine;

    public String getIdStruttura() {
        return idStruttura;
    }

    public String getNomeAzienda() {
        return nomeAzienda;
    }

    public String getVia() {
        return via;
    }

    public String getOfferte() {
        return offerte;
    }

    public String getPreferiti() {
        return preferiti;
    }

    public String getLatitudine() {
        return latitudine;
    }

    public String getLongitudine() {
        return longitudine;
    }
}
