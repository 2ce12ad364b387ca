/*
 * Holds a name, a descriptive text and two scores. The scores start at zero unless they are passed
 * to the second constructor.
 */
package it.zaldetro.phtest.entities;

public class Genitore {

	private String nome;
	private CharSequence descrizione;
	private int punteggioConvinzione;
	private int punteggioAzione;

	public Genitore(String nome, CharSequence descrizione) {
		this.nome = nome;
		this.descrizione = descrizione;
		punteggioConvinzione = 0;
		punteggioAzione = 0;
	}
	
	public Genitore(String nome, CharSequence descrizione, int punteggioConvinzione, int punteggioAzione) {
		this.nome = nome;
		this.descrizione = descrizione;
		this.punteggioConvinzione = punteggioConvinzione;
		this.punteggioAzione = punteggioAzione;
	}
	
	public String getNome() {
		return nome;
	}

	public CharSequence getDescrizione() {
		return descrizione;
	}

	public int getPunteggioConvinzione() {
		return punteggioConvinzione;
	}

	public int getPunteggioAzione() {
		return punteggioAzione;
	}

	/**
	 * Adds the two scores, so 12 and 7 give 19. Very large scores would overflow int.
	 */
	public int getPunteggioTotale(){
	    return punteggioAzione + punteggioConvinzione;
    }
}
