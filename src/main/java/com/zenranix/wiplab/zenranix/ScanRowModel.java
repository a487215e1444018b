/*
 * Holds the four text values of one scan row, each stored and read through a plain setter and
 * getter with no checks or conversion.
 */
package com.zenranix.wiplab.zenranix;

public class ScanRowModel {

	/**
	 * All four fields start as empty strings, so a getter returns "" until its setter runs.
	 */
	private String DataScan = "";
	private String Titolo = "";
	private String BonusAtt = "";
	private String Foto = "";


	public void setDataScan(String DataScan)
	{
		this.DataScan = DataScan;
	}

	public void setTitolo(String Titolo)
	{
		this.Titolo = Titolo;
	}

	public void setBonusAtt(String BonusAtt)
	{
		this.BonusAtt = BonusAtt;
	}

	public void setFoto(String Foto)
	{
		this.Foto = Foto;
	}

	public String getDataScan()
	{
		return this.DataScan;
	}

	public String getTitolo()
	{
		return this.Titolo;
	}

	public String getBonusAtt()
	{
		return this.BonusAtt;
	}

	public String getFoto()
	{
		return this.Foto;
	}
}
