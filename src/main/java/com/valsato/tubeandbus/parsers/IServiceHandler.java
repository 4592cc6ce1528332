package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Lets callers get a service parser as a SAX DefaultHandler and then read its tube service list.
 */
public interface IServiceHandler {
	
	public DefaultHandler getHandler();
	public ArrayList<TubeServiceVO> getTubeServiceList();

}
