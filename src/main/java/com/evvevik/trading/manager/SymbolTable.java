package com.evvevik.trading.manager;

import com.evvevik.trading.symbol.SymbolEntry;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Symbol table containing a collection of symbol table entries, indexed by code and by alias
 */
public final class SymbolTable {


	private static SymbolTable instance = null;
	/**
	 * Codes and aliases share one key space. An alias equal to another entry's code replaces that
	 * entry under the key.
	 */
	private ConcurrentHashMap<Integer, SymbolEntry> symbols = null;
	private boolean ready = false;

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	public SymbolTable() {
		this.symbols = new ConcurrentHashMap<Integer, SymbolEntry>();
	}

	/**
	 * Loads Symbol Table with symbol entries
	 * @param symbols entries replacing the current content
	 */
	public void loadSymbols(ArrayList<SymbolEntry> symbols) {
		// The map is cleared in place, so a lookup running during a reload can return "" for
		// entries not yet re-added.
		if(this.symbols != null ) this.symbols.clear();
		else this.symbols = new ConcurrentHashMap<Integer, SymbolEntry>();
		if ( symbols != null ) {
			for ( SymbolEntry entry : symbols ) {
				// Entries later in the list overwrite earlier ones that share a code or alias.
				this.symbols.put(entry.getCode(), entry);
				for (short alias : entry.getAliases()) {
					this.symbols.put((int) alias, entry);
				}
			}
		}
	}

	/**
	 * Adds a symbol table entry and its alias
	 * @param symbol entry to add
	 */
	public void addSymbol(SymbolEntry symbol) {
		if(symbols == null) {
			symbols = new ConcurrentHashMap<Integer, SymbolEntry>();
		}
		if(symbol != null) {
			symbols.put(symbol.getCode(), symbol);
			for(short alias : symbol.getAliases()) {
				symbols.put((int) alias, symbol);
			}
		}
	}

	/**
	 * 
	 * Looks up corresponding text based on code and language
	 * @param code symbol code or alias
	 * @param language language of the text
	 * @return Description of symbol
	 */
	public String lookupText(short code, byte language) {

		// Returns "" for an unknown code or for a missing text in that language, never null.
		String text = "";
		// The (int) cast matters: an uncast short would box to Short and never match the Integer
		// keys.
		SymbolEntry symbol = symbols.get((int)code);
		if (symbol != null ) {
			text = symbol.getText(language);
			if ( text != null )
				return text;
		}
		return "";
	}

	public static SymbolTable getInstance() {
		if ( null == instance)
			instance = new SymbolTable();
		return instance;
	}



}
