package com.valsato.tubeandbus.utils;

public class StringUtils {

	/**
	 * Removes every whitespace character, or replaces each with "%20" when replaceWithHTMLCode is
	 * true, e.g. "Baker Street" becomes "Baker%20Street". A null word throws.
	 */
	public static String checkForWhiteSpace(String word, boolean replaceWithHTMLCode) {
		String newWord = word;

		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (Character.isWhitespace(c)) {
				// Splits newWord, so the replacements for an earlier kind of whitespace are kept;
				// split also drops trailing empty pieces and treats the char as a regex.
				String splitBySpaces[] = newWord.split(String.valueOf(c));
				newWord = splitBySpaces[0];
				for (int j = 1; j < splitBySpaces.length; j++) {
					if(replaceWithHTMLCode){
						newWord = newWord + "%20" + splitBySpaces[j];
					}else{
						newWord = newWord + splitBySpaces[j];
					}
				}
			}
		}

		return newWord;
	}
	
	/**
	 * Capitalises only the first character and only if it is a letter; empty input is returned
	 * unchanged.
	 */
	public static String convertTextToUpperCase(String text){
		String newText = text;
		if (text.length() == 0)
			return newText;
		if (Character.isLetter(text.charAt(0)))
			newText = Character.toUpperCase(text.charAt(0))
					+ text.substring(1, text.length());

		return newText;
	}
	
}
