/*
 * Keeps settings as an indexed list of strings parsed from a '}'-separated buffer, and
 * returnBuffer writes them back with a '}' after each entry. setPref replaces any '}' in a value
 * with a placeholder token, and getPref turns it back into '}'.
 */
package com.obvolix.gifsviewer;

import java.util.ArrayList;

public class Preferences {

	public String[] strarr = null;
	private ArrayList<String>StringArray;
	char CROSS_PREFS_SEPARATOR = '}';
	String CROSS_PREFS_SEPARATOR_REGEXP = "\\}";
	
	public Preferences (StringBuffer prefraw){
		
		StringArray = new ArrayList<String>();
		
		disseminate(prefraw.toString());
		
	}
	
	private void disseminate(String str){
		
		// String.split drops trailing empty strings, so "a}b}" gives [a, b] and returnBuffer's
		// output parses back to the same list. An empty buffer gives one empty entry.
		strarr = str.split(CROSS_PREFS_SEPARATOR_REGEXP);
		
		for(String onestr : strarr){
			
			StringArray.add(onestr);
			
		}
		
	}
	
	public byte[] returnBuffer(){
		
		StringBuffer sb = new StringBuffer();
		
		for( String str : StringArray ){
			sb.append(str+CROSS_PREFS_SEPARATOR);
			
		}
		
		return sb.toString().getBytes();
		
	}
	
	public String getPref(int pos){
		String str = "";
		try{
			// In a replaceAll replacement the backslash escapes the brace, so the placeholder
			// becomes a literal '}'. An index past the end yields an empty string.
			str =  StringArray.get(pos).replaceAll("%><<<<<0x999999002<<<<>><0x99999001><><><>%", CROSS_PREFS_SEPARATOR_REGEXP);
		}catch( IndexOutOfBoundsException ex){}
		
		return str;
	}
	
	public int getPrefInt(int pos){
		int i = 0;
		try{
			// A missing index yields 0. An entry that is not a number throws NumberFormatException
			// to the caller.
			i = Integer.parseInt(StringArray.get(pos).replaceAll("%><<<<<0x999999002<<<<>><0x99999001><><><>%", CROSS_PREFS_SEPARATOR_REGEXP));
		}catch( IndexOutOfBoundsException ex){
			
		}
		
		return i;
	}
	
	public void setPref(int pos,String str){
		str = str.replaceAll(CROSS_PREFS_SEPARATOR_REGEXP, "%><<<<<0x999999002<<<<>><0x99999001><><><>%");
		try{
			StringArray.set(pos,str);
		}catch( IndexOutOfBoundsException ex){
			// Appends copies of the value from index size through pos; with 2 entries and pos 4,
			// indices 2..4 give 3 appends, so the list grows to 5 and the value also fills the
			// positions before pos.
			for(int ipos = StringArray.size(); ipos<=pos; ipos++){
				
				StringArray.add(str);
				
			}
		}
	}
	
	public void setPref(int pos,int i){
		
		try{
			StringArray.set(pos,String.valueOf(i));
		}catch( IndexOutOfBoundsException ex){
			for(int ipos = StringArray.size(); ipos<=pos; ipos++){
				
				StringArray.add(String.valueOf(i));
				
			}
		}
	}
	
}
