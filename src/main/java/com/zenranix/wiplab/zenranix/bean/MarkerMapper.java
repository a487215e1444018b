/*
 * Plain holder for a marker id and five strings that also appear in SearchResultList; unlike that
 * class it does not implement Serializable. Accessors only store or return their field.
 */
package com.zenranix.wiplab.zenranix.bean;

public class MarkerMapper {

    private String idMarker;
    private String NomeAzienda;
    private String Via;
    private String Offerte;
    private String Preferiti;
    private String id_struttura;

    public String getPreferiti() {
        return Preferiti;
    }

    public void setPreferiti(String preferiti) {
        // The parameter's lower-case name differs from the capitalized field, so the bare
        // assignment sets the field without this; the other capitalized setters rely on the same
        // rule.
        Preferiti = preferiti;
    }

    public String getOfferte() {
        return Offerte;
    }

    public void setOfferte(String offerte) {
        Offerte = offerte;
    }

    public String getNomeAzienda() {
        return NomeAzienda;
    }

    public void setNomeAzienda(String nomeAzienda) {
        NomeAzienda = nomeAzienda;
    }

    public String getVia() {
        return Via;
    }

    public void setVia(String via) {
        Via = via;
    }

    public String getIdMarker() {
        return idMarker;
    }

    public void setIdMarker(String idMarker) {
        this.idMarker = idMarker;
    }

    public String getId_struttura() {
        return id_struttura;
    }

    public void setId_struttura(String id_struttura) {
        this.id_struttura = id_struttura;
    }
}
