package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.vo.PlatformVO;

import java.util.ArrayList;

/**
 * What a countdown parser exposes once parsing is done: station name, update time and platforms.
 */
public interface ICountDownHandler {
	
	public String getStationName();
	public String getLastUpdated();
	public ArrayList<PlatformVO> getPlatformsList();

}
