/*
 * Holds one shared Firebase Realtime Database instance and cached references to its STATISTICHE,
 * TRADUZIONI and CHAT nodes. It also stores the listener last attached to statistics and to chat
 * so that it can be detached later. init must run first, because every reference getter reads db,
 * which stays null until then.
 */
package it.zaldetro.phtest.database;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseManager {

	private static FirebaseDatabase db = null;

	private static DatabaseReference referenceStatistiche;
    private static DatabaseReference referenceTraduzioni;
    private static DatabaseReference referenceMessaggi;
	private static ValueEventListener listenerStatistiche;
	private static ChildEventListener listenerMessaggi;

	/**
	 * The null check makes repeated calls harmless. setPersistenceEnabled must come before any
	 * other use of the instance, and it does, because it runs right after getInstance.
	 */
	public static void init(){
		if(db == null) {
            db = FirebaseDatabase.getInstance();
            db.setPersistenceEnabled(false);
        }
	}

	public static DatabaseReference getReferenceStatistiche(){
		// Built on the first call and reused after that.
		if(referenceStatistiche == null) referenceStatistiche = db.getReference().child("STATISTICHE");
		return referenceStatistiche;
	}

    public static DatabaseReference getReferenceTraduzioni(){
        if(referenceTraduzioni == null) referenceTraduzioni = db.getReference().child("TRADUZIONI");
        return referenceTraduzioni;
    }

	/**
	 * The latest listener passed is stored, so removeStatsListener detaches the one of the view
	 * now shown.
	 */
	public static void addStatsListener(ValueEventListener listener){
		listenerStatistiche = listener;
		// A single-value listener fires once with the current data and then stops.
		getReferenceStatistiche().addListenerForSingleValueEvent(listenerStatistiche);
	}

	public static void removeStatsListener(){
		getReferenceStatistiche().removeEventListener(listenerStatistiche);
	}

	public static DatabaseReference getReferenceMessaggi(){
		if(referenceMessaggi == null) referenceMessaggi = db.getReference().child("CHAT");
		return referenceMessaggi;
	}

	public static void addListenerMessaggi(ChildEventListener listener){
		listenerMessaggi = listener;
		getReferenceMessaggi().addChildEventListener(listenerMessaggi);
	}

	public static void removeListenerMessaggi(){
		getReferenceMessaggi().removeEventListener(listenerMessaggi);
	}

	public static void aggiungiMessaggio(String utente, String messaggio){
	    // The key is whole seconds, an underscore and the user, so 1234567 ms and "u1" give
	    // "1234_u1". Two messages from the same user in the same second share a key, and the later
	    // setValue replaces the earlier one.
	    getReferenceMessaggi().child(System.currentTimeMillis()/1000 + "_" + utente).setValue(messaggio);
    }

	public static void removeUser(String uniqueID){
		getReferenceStatistiche().child(uniqueID).removeValue();
		Log.e("DELETED", uniqueID);
	}
}
