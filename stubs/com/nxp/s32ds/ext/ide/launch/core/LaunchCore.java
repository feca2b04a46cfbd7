package com.nxp.s32ds.ext.ide.launch.core;

import java.util.Arrays;

/**
 * Stand-in for the vendor's LaunchCore, which can't be had: a launch configuration type is protected
 * when its id is in the comma-separated system property protectedLaunchConfigurationTypes.
 */
public class LaunchCore {

	public static boolean isLaunchConfigurationProtected(String typeId) {
		return Arrays.asList(System.getProperty("protectedLaunchConfigurationTypes", "").split(",")).contains(typeId);
	}
}
