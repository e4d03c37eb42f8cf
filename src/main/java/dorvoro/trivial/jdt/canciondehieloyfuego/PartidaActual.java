/*
 * Holds the state of the current game as three string-to-string maps: clues, riddles and answers.
 * Each setter stores the caller's map reference, and each getter returns that same instance, so
 * changes made through either side are shared. Every map stays null until its setter is called.
 */
package dorvoro.trivial.jdt.canciondehieloyfuego;

import java.util.HashMap;

public class PartidaActual {
	
	
	private HashMap<String,String> pistasPartida;

	private HashMap<String,String> adivinanzasPartida;
	
	private HashMap<String,String> respuestasPartida;

	public HashMap<String,String> getPistasPartida() {
		return pistasPartida;
	}

	public void setPistasPartida(HashMap<String,String> pistasPartida) {
		this.pistasPartida = pistasPartida;
	}

	public HashMap<String,String> getAdivinanzasPartida() {
		return adivinanzasPartida;
	}

	public void setAdivinanzasPartida(HashMap<String,String> adivinanzasPartida) {
		this.adivinanzasPartida = adivinanzasPartida;
	}

	public HashMap<String,String> getRespuestasPartida() {
		return respuestasPartida;
	}

	public void setRespuestasPartida(HashMap<String,String> respuestasPartida) {
		this.respuestasPartida = respuestasPartida;
	}
	
	

}
