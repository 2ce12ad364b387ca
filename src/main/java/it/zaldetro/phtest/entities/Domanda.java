/*
 * Holds one question's number and text, the answer chosen for it, and a flag that marks it for
 * showing an error.
 */
package it.zaldetro.phtest.entities;

public class Domanda {

	private int numero;
	private String testo;
	private int risposta;
	private boolean error;

	public Domanda(int numero, String testo) {
		this.numero = numero;
		this.testo = testo;
		this.risposta = 0;
		this.error = false;
	}

	public int getNumero() {
		return numero;
	}

	public String getTesto() {
		return testo;
	}

	/**
	 * Any nonzero answer counts as given, since 0 is the unanswered value set in the constructor.
	 */
	public boolean isRisposta() {
		if(risposta != 0) return true;
		else return false;
	}

	public int getRisposta(){
		return risposta;
	}

	public void setRisposta(int risposta) {
		this.risposta = risposta;
	}

    public void showError(boolean error) { this.error = error; }

    public boolean isError() { return error; }
}
