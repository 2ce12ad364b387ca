/*
 * Keeps the test results in static fields shared by the whole app: the raw answers keyed by
 * question number, a score for each letter, fixed reference values read through getters, and a
 * unique ID. Nothing is reset, so each value stays until it is overwritten. insertRisposta must
 * run at least once before getRisposta or testDone, because the answer map is created only there.
 */
package it.zaldetro.phtest.entities;

import android.util.SparseIntArray;

public class Risultati {

	// Tendenze
	public static int punteggioCPerm;
	public static int punteggioCAss;
	public static int punteggioCAut;
	
    // Presenze -- medie
	private static final int mediaD = 38;
	private static final int mediaI = 32;
	private static final int mediaP = 43;
	private static final int mediaE = 37;
	private static final int mediaO = 43;
	private static final int mediaA = 34;
	private static final int mediaB = 40;
	private static final int mediaS = 38;
	private static final int mediaN = 30;
	private static final int mediaSt = 39;
	
	private static int punteggioA;
	private static int punteggioB;
	private static int punteggioO;
	private static int punteggioE;
	private static int punteggioI;
	private static int punteggioD;
	private static int punteggioP;
	private static int punteggioS;
	private static int punteggioN;
	private static int punteggioSt;
	/**
	 * The Perm, Ass and Aut scores are public fields that are written and read directly, with no
	 * setter, unlike the private letter scores.
	 */
	public static int punteggioAPerm;
	public static int punteggioAAss;
	public static int punteggioAAut;
	public static final int AUMENTO_MEDIA_TENDENZE = 2;
	public static final int AUMENTO_MEDIA_PRESENZE = 10;
	/**
	 * Map from question number to answer value; it is null until the first insertRisposta.
	 */
	private static SparseIntArray tutteRisposte;

	private static String uniqueID;

	public static void insertRisposta(int numero, int valore){
		// Inserting a number again overwrites the earlier answer.
		if(tutteRisposte == null) tutteRisposte = new SparseIntArray();
		tutteRisposte.put(numero, valore);
	}

	/**
	 * SparseIntArray.get returns 0 for a number that was never inserted, so a missing answer and
	 * an unanswered one look the same.
	 */
	public static int getRisposta(int numero){
		return tutteRisposte.get(numero);
	}

	public static void setUniqueID(String id){
		uniqueID = id;
	}

	public static String getUniqueID(){
		return uniqueID;
	}
	
	/**
	 * Each letter setter only stores its score. The matching getPunteggio getter returns that
	 * score, and the getMedia getter returns the fixed constant for the same letter.
	 */
	public static void setD(int punteggio) {
		punteggioD = punteggio;
	}
	
	public static void setI(int punteggio) {
		punteggioI = punteggio;
	}
	
	public static void setP(int punteggio) {
		punteggioP = punteggio;
	}
	
	public static void setE(int punteggio) {
		punteggioE = punteggio;
	}
	
	public static void setO(int punteggio) {
		punteggioO = punteggio;
	}
	
	public static void setA(int punteggio) {
		punteggioA = punteggio;
	}
	
	public static void setB(int punteggio) {
		punteggioB = punteggio;
	}
	
	public static void setS(int punteggio) {
		punteggioS = punteggio;
	}
	
	public static void setN(int punteggio) {
		punteggioN = punteggio;
	}
	
	public static void setSt(int punteggio) {
		punteggioSt = punteggio;
	}
	
	public static int getPunteggioA() {
		return punteggioA;
	}

	public static int getPunteggioB() {
		return punteggioB;
	}

	public static int getPunteggioD() {
		return punteggioD;
	}

	public static int getPunteggioE() {
		return punteggioE;
	}

	public static int getPunteggioI() {
		return punteggioI;
	}

	public static int getPunteggioN() {
		return punteggioN;
	}

	public static int getPunteggioO() {
		return punteggioO;
	}

	public static int getPunteggioP() {
		return punteggioP;
	}

	public static int getPunteggioS() {
		return punteggioS;
	}
	
	public static int getPunteggioSt() {
		return punteggioSt;
	}
	
	/**
	 * True only when all 30 answers are above 0. An answer left at 0 counts as not done.
	 */
	public static boolean testDone(){
		// Questions 1 to 30 are checked in order, and the loop stops at the first miss. For
		// example, with answers stored only for 1 to 29 it fails at i = 30, since get(30) returns
		// 0.
		for(int i = 1; i <= 30; i++)
			if(getRisposta(i) <= 0) return false;
		return true;
	}

	public static int getMediaD() {
		return mediaD;
	}

	public static int getMediaI() {
		return mediaI;
	}

	public static int getMediaP() {
		return mediaP;
	}

	public static int getMediaE() {
		return mediaE;
	}

	public static int getMediaO() {
		return mediaO;
	}

	public static int getMediaA() {
		return mediaA;
	}

	public static int getMediaB() {
		return mediaB;
	}

	public static int getMediaS() {
		return mediaS;
	}

	public static int getMediaN() {
		return mediaN;
	}

	public static int getMediaSt() {
		return mediaSt;
	}
}
