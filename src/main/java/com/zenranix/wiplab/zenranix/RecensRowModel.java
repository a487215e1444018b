/*
 * A plain holder of nine String fields, each starting as "" and exposed through a setter and
 * getter pair. No field is parsed or checked, so a value stays exactly as it was set and a getter
 * returns null only if null was passed in.
 */
package com.zenranix.wiplab.zenranix;

public class RecensRowModel {

	private String NomeRec = "";
	private String StelleRec = "";
	private String Foto = "";
	private String Recensione = "";
	private String DataRec = "";
	/**
	 * Like and Unlike are kept as strings, so a caller must parse them before doing any counting.
	 */
	private String Like = "";
	private String Unlike = "";
	private String IdRecensione = "";
	private String IdRecensore= "";
	
	public void setNomeRec(String NomeRec)
	{
		this.NomeRec = NomeRec;
	}

	public void setStelleRec(String StelleRec)
	{
		this.StelleRec = StelleRec;
	}
	
	public void setFoto(String Foto)
	{
		this.Foto = Foto;
	}
	
	public void setRecensione(String Recensione)
	{
		this.Recensione = Recensione;
	}
	
	public void setDataRec(String DataRec)
	{
		this.DataRec = DataRec;
	}
	
	public void setIdRecensione(String IdRecensione)
	{
		this.IdRecensione = IdRecensione;
	}
	
	public void setLike(String Like)
	{
		this.Like = Like;
	}
	
	public void setUnlike(String Unlike)
	{
		this.Unlike = Unlike;
	}
	
	public void setIdRecensore(String IdRecensore)
	{
		this.IdRecensore = IdRecensore;
	}
	
	public String getIdRecensore()
	{
		return this.IdRecensore;
	}
	
	public String getNomeRec()
	{
		return this.NomeRec;
	}
	
	public String getStelleRec()
	{
		return this.StelleRec;
	}
	
	public String getFoto()
	{
		return this.Foto;
	}
	
	public String getRecensione()
	{
		return this.Recensione;
	}
	
	public String getDataRec()
	{
		return this.DataRec;
	}
	
	
	public String getIdRecensione()
	{
		return this.IdRecensione;
	}
	
	public String getLike()
	{
		return this.Like;
	}
	
	public String getUnlike()
	{
		return this.Unlike;
	}
}
