/*
 * Worker thread that fetches and parses the arrivals for one bus stop, then reports to the Handler
 * through arg1. It sends PARSE_BUS_STOP_SUCCESSFUL with the stop number in the Bundle, or
 * PARSING_ERROR with the exception message once the retries run out. getParser exposes the parser
 * made by the latest attempt.
 */
package com.valsato.tubeandbus.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.parsers.ParseBusStopArrivals;

public class CustomProgressThread extends Thread {

	private int tryCount = 0;
	private ParseBusStopArrivals parser;
	private Handler handler;
	private String busStopNumber;
	
	
	public CustomProgressThread(Handler handler, String busStopNumber) {
		this.busStopNumber = busStopNumber;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		try {
			parser = new ParseBusStopArrivals();
			parser.setSelectedBusStopNumber(busStopNumber);
			String busStopUrl = "http://countdown.tfl.gov.uk/stopBoard/" + busStopNumber + "/";
			parser.parse(busStopUrl);
			Message msg = handler.obtainMessage();
			msg.arg1 = Constants.PARSE_BUS_STOP_SUCCESSFUL;
			Bundle bundle = new Bundle();
			bundle.putString(Constants.BUS_STOP_NUMBER, busStopNumber);
			msg.setData(bundle);
			handler.sendMessage(msg);
			
			
		} catch (Exception e) {
			// Recursively call run method in case of error, up to 20 times
			tryCount++;
			// Retries happen at once and by recursion. The 20th failure leaves tryCount at 20 and
			// sends the error instead, so there are 20 attempts at most.
			if (tryCount < 20)
			{
			   run();
			}
			else
			{
				// Catch the exception and inform the main thread handler that there has been a parsing error
				Message msg = handler.obtainMessage();
				msg.arg1 = Constants.PARSING_ERROR;
				Bundle bundle = new Bundle();
				bundle.putString(Constants.CUSTOM_PROGRESS_THREAD_PARSING_ERROR, e.getMessage());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
	 	
	}
  }
	
	/**
	 * Returns null before run starts, and after an error it returns the parser from the failed
	 * attempt.
	 */
	public ParseBusStopArrivals getParser() {
		return parser;
	}

}
