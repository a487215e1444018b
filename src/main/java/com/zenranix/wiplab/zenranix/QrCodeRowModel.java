/*
 * A plain holder of four String fields, each starting as "" and changed only through its setter,
 * so a getter returns null only after null was set.
 */
package com.zenranix.wiplab.zenranix;

public class QrCodeRowModel {
	
	private String Titolo = "";
	private String Via= "";
	private String NomeFile= "";
	private String BonusAttivato= "";
	
	
	public void setTitolo(String Titolo)
	{
		this.Titolo = Titolo; 
	}
	
	public void setVia(String Via)
	{
		this.Via = Via;
	}
	
	public void setNomeFile(String NomeFile)
	{
		this.NomeFile = NomeFile;
	}

	public void setBonusAttivato(String BonusAttivato)
	{
		this.BonusAttivato = BonusAttivato;
	}

	public String getTitolo()
	{
		return this.Titolo;
	}
	
	public String getVia()
	{
		return this.Via;
	}
	
	public String getNomeFile()
	{
		return this.NomeFile;
	}
	
	public String getBonusAttivato()
	{
		return this.BonusAttivato;
	}
}
