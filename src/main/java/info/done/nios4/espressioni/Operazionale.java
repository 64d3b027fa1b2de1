/*
 * Strips square brackets from a field key, e.g. " [ nome ] " gives "nome"; null gives an empty
 * string.
 */
package info.done.nios4.espressioni;

import org.apache.commons.lang3.StringUtils;

public class Operazionale {

	/**
	 * "[name]" gives "name".
	 */
	public static String nomeCampoInChiaveEspressione(String chiave) {
		String nome = StringUtils.trimToEmpty(chiave);
		if (nome.startsWith("[") && nome.endsWith("]"))
			nome = nome.substring(1, nome.length() - 1).trim();
		return nome;
	}
}
