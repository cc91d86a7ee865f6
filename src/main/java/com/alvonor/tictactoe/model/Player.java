/*
 * Holds one player's number and profile fields, and serializes the whole object to JSON with Gson
 * for Players to store.
 */
package com.alvonor.tictactoe.model;

import com.google.gson.Gson;

import java.util.Locale;

public class Player {

	public int number = 0;
	
	public String name = "";
	public String email = "";
	public String carrier = "";
	public String groupId = "";
	public String nickName = "";
	public boolean terms_agreed = false;
	public boolean offers_agreed = false;
	public String country_name = "";
	public String community = "";
	
	public Player(int playerNumber) {
		this.number = playerNumber;
	}
	
	/**
	 * Resets the profile fields but leaves number, country_name and community unchanged.
	 */
	public void clear() {
		name = "";
		email = "";
		carrier = "";
		groupId = "";
		nickName = "";
		terms_agreed = false;
		offers_agreed = false;
	}
	

	public String getJSON() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Takes the country code of the device's default locale.
	 */
	private void setCountryName() {
		Locale l = new Locale("en");
		Locale l2 = Locale.getDefault();
		country_name = l2.getCountry();
	}
	
	public void setCountryName(String communityRegion) {
		country_name = communityRegion;
	}
}
