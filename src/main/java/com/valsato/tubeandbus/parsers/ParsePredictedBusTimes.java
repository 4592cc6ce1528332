/*
 * Builds a sorted list of predicted arrival times from a TFL countdown response that holds one
 * JSON array per line. parsePredictedArrivalTimes rejects error pages and turns each line after
 * the first into a PredictedTimesVO through createPredictedTimeVO. That method looks up each
 * stop's name through DataBaseHelperWrapper. The list is then sorted by
 * PredictedTimesVO.compareTo, earliest time first.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.database.DataBaseHelperWrapper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ParsePredictedBusTimes extends JsonParser {

	/**
	 * Created on first parse and never cleared, so predictions from later responses join the
	 * earlier ones before sorting.
	 */
	public ArrayList<PredictedTimesVO> predictedTimesList;
	
	@Override
	protected void parseResult() throws Exception {
		parsePredictedArrivalTimes();
		
	}

	
	private void parsePredictedArrivalTimes() throws Exception{
		// An exact match on this text is treated as a stop that could not be found; any response
		// containing Error is treated as server trouble.
		if(jString.equals("</html>")){
			throw new Exception("Could not find bus stop.  Please try again");
		}
		
		if(jString.contains("Error")){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later");

		}
		
		if(predictedTimesList == null){
			predictedTimesList = new ArrayList<PredictedTimesVO>();
		}
		
		// Splits on LF or CRLF so each line parses as its own JSON array; a malformed line throws
		// JSONException out of parse.
		String[] lines = jString.split("\\r?\\n");
		
		if(lines==null || lines.length<1){
			throw new Exception("The TFL servers might be overloaded at this time.  Please try again later");
		}
		JSONArray[] jArray = new JSONArray[lines.length];
		
		for( int index=0;index<jArray.length;index++){
			jArray[index] = new JSONArray(lines[index]);
		}
		
		// the first row is skipped; each following row is one prediction
		for(int index=1; index<jArray.length;index++){
			JSONArray jsonArray = jArray[index];
			PredictedTimesVO predictedTimeVO = createPredictedTimeVO(jsonArray);
			predictedTimesList.add(predictedTimeVO);
		}
		
		// Reached with an empty list when the response has only its first line.
		if(predictedTimesList.size()==0){
			throw new Exception("No arrivals data returned from tfl.  Please try again");
		}
		
		Collections.sort(predictedTimesList);	
		
	}
	

	private PredictedTimesVO createPredictedTimeVO(JSONArray jsonArray) throws Exception{
		PredictedTimesVO predictedTimeVO = new PredictedTimesVO();
		try {
			
			// Element 1 is the stop code and element 3 the estimated time; a missing or mistyped
			// element becomes the decoding error below.
			predictedTimeVO.stopCode = jsonArray.getString(1);

			predictedTimeVO.estimatedTime = jsonArray.getLong(3);
			
			// A failed name lookup leaves the name blank, as for an unknown stop, so equals,
			// hashCode and compareTo can read it.
			try {
				predictedTimeVO.stopName = DataBaseHelperWrapper.getInstance().getBusStopName(predictedTimeVO.stopCode);
			} catch (Exception e) {
				predictedTimeVO.stopName = "";
			}
			
			
		} catch (JSONException e) {
			throw new Exception("There was a problem decoding the tfl response.  Please try again");
		}
		return predictedTimeVO;
	}
	
	
	/**
	 * An inner, non-static class, so each instance is tied to a ParsePredictedBusTimes object.
	 */
	public class PredictedTimesVO implements Comparable<PredictedTimesVO>{
		
		
		public String stopCode;
		public String stopName;
		public long estimatedTime;
		
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof PredictedTimesVO) {
				PredictedTimesVO other = (PredictedTimesVO) o;
				result = other.stopCode.equals(this.stopCode)
						&& other.stopName.equals(this.stopName)
						&& other.estimatedTime == this.estimatedTime ;
			}
			return result;
		}
		
		@Override
		public int hashCode() {
			int hash = stopCode.hashCode();
			hash = 31* hash + stopName.hashCode();			
			return hash;
		}
		
		@Override
		public int compareTo(PredictedTimesVO another) {
			int result;
			if (this == another) {
				result = 0;
			} else if (this.estimatedTime < another.estimatedTime){
					result  = -1;
			}else if (this.estimatedTime > another.estimatedTime){
				result  = 1;
			}else{
				result = this.stopName.compareTo(another.stopName);
				if (result==0) {
				
					result = stopCode.compareTo(another.stopCode);
				}
			}
			return result;
		}
		

		
	}
	
	
}
