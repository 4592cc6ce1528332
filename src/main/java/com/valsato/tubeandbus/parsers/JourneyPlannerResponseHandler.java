/*
 * Downloads an XML journey-planner response from a URL and turns it into one of three outcomes: a
 * not-found status, lists of candidate origin and destination addresses, or a list of routes with
 * their legs. The constructor stores the URL with its spaces escaped. parse() must run before the
 * getters hold data, and its int status tells which getters are meaningful. parse() fetches the
 * document and keeps it in a field; validateFoundLocationResponse and readPotentialLocations then
 * read that shared document before the route loop runs. Results accumulate in the instance's
 * lists, which are never cleared, so a second parse call adds to the first call's results.
 */
package com.valsato.tubeandbus.parsers;

import android.util.Log;

import com.valsato.tubeandbus.vo.JourneyPlannerMultipleAddressVO;
import com.valsato.tubeandbus.vo.JourneyPlannerPartialRoutePointVO;
import com.valsato.tubeandbus.vo.JourneyPlannerPartialRouteVO;
import com.valsato.tubeandbus.vo.JourneyPlannerRouteVO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JourneyPlannerResponseHandler {
	
	/**
	 * Filled by parse only when no candidate addresses were found. getRoutes hands out this same
	 * list object, so any change a caller makes shows up here.
	 */
	private ArrayList<JourneyPlannerRouteVO> list;
	private ArrayList<JourneyPlannerMultipleAddressVO> potentialOriginLoations;
	/**
	 * Holds the parsed response. The private helpers read it, so they depend on parse having set
	 * it first.
	 */
	private Document document;
	private ArrayList<JourneyPlannerMultipleAddressVO> potentialDestinationLoations;
	private String urlToParse;
	/**
	 * Both IDs stay empty strings unless parse reaches readPotentialLocations, which happens only
	 * when no location was reported as not identified.
	 */
	private String requestID;
	private String sessionID;
	
	/**
	 * Status codes returned by parse. The three *_LOCATIONS_FOUND values mean the route list was
	 * not built and the caller should offer the candidate addresses instead.
	 */
	public final static int PARSED_SUCCESSFULLY = 0;
	public final static int PARSING_ERROR = 1;
	public final static int LOCATION_NOT_FOUND = 2;
	public final static int ORIGIN_AND_DESTINATION_LOCATIONS_FOUND = 3;
	public final static int ORIGIN_LOCATIONS_FOUND = 4;
	public final static int DESTINATION_LOCATIONS_FOUND = 5;
	
	
	
	public JourneyPlannerResponseHandler(String urlToParse) {
		list = new ArrayList<JourneyPlannerRouteVO>();
		potentialOriginLoations = new ArrayList<JourneyPlannerMultipleAddressVO>();
		potentialDestinationLoations = new ArrayList<JourneyPlannerMultipleAddressVO>();
		this.requestID = "";
		this.sessionID = "";
		this.urlToParse = urlToParse;
		escapeSpacesInUrl();
	}
	
	// Replace spaces with %20
	private void escapeSpacesInUrl() {
		// replaceAll takes a regex, but a single space has no special meaning in one, so each
		// space becomes %20: "a b c" becomes "a%20b%20c". No other characters are encoded.
		urlToParse = urlToParse.replaceAll(" ", "%20");
	}

	/**
	 * Status is decided in this order: a fetch or parse failure gives PARSING_ERROR, an
	 * unidentified location gives LOCATION_NOT_FOUND, any candidate list gives one of the
	 * *_LOCATIONS_FOUND codes, and only after that are routes read. A missing or non-numeric hour
	 * or minute attribute makes Integer.parseInt throw NumberFormatException out of this method
	 * instead of returning a code.
	 */
	public int parse() {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder;
		
		// Do not resolve external entities in the downloaded XML
		try{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(Exception e){
			// the parser does not support these features
		}
		
		try{
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		}catch(Exception e){
			return PARSING_ERROR;
		}
		
		// A malformed URL is an IOException subclass, so it also yields PARSING_ERROR rather than
		// throwing. The stream is closed whether or not the parse succeeds.
		try{
			URL url = new URL(urlToParse);
			InputStream stream = url.openStream();
			try{
				document = documentBuilder.parse(new InputSource(stream));
			}finally{
				stream.close();
			}
			// normalize merges adjacent text nodes, so readPotentialLocations can take a
			// candidate's whole name from its first child node.
			document.getDocumentElement().normalize();
		}catch(SAXException e){
			return PARSING_ERROR;
		}catch(IOException e){
			return PARSING_ERROR;
		}
		
		// Validate Locations
	    boolean locationsIdentified = validateFoundLocationResponse();
	    
	    // This is checked before the candidates, so one "notidentified" name stops the parse even
	    // if another location produced a list.
	    if(!locationsIdentified){
	    	return LOCATION_NOT_FOUND;
	    }
	    
	    // Read Potential Locations
	    readPotentialLocations();
	    
	    // Candidates take priority over routes. If both lists have entries, the combined code is
	    // returned, and in every candidate case the route loop below is skipped.
	    if(potentialOriginLoations.size() > 0 && potentialDestinationLoations.size() > 0){
	    	return ORIGIN_AND_DESTINATION_LOCATIONS_FOUND;
	    } else if(potentialOriginLoations.size() > 0){
	    	return ORIGIN_LOCATIONS_FOUND;
	    }else if(potentialDestinationLoations.size() > 0){
	    	return DESTINATION_LOCATIONS_FOUND;
	    }
	    
		NodeList routeList = document.getElementsByTagName("itdRoute");
		
		for(int i = 0; i < routeList.getLength(); i++){
			JourneyPlannerRouteVO jpRouteVO = new JourneyPlannerRouteVO();
			Node route = routeList.item(i);
			if(route instanceof Element){
				Element routeElement = (Element) route;
				jpRouteVO.routeDuration = routeElement.getAttribute("publicDuration");
				
				// getElementsByTagName searches all descendants, so this list also includes the
				// itdDateTime elements nested inside the legs' points, not only the route's own.
				NodeList firstDateTimeList = routeElement.getElementsByTagName("itdDateTime");
				
				for(int j = 0; j < firstDateTimeList.getLength(); j++){
					Node firstDateTimeNode = firstDateTimeList.item(j);
					if(firstDateTimeNode instanceof Element){
						Element child = (Element) firstDateTimeNode;
						NodeList childList = child.getElementsByTagName("itdTime");
						
						for(int k = 0; k < childList.getLength(); k++){
							Node timeNode = childList.item(k);
							if(timeNode instanceof Element){
								Element timeNodeElement = (Element) timeNode;
								String hourString = "";
								String minString = "";
								
								int hour = Integer.parseInt(timeNodeElement.getAttribute("hour"));
								int mins = Integer.parseInt(timeNodeElement.getAttribute("minute"));
								
								if(hour < 10){
									hourString = "0" + hour;
								}else{
									hourString = String.valueOf(hour);
								}
								
								if(mins < 10){
									minString = "0" + mins;
								}else{
									minString = String.valueOf(mins);
								}
								
								// The first itdDateTime gives startTime, and every later one
								// overwrites endTime, so endTime ends up as the last itdTime
								// anywhere in the route in document order. Hours and minutes are
								// zero-padded: hour 7 and minute 5 give "07:05".
								if(j == 0){
									jpRouteVO.startTime = hourString + ":" +minString;
								}else{
									jpRouteVO.endTime = hourString + ":" +minString;
								}
							}
						}
					}
				}
				// itd partial routes...
				NodeList partialRouteList = routeElement.getElementsByTagName("itdPartialRoute");
				for(int j = 0; j < partialRouteList.getLength(); j++){
					JourneyPlannerPartialRouteVO jppRouteVO = new JourneyPlannerPartialRouteVO();
					Node partialRoute = partialRouteList.item(j);
					if(partialRoute instanceof Element){
						Element partialRouteElement = (Element) partialRoute;
						// The leg duration is copied as the raw attribute string, or as an empty
						// string when the attribute is absent.
						jppRouteVO.partialRouteDuration = partialRouteElement.getAttribute("timeMinute");
						NodeList routePointList = partialRouteElement.getElementsByTagName("itdPoint");
						for(int k = 0; k < routePointList.getLength(); k++){
							JourneyPlannerPartialRoutePointVO jpprPointVO = new JourneyPlannerPartialRoutePointVO();
							Node routePoint = routePointList.item(k);
							if(routePoint instanceof Element){
								Element routePointElement = (Element) routePoint;
								jpprPointVO.name = routePointElement.getAttribute("name");
								jpprPointVO.usage = routePointElement.getAttribute("usage");
								
								NodeList dateTimeList = routePointElement.getElementsByTagName("itdDateTime");
								for(int m = 0; m < dateTimeList.getLength(); m++){
									Node dateTime = dateTimeList.item(m);
									if(dateTime instanceof Element){
										Element dateTimeElement = (Element)dateTime;
										NodeList timeList = dateTimeElement.getElementsByTagName("itdTime");
										for(int o = 0; o < timeList.getLength(); o++){
											Node timeNode = timeList.item(o);
											if(timeNode instanceof Element){
												Element timeElement = (Element)timeNode;
												// Unlike the route times, this value is not
												// zero-padded: hour 9 and minute 5 give "9:5". When
												// a point has several itdTime elements, the last one
												// wins.
												jpprPointVO.departureTime = timeElement.getAttribute("hour")+":"+timeElement.getAttribute("minute");
											}
										}
									}
								}
							}
							
							// Only the first two itdPoint elements of a leg are kept, as its start
							// and end point. Any further points are built and then dropped.
							if(k == 0){
								jppRouteVO.startPoint = jpprPointVO;
							}else if(k == 1){
								jppRouteVO.endPoint = jpprPointVO;
							}
						}
						// The leg is added before its transport fields are set. Because the list
						// holds the same object, the assignments below still show up in it.
						jpRouteVO.list.add(jppRouteVO);
						NodeList transportNodeList = partialRouteElement.getElementsByTagName("itdMeansOfTransport");
						// When a leg has several itdMeansOfTransport elements, the last one's
						// type, name and destination are kept.
						for(int l = 0; l < transportNodeList.getLength(); l++){
							Node transportNode = transportNodeList.item(l);
							if(transportNode instanceof Element){
								Element transportNodeElement = (Element) transportNode;
								jppRouteVO.meansOfTransportType = transportNodeElement.getAttribute("type");
								jppRouteVO.meansOfTransportName = transportNodeElement.getAttribute("name");
								jppRouteVO.meansOfTransportDestination = transportNodeElement.getAttribute("destination");
							}
						}
					}
				}
				// A route is added only when its node is an Element, but the log call below runs
				// for every node.
				list.add(jpRouteVO);
			}
			Log.d("JourneyPlannerActivity", "S");
		}
		return PARSED_SUCCESSFULLY;
	
	}
	
	
	@SuppressWarnings("unused")
	private boolean isInteger(final String arg){
		try{
			// try to parse an int:
			Integer.parseInt(arg);
			return true;
		}catch(final Exception e){
			return false;
		}
	}
	
	/**
	 * Returns false as soon as any itdOdvName has the state "notidentified", with case ignored.
	 * With no itdOdvName elements at all, it returns true.
	 */
	private boolean validateFoundLocationResponse(){
		NodeList itdOdvList = document.getElementsByTagName("itdOdvName");
		boolean identified = true;
		
		for(int i = 0; i < itdOdvList.getLength(); i++){
			Node odvName = itdOdvList.item(i);
			if(odvName instanceof Element){
				if(((Element) odvName).getAttribute("state").equalsIgnoreCase("notidentified")){
					identified = false;
					break;
				}
			}
		}
		return identified;
	}
	
	private void readPotentialLocations(){
		// The session ID is read from the document's first child, cast to Element. getAttribute
		// returns an empty string when the attribute is absent.
		Element itdRequestElement = (Element) document.getFirstChild();
		sessionID = itdRequestElement.getAttribute("sessionID");
		
		NodeList itdTripRequestList = document.getElementsByTagName("itdTripRequest");
		// When there are several itdTripRequest elements, requestID keeps the last one's value.
		for(int i = 0; i < itdTripRequestList.getLength(); i++){
			Node itdTripRequestNode = itdTripRequestList.item(i);
			if(itdTripRequestNode instanceof Element){
				Element itdTripRequestElement = (Element) itdTripRequestNode;
				requestID = itdTripRequestElement.getAttribute("requestID");
			}
		}
		
		
		NodeList itdOdvList = document.getElementsByTagName("itdOdv");
		for(int i = 0; i < itdOdvList.getLength(); i++){
			Node odvNode = itdOdvList.item(i);
			if(odvNode instanceof Element){
				Element odvElement = (Element) odvNode;
				String usage = odvElement.getAttribute("usage");
				
				NodeList itdOdvNameList = odvElement.getElementsByTagName("itdOdvName");
				for(int j = 0; j < itdOdvNameList.getLength(); j++){
					Node odvNameNode = itdOdvNameList.item(j);
					if(odvNameNode instanceof Element){
						Element odvNameNodeElement = (Element)odvNameNode;
						String state = odvNameNodeElement.getAttribute("state");
						
						// Only names in the state "list" hold candidates. Each odvNameElem gives a
						// display name from its first child node and a value from its value
						// attribute.
						if(state.equalsIgnoreCase("list")){
							NodeList odvNameElementList = odvNameNodeElement.getElementsByTagName("odvNameElem");
							for(int k = 0; k < odvNameElementList.getLength(); k++){
								Node odvNameElemNode = odvNameElementList.item(k);
								// The usage "origin", in any case, goes to the origin list. Every
								// other usage, including an empty one, goes to the destination
								// list.
								if(usage.equalsIgnoreCase("origin")){
									JourneyPlannerMultipleAddressVO vo = new JourneyPlannerMultipleAddressVO();
									vo.name = odvNameElemNode.getChildNodes().item(0).getNodeValue();
									vo.value = ((Element)odvNameElemNode).getAttribute("value");
									potentialOriginLoations.add(vo);
									
								}else{
									JourneyPlannerMultipleAddressVO vo = new JourneyPlannerMultipleAddressVO();
									vo.name = odvNameElemNode.getChildNodes().item(0).getNodeValue();
									vo.value = ((Element)odvNameElemNode).getAttribute("value");
									potentialDestinationLoations.add(vo);
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * These getters return the live internal lists, not copies.
	 */
	public ArrayList<JourneyPlannerRouteVO> getRoutes(){
		return list;
	}
	
	public ArrayList<JourneyPlannerMultipleAddressVO> getOriginLocationsList(){
		return potentialOriginLoations;
	}
	
	public ArrayList<JourneyPlannerMultipleAddressVO> getDestinationLocationsList(){
		return potentialDestinationLoations;
	}
	
	
	public String getRequestID(){
		return requestID;
	}
	
	public String getSessionID(){
		return sessionID;
	}
	

}
