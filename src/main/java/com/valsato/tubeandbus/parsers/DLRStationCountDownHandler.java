/*
 * SAX handler that turns DLR departure-board markup into platforms. Each div with id
 * platformmiddle adds a PlatformVO named "Platform N", and text inside a p or a line1 div is split
 * into a destination and an arrival time and added to the current platform. Text inside the time
 * div becomes lastUpdated. startElement, endElement and characters share the inParagraph,
 * inLineOne and inTime flags and platformIndex, so the result depends on the element order.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.PlatformArrivalVO;
import com.valsato.tubeandbus.vo.PlatformVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DLRStationCountDownHandler extends DefaultHandler implements ICountDownHandler {
	
	private ArrayList<PlatformVO> platformsList = new ArrayList<PlatformVO>();
	
	private boolean inLineOne;
	private boolean inTime;
	private boolean inParagraph;
	
	private String lastUpdated = "";
	private String stationName;
	
	private int platformIndex = 0;
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		String line = new String(ch, start, length);
		line = line.trim();
		
		// length is the untrimmed chunk length, so a one-character chunk in line1 is skipped,
		// while text in a p is parsed at any length.
		if(inParagraph || (inLineOne && length > 1)) {
			PlatformArrivalVO newVO = parseArrivalInfo(line);
			// platformIndex is set by each platform div and moves past it when a p closes, so text
			// outside the platforms (before them, or after a platform's p) is skipped.
			if(newVO != null && platformIndex < platformsList.size()) {
				platformsList.get(platformIndex).stationArrivalList.add(newVO);
			}
		} else if(inTime && length > 1) {
			this.lastUpdated = line;
			// Only the first chunk longer than one character is kept; inTime is cleared here, not
			// in endElement.
			inTime = false;
		}
	}
	
	
	private PlatformArrivalVO parseArrivalInfo(String line) {
		PlatformArrivalVO platformArrivalVO = new PlatformArrivalVO();
		
		// Example: "1  Bank 3 mins" splits to ["1","","Bank","3","mins"]. The check of at least
		// two parts counts empty pieces, and cleaning leaves ["1","Bank","3","mins"].
		String[] rawLine = line.split(" ");
		
		if(rawLine.length >= 2) {
			ArrayList<String> cleanLine = new ArrayList<String>();
			for(int index = 0; index < rawLine.length; index++) {
				if(!rawLine[index].equals("")) {
					cleanLine.add(rawLine[index]);
				}
			}
			
			platformArrivalVO.destination = concatenateDestination(cleanLine);
			platformArrivalVO.arrivalTime = getArrivalTime(cleanLine);
			platformArrivalVO.currentLocation = "Current location not available";
		} else {
			return null;
		}
		return platformArrivalVO;
	}
	
	private String concatenateDestination(ArrayList<String> lineInfo) {
		
		String destination = "";
		
		// Skips the first word and stops at the first word not starting with a letter; a space is
		// added only when the next word also starts with a letter, so
		// ["1","Bank","Street","3","mins"] gives "Bank Street".
		for(int index = 1; index < lineInfo.size(); index++) {
			String destinationPart = lineInfo.get(index);
			String nextPart = (index+1 == lineInfo.size() == true) ? "" : lineInfo.get(index+1);
			
			boolean isCharacter = Character.isLetter(destinationPart.charAt(0));
			boolean isNextItCharacter = (nextPart.length() > 0) ?  Character.isLetter(nextPart.charAt(0)) : false;
			
			if(!isCharacter) {
				break; // ensure that we only save the destination not arrival times
			}
			
			String space = isNextItCharacter == true ? " " : "";
			
			destination += destinationPart + space;
		}
		
		return destination;
	}
	
	private String getArrivalTime(ArrayList<String> lineInfo) {
		
		String arrivalTime = "";
		
		// Also skips the first word; returns the first later word starting with a digit, such as
		// "3" above, or "" if there is none.
		for(int index = 1; index < lineInfo.size(); index++) {
			String arrivalPart = lineInfo.get(index);
			boolean isDigit = Character.isDigit(arrivalPart.charAt(0));
			if(isDigit) {
				arrivalTime = arrivalPart;
				break;
			}
		}
		
		return arrivalTime;
	}
	
	
	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if(localName.equals("div")) {
			String divId = attributes.getValue("id");
			if("platformmiddle".equals(divId)) {
				
				PlatformVO newPlatform = new PlatformVO();
				platformIndex = platformsList.size();
				newPlatform.name = "Platform " + (platformIndex + 1);
				platformsList.add(newPlatform);
				
			} else if("line1".equalsIgnoreCase(divId)) {
				
				this.inLineOne = true;
				
			}  else if("time".equalsIgnoreCase(divId)) {
				
				this.inTime = true;
				
			}
		}
		
		if(localName.equalsIgnoreCase("p")) {
			this.inParagraph = true;
		}
	}
	
	@Override
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Any closing div ends a line1 section, not only the line1 div, so a div nested inside
		// line1 ends it early.
		if(localName.equals("div")) {
			if(inLineOne) {
				inLineOne = false;
			}
		}
		
		if(localName.equalsIgnoreCase("p")) {
			this.inParagraph = false;
			// Closing a p ends the current platform's arrivals until the next platform div.
			this.platformIndex++;
		}
	}
	
	public String getStationName() {
		return this.stationName;
	}
	
	public String getLastUpdated() {
		return this.lastUpdated;
	}
	
	public ArrayList<PlatformVO> getPlatformsList() {
		return this.platformsList;
	}

}
