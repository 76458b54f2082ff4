package com.obvania.location.Model;

/**
 * How near a station is, from its recent distances (see ProximityUtil).
 */
public enum Proximity {
	Unknown,
	// 近距离
	Immediate,
	Near,
	Far
}
