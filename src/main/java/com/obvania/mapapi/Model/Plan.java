/*
 * Holds one package-private list of doubles, Lines, created empty.
 */
package com.obvania.mapapi.Model;

import java.util.ArrayList;
import java.util.List;

public class Plan {

	public Plan() {
		
	}
	
	/**
	 * 规划方案
	 */
	List<Double> Lines = new ArrayList<Double>();
}
