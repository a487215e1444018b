/*
 * Jackson 1 mapping for a reply whose JSON keys Esito, StackTrace and Response fill the three
 * fields through their annotations. When serialized, NON_NULL drops a null stackTrace or list,
 * while the int esito is always written, 0 if never set. The list is reached via getResponse and
 * setResponse.
 */
package com.zenranix.wiplab.zenranix.data.pojo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RicercaMapsResponse {

    @JsonProperty("Esito")
    private int esito;
    @JsonProperty("StackTrace")
    private String stackTrace;
    @JsonProperty("Response")
    private List<RicercaMaps> ricercaMappa;

    public int getEsito() {
        return esito;
    }

    public void setEsito(int esito) {
        this.esito = esito;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public List<RicercaMaps> getResponse() {
        return ricercaMappa;
    }

    public void setResponse(List<RicercaMaps> ricercaMappa) {
        this.ricercaMappa = ricercaMappa;
    }
}
