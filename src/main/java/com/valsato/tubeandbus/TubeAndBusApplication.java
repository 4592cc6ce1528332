/*
 * Application object holding two tube service lists, one current and one for this weekend, that
 * are reachable through its getters.
 */
package com.valsato.tubeandbus;

import android.app.Application;

import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

/**
 * Application class holding the current and this weekend tube service lists.
 */
public class TubeAndBusApplication extends Application {
	private ArrayList<TubeServiceVO> currentTubeServiceList;
	private ArrayList<TubeServiceVO> thisWeekendTubeServiceList;
		
	public void onCreate() {
		super.onCreate();

		
	}

	public ArrayList<TubeServiceVO> getThisWeekendTubeServiceList() {
		return thisWeekendTubeServiceList;
	}

	public ArrayList<TubeServiceVO> getCurrentTubeServiceList() {
		return currentTubeServiceList;
	}
	
}
