package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.utils.TubeServiceVOList;
import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the weekend works feed: a root LINES holding one LINE per line with works, each
 * with NAME, STATUS and MESSAGE. Every parse starts from a fresh TubeServiceVOList, so lines not
 * in the feed keep "Good service".
 */
public class TubeThisWeekendHandler extends DefaultHandler implements IServiceHandler {

	public static final String LINES = "lines";
	public static final String LINE = "line";
	public static final String NAME = "name";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";

	private ArrayList<TubeServiceVO> tubeServiceList;
	private TubeServiceVO tempTubeServiceVO;
	private StringBuilder text = new StringBuilder();

	@Override
	public DefaultHandler getHandler() {
		return this;
	}

	@Override
	public ArrayList<TubeServiceVO> getTubeServiceList() {
		// Null until a document has been parsed.
		return tubeServiceList;
	}

	@Override
	public void startDocument() throws SAXException {
		// Reset at each document, so a reused handler never keeps the lines of an earlier feed.
		tubeServiceList = TubeServiceVOList.getTubeServiceVOList();
		tempTubeServiceVO = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at every start tag, so text holds only the content of the element now ending.
		text.setLength(0);
		if (elementName(localName, qName).equalsIgnoreCase(LINE)) {
			tempTubeServiceVO = new TubeServiceVO();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node over several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Elements outside a LINE, such as the root LINES, are ignored.
		if (tempTubeServiceVO == null) {
			return;
		}

		String name = elementName(localName, qName);
		if (name.equalsIgnoreCase(NAME)) {
			// Trimmed to drop the whitespace and line breaks around the value.
			tempTubeServiceVO.name = text.toString().trim();
		} else if (name.equalsIgnoreCase(STATUS)) {
			tempTubeServiceVO.statusText = text.toString().trim();
		} else if (name.equalsIgnoreCase(MESSAGE)) {
			tempTubeServiceVO.messageText = text.toString().trim();
		} else if (name.equalsIgnoreCase(LINE)) {
			mergeIntoList(tempTubeServiceVO);
			// Cleared so that later elements are ignored until the next LINE starts.
			tempTubeServiceVO = null;
		}
	}

	/**
	 * A parser that is not namespace aware leaves localName empty.
	 */
	private String elementName(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}

	/**
	 * Lines are matched by name ignoring case, with "&" read as "and"; a line not in the list is
	 * added at its end.
	 */
	private void mergeIntoList(TubeServiceVO service) {
		// A LINE without NAME leaves name null, and this call then throws. With the replacement,
		// "Hammersmith & City" matches "hammersmith and city".
		String serviceName = service.name.replace("&", "and");
		for (TubeServiceVO existing : tubeServiceList) {
			if (existing.name.replace("&", "and").equalsIgnoreCase(serviceName)) {
				existing.statusText = service.statusText;
				existing.messageText = service.messageText;
				return;
			}
		}
		tubeServiceList.add(service);
	}

}
