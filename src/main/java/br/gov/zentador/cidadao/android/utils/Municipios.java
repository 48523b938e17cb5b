/*
 * Reads city names for the codes SC, ES and SE from the fixed-width asset TOM.txt into a static
 * map, which is loaded once on first use. getMunicipios starts the load when the map is empty and
 * returns one code's names as an array.
 */
package br.gov.zentador.cidadao.android.utils;

import br.gov.zentador.cidadao.android.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Municipios {
	private static Map<String, List<String>> values = new HashMap<String, List<String>>();

	public static void carregarCidades()
	{
		// Loading only while the map is empty keeps repeated calls from adding duplicate names. A
		// load that fails before adding anything is tried again on the next call.
		if(values.isEmpty()) {
			try {

				InputStream file = MainApplication.getAppContext().getAssets().open("TOM.txt");

				BufferedReader reader = new BufferedReader(new InputStreamReader(file, "UTF-8"));

				String line = reader.readLine();
				while(line != null){

					// Fixed columns: characters 62-63 hold the code and 5-49 the name, which keeps
					// any padding. A line shorter than 64 characters throws an unchecked exception
					// that these catch blocks do not handle.
					String uf = line.substring(62, 64);
					String nomeCidade =  line.substring(5, 50);

					if(uf!=null && "SC".equals(uf)){

						if(values.containsKey(uf)){
							values.get(uf).add(nomeCidade);
						}else{
							values.put(uf, new ArrayList<String>());
							values.get(uf).add(nomeCidade);
						}
					}

					if(uf!=null && "ES".equals(uf)){

						if(values.containsKey(uf)){
							values.get(uf).add(nomeCidade);
						}else{
							values.put(uf, new ArrayList<String>());
							values.get(uf).add(nomeCidade);
						}
					}

					if(uf!=null && "SE".equals(uf)){

						if(values.containsKey(uf)){
							values.get(uf).add(nomeCidade);
						}else{
							values.put(uf, new ArrayList<String>());
							values.get(uf).add(nomeCidade);
						}
					}


					line = reader.readLine();
				}
				reader.close();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * uf must be one of the three loaded codes, because its list is read from the map with no null
	 * check.
	 */
	public static String[] getMunicipios(String uf) {
		if(values.isEmpty()) {
			carregarCidades();
		}
		return values.get(uf).toArray(new String[0]);
	}
}
