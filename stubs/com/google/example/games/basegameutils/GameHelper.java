/*
 * Stand-in for the games service's sign-in helper. It never signs in by itself, so the number of
 * automatic attempts changes nothing.
 */
package com.google.example.games.basegameutils;

public class GameHelper {
	public void setMaxAutoSignInAttempts(int max) {
	}
}
