/*
 * A plain holder of eight String fields about one row, each starting as "" and read and written
 * through a getter and setter pair. Since no field starts as null, a getter returns null only if
 * null was passed to the matching setter.
 */
package com.zenranix.wiplab.zenranix;

public class RecRowModel {
	
	/**
	 * Unlike the favourites row, this one has no price or offer fields.
	 */
	private String Titolo = "";
	private String Foto = "";
	private String Sottotitolo = "";
	private String Stelle = "";
	private String IdAzienda = "";
	private String Recensione = "";
	private String Data = "";
	private String IdRecensione = "";
	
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
	
	public void setRecensione(String Recensione)
	{
		this.Recensione = Recensione;
	}
	
	public void setStelle(String Stelle)
	{
		this.Stelle = Stelle;
	}
	
	public void setData(String Data)
	{
		this.Data = Data;
	}
	
	public void setIdRecensione(String IdRecensione)
	{
		this.IdRecensione = IdRecensione;
	}
	
	public void setIdAzienda(String IdAzienda)
	{
		this.IdAzienda = IdAzienda;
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
	
	public String getRecensione()
	{
		return this.Recensione;
	}
	
	public String getStelle()
	{
		return this.Stelle;
	}
	
	public String getData()
	{
		return this.Data;
	}
	
	public String getIdRecensione()
	{
		return this.IdRecensione;
	}
	
	public String getIdAzienda()
	{
		return this.IdAzienda;
	}

}
