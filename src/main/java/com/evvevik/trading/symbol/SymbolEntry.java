package com.evvevik.trading.symbol;

/**
 * Symbol table entry: a code, its aliases and its text in each language.
 */
public final class SymbolEntry {
	private int code = 0;
	private short[] aliases = null;
	private String[] texts = null;

	/**
	 * @param texts the text of each language, indexed by language code
	 */
	public SymbolEntry(int code, short[] aliases, String[] texts) {
		this.code = code;
		this.aliases = aliases;
		this.texts = texts;
	}

	public int getCode() {
		return code;
	}

	public short[] getAliases() {
		return aliases;
	}

	/**
	 * Null for a language this entry has no text in.
	 */
	public String getText(byte language) {
		if (language < 0 || language >= texts.length) {
			return null;
		}
		return texts[language];
	}
}
