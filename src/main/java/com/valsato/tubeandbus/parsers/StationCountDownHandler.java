package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.PlatformArrivalVO;
import com.valsato.tubeandbus.vo.PlatformVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a station feed: one S element, then P platforms, each followed by its T trains.
 */
public class StationCountDownHandler extends DefaultHandler implements
ICountDownHandler {
	private ArrayList<PlatformVO> platformsList = new ArrayList<PlatformVO>();
	private String lastUpdated = "";
	private String stationName;

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public ArrayList<PlatformVO> getPlatformsList() {
		return platformsList;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		//The S element is on the start of the document 
		// and contains information
		// about the begginning of the station data
		if (localName.equals("S")) {
			stationName = attributes.getValue("N");
			// Stays "" if no S element appears.
			lastUpdated = attributes.getValue("CurTime");
		}
		// The p element contains the platform 
		// information from the station
		// so well add this platform to the list
		if (localName.equals("P")) {
			PlatformVO platformVO = new PlatformVO();
			platformVO.name = attributes.getValue("N");
			platformsList.add(platformVO);
		//The T element is always inside the p element
			//so well add this T element to 
			//the last platform  
		} else if (localName.equals("T")) {
			PlatformArrivalVO stationArrivalVO = new PlatformArrivalVO();
			stationArrivalVO.arrivalTime = attributes.getValue("TimeTo");
			stationArrivalVO.currentLocation = attributes.getValue("Location");
			stationArrivalVO.destination = attributes.getValue("Destination");
			// Add stationArrivalVO to last platform
			PlatformVO platformVO = platformsList
					.get(platformsList.size() - 1);
			// Each platform keeps at most the first four trains in document order.
			if(platformVO.stationArrivalList.size()<4){
				platformVO.stationArrivalList.add(stationArrivalVO);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	@Override
	public String getStationName() {
		return stationName;
	}

	@Override
	public String getLastUpdated() {
		return lastUpdated;
	}
}
