/*
 * Holds the player's name, win and loss counts and a first-run flag. load reads them from child
 * elements of a settings element, and toXml writes them back under the same tag names.
 */
package com.velvivia.remi.id.game;

import org.w3c.dom.Element;

import com.velvivia.remi.id.util.XmlUtil;

public class PlayerSettings {
	
	private int wins;

	private int losses;

	private boolean firstRun = true;
	
	private String playerName = "Player";

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public void load(Element elem) {
		firstRun = XmlUtil.getChildBoolean("first_run", elem);
		playerName = XmlUtil.getChildText("player_name", elem);
		// an empty stored name falls back to the default
		if (playerName != null && playerName.length() == 0) {
			playerName = "Player";
		}
		wins = XmlUtil.getChildInt("wins", elem);
		losses = XmlUtil.getChildInt("losses", elem);
	}
	
	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	/**
	 * Each call adds exactly one to either wins or losses.
	 */
	public void recordResult(boolean won) {
		if (won) {
			wins++;
		} else {
			losses++;
		}
	}

	public boolean isFirstRun() {
		return firstRun;
	}
	
	public String toXml() {
		StringBuilder xml = new StringBuilder("<settings>");
		xml.append("<first_run>" + firstRun + "</first_run>");
		// When the name is null, the player_name element is left out entirely.
		if (playerName != null) {
			// escape markup characters so the name cannot break the document
			String escapedName = playerName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append("<player_name>" + escapedName + "</player_name>");
		}
		xml.append("<wins>" + wins + "</wins>");
		xml.append("<losses>" + losses + "</losses>");
		xml.append("</settings>");
		return xml.toString();
	}
	
}
