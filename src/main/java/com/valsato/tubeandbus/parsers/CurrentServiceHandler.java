/*
 * SAX handler that writes live line statuses into the list from TubeServiceVOList, updating its
 * entries in place and returning that same list. Each LineStatus element starts a temporary VO
 * holding its StatusDetails; a nested Line adds the name, and the Status that follows adds its
 * Description and copies status and message onto the list entry whose name matches, ignoring case.
 * Line and Status write into the VO created by LineStatus, so LineStatus must come first. Element
 * text and end tags are not used.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.utils.TubeServiceVOList;
import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentServiceHandler extends DefaultHandler implements IServiceHandler {
	
	private TubeServiceVO tempTubeServiceVO;
	private ArrayList<TubeServiceVO> tubeServiceList;
	private String tempVal;
	
	public CurrentServiceHandler() {
		tubeServiceList = TubeServiceVOList.getTubeServiceVOList();
	}
	
	@Override
	public DefaultHandler getHandler() {
		return this;
	}
	@Override
	public ArrayList<TubeServiceVO> getTubeServiceList() {
		return tubeServiceList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		tempVal = new String(ch, start, length);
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

		if(localName.equalsIgnoreCase("LineStatus")) {
			if(tempTubeServiceVO != null) {
				tempTubeServiceVO = null;
			}
			tempTubeServiceVO = new TubeServiceVO();
			tempTubeServiceVO.messageText = attributes.getValue("StatusDetails");
		} else if(localName.equalsIgnoreCase("Line")) {
			tempTubeServiceVO.name = attributes.getValue("Name");
		} else if(localName.equalsIgnoreCase("Status")) {
			tempTubeServiceVO.statusText = attributes.getValue("Description");
			appendTempVoValuesIntoExisitingVO();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}
	
	private void appendTempVoValuesIntoExisitingVO() {
		
		TubeServiceVO existingTubeServiceVO = getExistingTubeServiceVO();
	
		existingTubeServiceVO.statusText = tempTubeServiceVO.statusText;
		existingTubeServiceVO.messageText = tempTubeServiceVO.messageText;
	}
	
	private TubeServiceVO getExistingTubeServiceVO() {
		// match up the tfl vo services with the local ones
		for(int index = 0; index < tubeServiceList.size(); index++) {
			if(tubeServiceList.get(index).name.equalsIgnoreCase(tempTubeServiceVO.name)) {
				return tubeServiceList.get(index);
			}
		}
		// A line whose name matches no entry gets a fresh VO held by nothing, so its status is
		// dropped and nothing is added to the list.
		return new TubeServiceVO();
	}

}
