/*
 * A plain holder for one favourites row: every field is a String that starts as "" and is changed
 * only through its setter. PreferitiActivity fills one per record parsed from the server reply and
 * PreferitiAdapter reads it back to draw and open the row.
 */
package com.zenranix.wiplab.zenranix;

public class PrefRowModel {

	/**
	 * Defaulting to "" means a getter returns null only if null was passed to its setter.
	 */
	private String Titolo = "";
	private String Foto = "";
	private String Sottotitolo = "";
	private String PrezzoFin = "";
	private String Stelle = "";
	private String NumOfferte = "";
	private String PrezzoIniziale = "";
	private String IdAzienda = "";
	private String Preferiti = "";
	private String IdOfferte = "";
	
	public void setTitolo(String Titolo)
	{
		this.Titolo = Titolo; 
	}
	
	public void setSottotitolo(String Sottotitolo)
	{
		this.Sottotitolo = Sottotitolo;
	}
	
	public void setFoto(String Foto)
	{
		this.Foto = Foto;
	}
	
	public void setPrezzoFin(String PrezzoFin)
	{
		this.PrezzoFin = PrezzoFin;
	}
	
	public void setStelle(String Stelle)
	{
		this.Stelle = Stelle;
	}
	
	public void setNumOfferte(String NumOfferte)
	{
		this.NumOfferte = NumOfferte;
	}
	
	public void setPrezzoIniziale(String PrezzoIniziale)
	{
		this.PrezzoIniziale = PrezzoIniziale;
	}
	
	public void setIdAzienda(String IdAzienda)
	{
		this.IdAzienda = IdAzienda;
	}
	
	public void setPreferiti(String Preferiti)
	{
		this.Preferiti = Preferiti;
	}
	
	/**
	 * setOfferte and getOfferte read and write the IdOfferte field; PreferitiActivity fills it
	 * from the tenth '$'-separated field.
	 */
	public void setOfferte(String IdOfferte)
	{
		this.IdOfferte = IdOfferte;
	}
	
	public String getTitolo()
	{
		return this.Titolo;
	}
	
	public String getSottotitolo()
	{
		return this.Sottotitolo;
	}
	
	public String getFoto()
	{
		return this.Foto;
	}
	
	public String getPrezzoFin()
	{
		return this.PrezzoFin;
	}
	
	public String getStelle()
	{
		return this.Stelle;
	}

	public String getNumOfferte()
	{
		return this.NumOfferte;
	}
	
	public String getPrezzoIniziale()
	{
		return this.PrezzoIniziale;
	}
	
	public String getIdAzienda()
	{
		return this.IdAzienda;
	}

	public String getPreferiti()
	{
		return this.Preferiti;
	}
	
	public String getOfferte()
	{
		return this.IdOfferte;
	}
}
