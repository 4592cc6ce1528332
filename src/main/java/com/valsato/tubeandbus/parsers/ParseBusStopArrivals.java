/*
 * Looks up a bus stop's details and then its arrival predictions from the TFL countdown feed,
 * whose response holds one JSON array per line. parse first sends a stop-info request built from
 * the inherited selectedBusStopNumber while searchingForStopInfo is true, then requests the given
 * URL. parseResult reads the inherited jString with whichever reader that flag selects. The stop
 * reader clears the flag, so the arrivals response that follows fills busArrivalList and messages,
 * and refreshCountdown repeats only the arrivals request.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.BusArrivalVO;
import com.valsato.tubeandbus.vo.BusStopVO;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseBusStopArrivals extends JsonParser {

	public ArrayList<BusArrivalVO> busArrivalList;
	/**
	 * Chooses the reader in parseResult; set by searchForStopInfo and cleared by
	 * parseStopInfoResult or reset.
	 */
	private boolean searchingForStopInfo;
	private BusStopVO currentBusStopVO;
	public ArrayList<String> messages = new ArrayList<String>();
	private String currentUrlToParse;
	
	
	public void parse(String urlToParse) throws Exception{
		searchForStopInfo();
		// Kept so refreshCountdown can request the same arrivals again without the stop-info
		// lookup.
		currentUrlToParse = urlToParse;
		super.parse(urlToParse);
	}



	protected void parseResult() throws Exception{
		if(searchingForStopInfo){
			parseStopInfoResult();
		}else{
			parseBusArrivalInfo();
		}
	}

	public void reset(){
		if(busArrivalList != null)
			busArrivalList.clear();
		searchingForStopInfo = false;
	}
	
	public void refreshCountdown() throws Exception{
		// Clearing first keeps refreshed predictions from being appended to the old ones, since
		// parseBusArrivalInfo only adds to the list.
		busArrivalList.clear();
		super.parse(currentUrlToParse);
	}
	
	private void parseBusArrivalInfo() throws Exception{
		if(jString.equals("</html>")){
			throw new Exception("Could not find bus stop.  Please try again");
		}
		
		if(jString.contains("Error")){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later");
		}
		
		if(busArrivalList == null){
			busArrivalList = new ArrayList<BusArrivalVO>();
		}
		
		// The optional \r lets both CRLF and LF endings split into one JSON array per line.
		String[] lines = jString.split("\\r?\\n");
		
		if(lines==null || lines.length<1){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later");
		}
		JSONArray[] jArray = new JSONArray[lines.length];
		
		for( int index=0;index<jArray.length;index++){
			jArray[index] = new JSONArray(lines[index]);
		}

		// Row 0 is a header rather than an arrival; its element 2 is copied onto every arrival as
		// lastUpdated.
		long lastUpdated = jArray[0].getLong(2);
		messages.clear();
		
		for(int index=1; index<jArray.length;index++){
			JSONArray jsonArray = jArray[index];
			// Element 0 gives the row type: 1 is a prediction, 2 a text message, and any other
			// type is ignored. For a header followed by rows of type 1, 2 and 1, two arrivals and
			// one message result.
			if(jsonArray.getInt(0)==1){
				BusArrivalVO busArrivalVO = createBusArrivalVO(jsonArray);
				busArrivalVO.setLastUpdated(String.valueOf(lastUpdated));
				busArrivalList.add(busArrivalVO);
			}else if(jsonArray.getInt(0)==2){
				messages.add(jsonArray.getString(2));
			}
		}
		
		// A list still empty here, such as after a response holding only the header and messages,
		// is reported as an error.
		if(busArrivalList.size()==0){
			throw new Exception("No arrivals data returned from tfl.  Please try again");
		}
		
		// Orders arrivals by BusArrivalVO's own compareTo.
		Collections.sort(busArrivalList);	
	}
	
	private BusArrivalVO createBusArrivalVO(JSONArray jsonArray) throws Exception{
		BusArrivalVO busArrivalVO = new BusArrivalVO();
		try {
			
			//routeId
			busArrivalVO.setRouteId(jsonArray.getString(2));
			//routeName
			busArrivalVO.setRouteName(jsonArray.getString(2));
			//destinationName
			busArrivalVO.setDestination(jsonArray.getString(3));
			//scheduledTime
			busArrivalVO.setScheduledTime(jsonArray.getLong(5));
			//estimatedTime
			busArrivalVO.setEstimatedWait(jsonArray.getLong(5));
			//vehicleId
			busArrivalVO.setRegistrationNumber(jsonArray.getString(4));
			//isCancelled
			busArrivalVO.setIsCancelled(false);
			//isRealTime
			busArrivalVO.setIsRealTime(false);

		} catch (JSONException e) {
			throw new Exception("There was a problem decoding the tfl response.  Please try again");
		}
		return busArrivalVO;
	}
	
	private void searchForStopInfo() throws Exception {
		searchingForStopInfo = true;
		String strUrl = "http://countdown.api.tfl.gov.uk/interfaces/ura/instant_V1?StopCode1="+selectedBusStopNumber+"&ReturnList=StopPointName,Towards,StopPointIndicator,latitude,longitude";
		super.parse(strUrl);
	}
	
	private void parseStopInfoResult() throws Exception{
		if(jString.contains("Error")){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later e");
		}
		
		String[] lines = jString.split("\\r?\\n");
		if(lines==null || lines.length<1){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later");
		}
		JSONArray[] jArray = new JSONArray[lines.length];
		
		for( int index=0;index<jArray.length;index++){
			jArray[index] = new JSONArray(lines[index]);
		}
		
		currentBusStopVO = new BusStopVO();
		// Row 1 holds the stop; its elements 1 to 5 follow the ReturnList order in
		// searchForStopInfo: name, towards, indicator, latitude, longitude.
		currentBusStopVO.name =  jArray[1].getString(1);
		currentBusStopVO.towards =  jArray[1].getString(2);
		currentBusStopVO.indicator =  jArray[1].getString(3);
		currentBusStopVO.latitude = jArray[1].getDouble(4);
		currentBusStopVO.longitude = jArray[1].getDouble(5);
		// The name is also copied into the inherited selectedBusStopName.
		selectedBusStopName =  jArray[1].getString(1);
		// Clearing the flag here means the next parseResult reads arrivals; if any step above
		// throws, the flag stays set.
		searchingForStopInfo = false;
	}
	
	public BusStopVO getCurrentBusStopVO(){
		return currentBusStopVO;
	}

	@Override
	public Object getData() {
		return busArrivalList;
	}
		
}
