/*
 * Turns two JSON documents into three-level nested LinkedHashMaps held in fields. parseJSON reads
 * "cars" as year to car to model to value, and parseAdcJSON reads "ADCValues" as car to type to
 * button to value. For example, {"cars":{"2015":{"X":{"A":12}}}} gives {2015={X={A=12}}}. Keys
 * stay in the order keys() yields them, and the getters return the live maps. A repeat parse
 * merges into the same map, replacing same outer keys.
 */
package com.dorvaza.util;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {

	LinkedHashMap<String, JSONObject> hmJobj = new LinkedHashMap<String, JSONObject>();
	LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> jsonFullData = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
	LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> adcFullData = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
	public ParseJSON(){
	}

	
	public void parseJSON(JSONObject jsonobject){
		
		try{
			JSONObject obj=jsonobject.getJSONObject("cars");
			Iterator<?> yearKey = obj.keys();
			while (yearKey.hasNext()){
			String key = (String) yearKey.next();
			Log.v(" Year Key is",key);
			// getJSONObject throws when a value is not an object, ending the whole parse silently.
			JSONObject yearObj=obj.getJSONObject(key);
			Iterator<?> carKey = yearObj.keys();
			LinkedHashMap<String, LinkedHashMap<String, String>> carsMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				while (carKey.hasNext())
				{	String key_1 = (String) carKey.next();
					Log.v("Car Key is",key_1);
					JSONObject carsObj = yearObj.getJSONObject(key_1);	
					Iterator<?> modelKey = carsObj.keys();
						LinkedHashMap<String, String> modelAdc = new LinkedHashMap<String, String>();
						while (modelKey.hasNext()){
							String key_2=(String)modelKey.next();
							Log.v("model Key is",key_2);
							// getString turns numbers into text, so 512 is stored as "512".
							String adcValue = carsObj.getString(key_2);
							Log.v("model key ",key_2 + ": adc value " + adcValue);
							modelAdc.put(key_2,adcValue);
						}
					carsMap.put(key_1, modelAdc);
				}
			// The put comes after the inner loops, so a year that fails midway is never added,
			// while earlier years stay.
			jsonFullData.put(key,carsMap);
			}
		} catch(JSONException e) {
			
		}
	Log.e("Json full data is ",jsonFullData.toString());
	}
	
	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getJsonFullData(){
		return jsonFullData;
	}


	public void parseAdcJSON(JSONObject jsonobject){
		
		try{
			JSONObject obj=jsonobject.getJSONObject("ADCValues");
			Iterator<?> carKey = obj.keys();
			while (carKey.hasNext()){
			String key = (String) carKey.next();
			Log.v(" car Key is",key);
			JSONObject yearObj=obj.getJSONObject(key);
			Iterator<?> typeKey = yearObj.keys();
			LinkedHashMap<String, LinkedHashMap<String, String>> carsMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				while (typeKey.hasNext())
				{	String key_1 = (String) typeKey.next();
					Log.v("type Key is",key_1);
					JSONObject carsObj = yearObj.getJSONObject(key_1);	
					Iterator<?> buttonKey = carsObj.keys();
						LinkedHashMap<String, String> buttonAdc = new LinkedHashMap<String, String>();
						while (buttonKey.hasNext()){
							String key_2=(String)buttonKey.next();
							Log.v("button Key is",key_2);
							String adcValue = carsObj.getString(key_2);
							Log.v("button key ",key_2 + ": adc value " + adcValue);
							buttonAdc.put(key_2,adcValue);
						}
					carsMap.put(key_1, buttonAdc);
				}
			// As in parseJSON, a car is added only once all of its types have parsed.
			adcFullData.put(key,carsMap);
			}
		} catch(JSONException e) {
			
		}
	Log.e("Json full data ADC Values ",adcFullData.toString());
	}
	
	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getAdcFullData(){
		return adcFullData;
	}
}
