/*
 * Stores a name passed to setName; the class offers no way to read it.
 */
package com.dornevex.cardgamebluff;

public class NameHolder {
	
	private String name=null,tag=null;

	public void setName(String n) {
		
		this.name=n;
		
	}
	
	
}
