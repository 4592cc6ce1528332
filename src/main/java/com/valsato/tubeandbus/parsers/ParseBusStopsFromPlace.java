/*
 * Reads a place search response in one of two shapes. A results object with lat set gives one
 * coordinate pair, stored as strings with isPostCode set; otherwise each entry of placeResults
 * becomes a PlaceVO in placeList. Responses containing an empty object followed by a newline, or
 * the word suggestion, are reported as errors before any JSON parsing.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.PlaceVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBusStopsFromPlace extends JsonParser{

	
	public static final String ERROR_NO_STOPS_FOUND = "No Stops found";
	public static final String ERROR_TOO_MANY_RESULTS = "Too many results";
	public static final String ERROR_SUGGESSTION = "No places or stops found that match your search query";
	public static final String ERROR_NO_STOPS_FOUND_MESSAGE = "No data found that match your query.";
	public static final String ERROR_TOO_MANY_RESULTS_MESSAGE = "Too many results.  Please be a bit more specific";
	
	/**
	 * Not cleared by parse, so places from repeated calls accumulate.
	 */
	private ArrayList<PlaceVO> placeList = new ArrayList<PlaceVO>();
	private boolean isPostCode;
	private String latitude;
	private String longitude;


	public void parse(String urlToParse) throws Exception{
		// Reset before each request so isPostCode reflects only the latest response; latitude and
		// longitude keep any earlier values.
		isPostCode = false;
		super.parse(urlToParse);
	}
	
	
	protected void parseResult() throws Exception {
		
		if(jString.contains("{}"+"\n")){
			throw new Exception(ERROR_NO_STOPS_FOUND_MESSAGE);
		}
		
		if(jString.contains("suggestion")){
			throw new Exception(ERROR_SUGGESSTION);
		}
		
		jObject = new JSONObject(jString);
		
		JSONObject resultsObj = jObject.getJSONObject("results");
		// isNull is true when lat is absent or JSON null, which selects the place-list branch.
		if(resultsObj.isNull("lat")){
			JSONArray placeResults = resultsObj.getJSONArray("placeResults");
			for(int index=0;index<placeResults.length();index++){
				JSONObject placeObj = placeResults.getJSONObject(index);
				PlaceVO placeVO = createPlaceVO(placeObj);	
				// Places that fail to convert are skipped, so an empty placeList is possible
				// without an error.
				if(placeVO != null) placeList.add(placeVO);
			}
		}else{
			latitude = resultsObj.getString("lat");
			longitude = resultsObj.getString("lng");
			isPostCode = true;
		}
	}
	
	
	private PlaceVO createPlaceVO(JSONObject placeObj){
		PlaceVO placeVO = new PlaceVO();
		// A place missing any field gives null, so it is left out of the list.
		try {
			placeVO.name = placeObj.getString("name");
			placeVO.place = placeObj.getString("place");
			placeVO.lat = placeObj.getString("lat");
			placeVO.lng = placeObj.getString("lng");

		
		}catch(JSONException e){
			//forget about this one for now
			return null;
		}
		return placeVO;
	}


	public String getLatitude() {
		return latitude;
	}




	public String getLongitude() {
		return longitude;
	}


	public boolean isPostCode() {
		return isPostCode;
	}

	public ArrayList<PlaceVO> getPlaceList() {
		return placeList;
	}
	
	
}
